/*
 * A Vector2D point of a stroke that also carries a drawing half-width, a depth and a corner flag,
 * with static helpers that build new points from any Vector2D.
 */
package board;

import java.awt.Point;
import java.io.Serializable;

//
// Vertex2D:ストロークの点
//
public class Vertex2D extends Vector2D implements Serializable {
    public double radius = 2; // Graphics2 で描く半幅
    double depth;
    boolean corner = false;

    public Vertex2D() {
        this(0, 0);
    }

    public Vertex2D(double x, double y) {
        super(x, y);
    }

    public Vertex2D(Point p) {
        this(p.x, p.y);
    }

    /**
     * Copies position and radius only; depth and corner start at 0 and false.
     */
    public Vertex2D(Vertex2D v) {
        this(v.x, v.y);
        radius = v.radius;
    }

    // 位置だけを v に移す（半径はそのまま）
    public void warp(Vector2D v) {
        x = v.x;
        y = v.y;
    }

    public void move_relative(Vector2D vec) {
        x += vec.x;
        y += vec.y;
    }

    public boolean same_position(Vector2D v) {
        return same_position(this, v);
    }

    public static double distance(Vector2D a, Vector2D b) {
        return distance(a.x, a.y, b.x, b.y);
    }

    public static double distance(Point a, Point b) {
        return a.distance(b);
    }

    public static double distance(double x0, double y0, double x1, double y1) {
        return Math.hypot(x1 - x0, y1 - y0);
    }

    public static Vertex2D mid_point(Vector2D a, Vector2D b) {
        return interporate(a, b, 0.5);
    }

    // a + (b - a) * t
    public static Vertex2D interporate(Vector2D a, Vector2D b, double t) {
        return new Vertex2D(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t);
    }

    public static Vertex2D translate(Vector2D v, Vector2D vec) {
        return new Vertex2D(v.x + vec.x, v.y + vec.y);
    }

    /**
     * Compares doubles exactly, so points that differ only by rounding count as different.
     */
    public static boolean same_position(Vector2D a, Vector2D b) {
        return a.x == b.x && a.y == b.y;
    }
}
