/*
 * Represents an infinite 2D line as a base point and a unit direction, with helpers that build a
 * perpendicular bisector, intersect two lines and measure a point's distance from a line.
 */
package board;

//---------------------------------------------------------
//Line2D
//---------------------------------------------------------

public class Line2D
{
  public Vertex2D base;
  public Vector2D direction;

    public Line2D(Vertex2D _base, Vector2D _direction) {
      base = _base;
      direction = Vector2D.normalize(_direction);
    }

    /**
     * Turning the v0-to-v1 direction a quarter turn through the midpoint gives the points
     * equidistant from v0 and v1.
     */
    public static Line2D get_perpendicular_bisector(Vertex2D v0, Vertex2D v1) {
      Vector2D direction = new Vector2D(v0, v1);
      direction = Vector2D.rotate90(direction);
      Vertex2D mid_point = Vertex2D.mid_point(v0, v1);
      return new Line2D(mid_point, direction);
    }

    public static Vertex2D cross_point(Line2D v, Line2D u) {

      //system
      // v0 + t*v1 = u0 + s*u1
      // (v1x, -u1x) (t)   (u0x-v0x)
      // (v1y, -u1y) (s) = (u0y-v0y)

      Vector2D v0 = v.base;
      Vector2D v1 = v.direction;
      Vector2D u0 = u.base;
      Vector2D u1 = u.direction;

      double a = v1.x;
      double b = -u1.x;
      double c = v1.y;
      double d = -u1.y;
      double e = u0.x - v0.x;
      double f = u0.y - v0.y;
      double det = a * d - b * c;
      // A zero determinant means parallel directions, so there is no single crossing and null is
      // returned.
      if (det == 0)return null;

      //inverse of (a b; c d) applied to (e, f)

      double _a = d / det;
      double _b = -b / det;
      double _c = -c / det;
      double _d = a / det;

      // Only t is needed to place the point on line v; s would reach the same point along u.
      double t = _a * e + _b * f;
      double s = _c * e + _d * f;
      double x = v0.x + v1.x * t;
      double y = v0.y + v1.y * t;
      return new Vertex2D(x, y);
    }

    public double distance(Vertex2D node) {
      double a = direction.x;
      double b = direction.y;
      double bunbo = Math.sqrt(a * a + b * b);
      // Cross product of the direction with base-to-node, divided by the direction's length.
      // Example: base (0,0), direction (1,0), node (3,4) gives 4.
      double bunshi = a * (node.y - base.y) - b * (node.x - base.x);
      if (bunbo == 0) {
        System.out.println("Error in Line2D.distance");
        return 0;
      }
      return Math.abs(bunshi / bunbo);
    }
}
