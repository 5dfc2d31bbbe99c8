/*
 * Models a line segment between two Vertex2D endpoints, with an optional radius that widens its
 * bounding box. Crossing and side tests write each line as a*x + b*y + c = 0 with a = y1 - y2, b =
 * x2 - x1, c = y2*x1 - x2*y1, which is zero at both endpoints. Distance and nearest-point queries
 * clamp a projection to the endpoints with dot products. Vertex matching uses reference identity,
 * so equal coordinates in different objects do not match.
 */
package board;

import java.awt.Point;

public class Edge2D
{
	Vertex2D start;
	Vertex2D end;
	/**
	 * Half-width used by get_bbox; stays 0 unless the three-argument constructor sets it.
	 */
	double radius;

	Edge2D() { }
	public Edge2D(Vertex2D _start, Vertex2D _end) { start = _start; end = _end; }
	public Edge2D(Vertex2D _start, Vertex2D _end, double _radius) { start = _start; end = _end; radius = _radius; }

	Edge2D(Point _start, Point _end)
	{
		start = new Vertex2D(_start);
		end = new Vertex2D(_end);
	}

	public Vertex2D get_the_other_vertex(Vertex2D v)
	{
		if (v == start) { return end; }
		return start;
	}

	public static boolean cross(Edge2D e0, Edge2D e1)
	{ return cross(e0.start.x, e0.start.y, e0.end.x, e0.end.y, e1.start.x, e1.start.y, e1.end.x, e1.end.y); }

	public static Vertex2D cross_point(Edge2D e0, Edge2D e1)
	{ return cross_point(e0.start.x, e0.start.y, e0.end.x, e0.end.y, e1.start.x, e1.start.y, e1.end.x, e1.end.y); }

	/**
	 * True when the lines are not near-parallel and each segment's endpoints lie on opposite sides
	 * of, or on, the other's line; parallel or collinear segments give false even when they
	 * overlap. Example: (0,0)-(2,2) against (0,2)-(2,0) evaluates to 4 and -4, product -16, so
	 * that test passes.
	 */
	public static boolean cross(double x1, double y1, double x2, double y2, double xx1, double yy1, double xx2, double yy2)
	{
		double a0 = y1 - y2;
		double b0 = x2 - x1;
		double c0 = y2 * x1 - x2 * y1;

		double a1 = yy1 - yy2;
		double b1 = xx2 - xx1;
		double c1 = yy2 * xx1 - xx2 * yy1;

		if (Math.abs(a0 * b1 - a1 * b0) < 1e-05) { return false; }
		if ((a0 * xx1 + b0 * yy1 + c0) * (a0 * xx2 + b0 * yy2 + c0) > 0.0) { return false; }
		if ((a1 * x1 + b1 * y1 + c1) * (a1 * x2 + b1 * y2 + c1) > 0.0) { return false; }
		return true;
	}

	/**
	 * Cramer's rule on the infinite lines, so the point may lie outside both segments. Example:
	 * (0,0)-(2,2) and (0,2)-(2,0) give determinant -8, x = -8/-8 = 1, y = 8/8 = 1.
	 */
	public static Vertex2D cross_point(double x1, double y1, double x2, double y2, double xx1, double yy1, double xx2, double yy2)
	{
		double a0 = y1 - y2;
		double b0 = x2 - x1;
		double c0 = y2 * x1 - x2 * y1;

		double a1 = yy1 - yy2;
		double b1 = xx2 - xx1;
		double c1 = yy2 * xx1 - xx2 * yy1;

		if (Math.abs(a0 * b1 - a1 * b0) < 1e-05) { return null; }	// Paralell Edge2Ds

		double x = (b0*c1 - b1*c0) / (a0*b1 - a1*b0);
		double y = (a0*c1 - a1*c0) / (a1*b0 - a0*b1);

		return new Vertex2D(x, y);
	}

	/**
	 * True when v projects within the segment, allowing 1e-05 past either end, and lies under
	 * 1e-05 from its line; a null edge gives false.
	 */
	public static boolean touch(Edge2D edge, Vertex2D v)
	{
		if (edge == null) { return false; }
		Vector2D start_to_end = new Vector2D(edge.start, edge.end);
		Vector2D start_to_v = new Vector2D(edge.start, v);
		Vector2D end_to_v = new Vector2D(edge.end, v);

		// 外側の場合はFalse
		if (Vector2D.dot_product(start_to_end, start_to_v) < -1e-05) { return false; }
		if (Vector2D.dot_product(start_to_end, end_to_v) > 1e-05) { return false; }

		Vector2D unit_vec = Vector2D.normalize(start_to_end);
		double distance = Math.abs(Vector2D.cross_product(unit_vec, start_to_v));		// 点と線の距離
		if (distance < 1e-05) { return true; }			// 許容範囲内なら接触
		return false;
	}

// ベクトルv点からこのエッジへの接点を得る
	public static Vertex2D touch_point(Edge2D edge, Vertex2D v)
	{
		Vector2D start_to_end = new Vector2D(edge.start, edge.end);
		Vector2D start_to_v = new Vector2D(edge.start, v);

		Vector2D unit_vec = Vector2D.normalize(start_to_end);
		double l = Vector2D.dot_product(unit_vec, start_to_v);

		Vector2D end_to_v = new Vector2D(edge.end, v);
		if (Vector2D.dot_product(start_to_end, start_to_v) < 0.0)
		{ return new Vertex2D(edge.start); }
		if (Vector2D.dot_product(start_to_end, end_to_v) > 0.0)
		{ return new Vertex2D(edge.end); }

		return Vertex2D.translate(edge.start, Vector2D.multiply(unit_vec, l));
	}

	/**
	 * Uses only its arguments: true when (x,y) gives a negative line value, false on the line.
	 * Example: for (0,0)-(1,0) the value is y, so (0,-1) is true.
	 */
	public boolean right_side_of_edge(double x1, double y1, double x2, double y2, double x, double y)
	{
		double a0 = y1 - y2;
		double b0 = x2 - x1;
		double c0 = y2 * x1 - x2 * y1;

		if ((a0 * x + b0 * y + c0) < 0.0) { return true; }
		return false;
	}

	public boolean equals(Vertex2D v0, Vertex2D v1)
	{
		if ((v0 == start && v1 == end) || (v1 == start && v0 == end)) { return true; }
		return false;
	}

	public boolean contains(Vertex2D v)
	{
		if (v == start || v == end) { return true; }
		return false;
	}

	public Vector2D Vector2D()
	{ return new Vector2D(start, end); }

	public Vertex2D mid_point()
	{ return new Vertex2D((start.x + end.x) / 2.0, (start.y + end.y) / 2.0); }

	public double length()
	{ return Vertex2D.distance(start, end); }

	public static Edge2D reverse(Edge2D edge)
	{ return new Edge2D(edge.end, edge.start); }

	/**
	 * Returns end whenever start is not shared, including when the edges share no vertex.
	 */
	public Vertex2D get_common_vertex(Edge2D edge)
	{ if (this.start == edge.start || this.start == edge.end) { return start; } return end; }

	/**
	 * Cross-product height of v over the line; a zero-length edge prints a message and returns 0.
	 */
	public double distance_as_infinite_line(Vertex2D v)	//< Distance  from v to the infinite line of this Edge2D
	{
		double a = end.x - start.x;
		double b = end.y - start.y;
		double bunbo = Math.sqrt(a*a + b*b);
		double bunshi = a*(v.y-start.y) - b*(v.x-start.x);
		if (bunbo == 0.0)
		{
			System.out.println("Error in Edge2D.distance");
			return 0;
		}
		return Math.abs(bunshi / bunbo);
	}

	/**
	 * Before start or beyond end this is the nearest endpoint's distance, otherwise the
	 * perpendicular one; an edge whose start and end are one object measures to that point.
	 */
	public double distance(Vertex2D node)
	{
		if (start == end) { return Vertex2D.distance(node, start); }
		Vector2D vec0 = new Vector2D(start, end);
		Vector2D vec1 = new Vector2D(start, node);
		if (Vector2D.dot_product(vec0, vec1) <= 0.0) { return Vertex2D.distance(node, start); }
		vec1 = new Vector2D(end, node);
		if (Vector2D.dot_product(vec0, vec1) >= 0.0) { return Vertex2D.distance(node, end); }

		return distance_as_infinite_line(node);
	}

// 線分のほうが接点よりも近い場合、そちらを返す
	public Vertex2D find_closest_vertex(Vertex2D p)
	{
		Vector2D vec0 = new Vector2D(start, end);
		Vector2D vec1 = new Vector2D(start, p);
		if (Vector2D.dot_product(vec0, vec1) < 1e-05) { return start; }
		vec1 = new Vector2D(end, p);
		if (Vector2D.dot_product(vec0, vec1) > -1e-05 ) { return end; }

		Vector2D vec = Vector2D.normalize(new Vector2D(start, end));
		vec = Vector2D.multiply(vec, Vector2D.dot_product(vec, new Vector2D(start, p)));
		return Vertex2D.translate(start, vec);
	}

	/**
	 * Projects each endpoint of one edge onto the other and returns the projected point nearest
	 * its source; ties favour edge1_start, then edge1_end, edge0_start, edge0_end.
	 */
	public static Vertex2D find_closest_vertex(Edge2D edge0, Edge2D edge1)
	{
		Vertex2D edge1_start = edge1.find_closest_vertex(edge0.start);
		Vertex2D edge1_end = edge1.find_closest_vertex(edge0.end);
		Vertex2D edge0_start = edge0.find_closest_vertex(edge1.start);
		Vertex2D edge0_end = edge0.find_closest_vertex(edge1.end);
		double d_edge1_start = Vertex2D.distance(edge1_start, edge0.start);
		double d_edge1_end = Vertex2D.distance(edge1_end, edge0.end);
		double d_edge0_start = Vertex2D.distance(edge0_start, edge1.start);
		double d_edge0_end = Vertex2D.distance(edge0_end, edge1.end);

		if (d_edge1_start <= d_edge1_end && d_edge1_start <= d_edge0_start && d_edge1_start <= d_edge0_end)
		{ return edge1_start; }
		if (d_edge1_end <= d_edge0_start && d_edge1_end <= d_edge0_end)
		{ return edge1_end; }
		if (d_edge0_start <= d_edge0_end)
		{ return edge0_start; }
		return edge0_end;

	}

	/**
	 * Zero on a crossing; otherwise the least of four endpoint-to-segment distances, which also
	 * covers parallel and overlapping segments.
	 */
	public static double distance(Edge2D edge0, Edge2D edge1)
	{
		if (cross(edge0, edge1)) { return 0.0; }
		double d0 = edge0.distance(edge1.start);
		double d1 = edge0.distance(edge1.end);
		double d2 = edge1.distance(edge0.start);
		double d3 = edge1.distance(edge0.end);
		return Math.min(Math.min(d0, d1), Math.min(d2, d3));
	}

    public Rectangle2D get_bbox()
    {
        return get_bbox_main(radius);
   }
   public Rectangle2D get_bbox_central_axis()
   {
      return get_bbox_main(0);
   }
   /**
    * Example: start (1,5), end (4,2), r = 1 gives x0 = 0, y0 = 1, width 5, height 5.
    */
   public Rectangle2D get_bbox_main(double r)
   {
        double x0 = Math.min(start.x, end.x) - r;
        double y0 = Math.min(start.y, end.y) - r;
        double width = Math.abs(end.x - start.x) + r*2;
        double height = Math.abs(end.y - start.y) + r*2;
        return new Rectangle2D(x0, y0, width, height);
   }
}
