/*
 * Holds a center point and radius, and draws a filled circle by turning them into the bounding box
 * that fillOval expects.
 */
package board;

import java.awt.Graphics;

//円
public class Circle2D {
    Vertex2D center;
    double radius;

    public Circle2D(Vertex2D center, double radius) {
        this.center = center;
        this.radius = radius;
    }

    //塗りつぶして描画
    public void display_fill(Graphics g) {
        g.fillOval((int) (center.x - radius), (int) (center.y - radius), (int) (radius * 2), (int) (radius * 2));
    }
}
