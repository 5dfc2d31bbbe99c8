/*
 * A two-dimensional double vector with in-place instance operations and static ones that return
 * new vectors. The angle helpers are built on the cross and dot products, and Vertex2D extends it
 * as a stroke point.
 */
package board;

import java.io.Serializable;

//
// Vector2D:2次元ベクトル
//
public class Vector2D implements Serializable {
    public double x, y;

    public Vector2D(double x, double y) {
        this.x = x;
        this.y = y;
    }

    // from から to へのベクトル
    public Vector2D(Vector2D from, Vector2D to) {
        this(to.x - from.x, to.y - from.y);
    }

    public double length() {
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Scales in place to unit length; a zero vector ends up with NaN components, because 0/0 is
     * NaN for doubles.
     */
    public void normalize() {
        double length = length();
        x /= length;
        y /= length;
    }

    public void multiply(double s) {
        x *= s;
        y *= s;
    }

    // v までの符号付き角度（度，-180..180）
    public double get_angle180(Vector2D v) {
        // atan2 of cross over dot gives the signed angle, e.g. this=(1,0) and v=(0,1) give cross
        // 1, dot 0 and a result of 90.
        return Math.toDegrees(Math.atan2(cross_product(this, v), dot_product(this, v)));
    }

    public static Vector2D add(Vector2D a, Vector2D b) {
        return new Vector2D(a.x + b.x, a.y + b.y);
    }

    public static Vector2D subtract(Vector2D a, Vector2D b) {
        return new Vector2D(a.x - b.x, a.y - b.y);
    }

    public static Vector2D multiply(Vector2D v, double s) {
        return new Vector2D(v.x * s, v.y * s);
    }

    public static Vector2D normalize(Vector2D v) {
        return multiply(v, 1.0 / v.length());
    }

    public static double dot_product(Vector2D a, Vector2D b) {
        return a.x * b.x + a.y * b.y;
    }

    public static double cross_product(Vector2D a, Vector2D b) {
        return a.x * b.y - a.y * b.x;
    }

    /**
     * Both lengths must be non-zero, or the division yields NaN or infinity; the same holds for
     * cos.
     */
    public static double sin(Vector2D a, Vector2D b) {
        return cross_product(a, b) / (a.length() * b.length());
    }

    public static double cos(Vector2D a, Vector2D b) {
        return dot_product(a, b) / (a.length() * b.length());
    }

    // degrees 度だけ回転
    public static Vector2D rotate(Vector2D v, double degrees) {
        double c = Math.cos(Math.toRadians(degrees));
        double s = Math.sin(Math.toRadians(degrees));
        return new Vector2D(v.x * c - v.y * s, v.x * s + v.y * c);
    }

    public static Vector2D rotate90(Vector2D v) {
        // Same as rotate(v, -90) but without trigonometry, e.g. (1,0) becomes (0,-1).
        return new Vector2D(v.y, -v.x);
    }

    // a から b への角度（度，0..360）：rotate(a, angle) は a を b の向きに回す
    public static double get_angle_360(Vector2D a, Vector2D b) {
        double angle = a.get_angle180(b);
        // Shifts negative results up by a full turn, so -90 becomes 270.
        return angle < 0 ? angle + 360 : angle;
    }

    // axis を軸とした v の鏡像
    public static Vector2D flip(Vector2D v, Vector2D axis) {
        // The axis need not have unit length, since its squared length is divided out; v=(1,1) and
        // axis=(1,0) give projection (2,0) and result (1,-1).
        Vector2D projection = multiply(axis, 2 * dot_product(v, axis) / dot_product(axis, axis));
        return subtract(projection, v);
    }
}
