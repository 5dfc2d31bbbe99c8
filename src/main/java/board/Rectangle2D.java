/*
 * Axis-aligned rectangle kept as a corner (x, y) plus width and height, with point and overlap
 * tests that treat edges as inside.
 */
package board;

import java.io.Serializable;

//四角形
public class Rectangle2D implements Serializable {
    //位置とサイズ
    double x, y, width, height;

    //コンストラクタ
    public Rectangle2D(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    //コンストラクタ
    public Rectangle2D(Rectangle2D b) {
        this.x = b.x;
        this.y = b.y;
        this.width = b.width;
        this.height = b.height;
    }

    //出力用の文字列
    @Override
    public String toString() {
        return x + " " + y + " " + width + " " + height;
    }

    //内点
    public boolean contains(Vertex2D v) {
        // Edges count as inside: the rectangle (0,0,10,5) contains the point (10,5).
        if (v.x >= x && v.x <= x + width && v.y >= y && v.y <= y + height) {
            return true;
        }
        return false;
    }

    //重複
    public boolean overlaps(Rectangle2D b1) {
        // Rejects only when one rectangle lies wholly past the other's edge; the strict < means
        // touching rectangles overlap, as (0,0,10,10) and (10,0,5,5) do.
        if (x + width < b1.x) return false;
        if (y + height < b1.y) return false;
        if (b1.x + b1.width < x) return false;
        if (b1.y + b1.height < y) return false;
        return true;
    }

    //重複
    public static boolean overlaps(Rectangle2D b0, Rectangle2D b1) {
        // Same test as the instance method, and symmetric in b0 and b1.
        if (b0.x + b0.width < b1.x) return false;
        if (b0.y + b0.height < b1.y) return false;
        if (b1.x + b1.width < b0.x) return false;
        if (b1.y + b1.height < b0.y) return false;
        return true;
    }
    
 }
