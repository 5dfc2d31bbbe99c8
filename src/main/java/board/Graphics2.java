/*
 * Draws a polyline whose vertices carry radii as one thick filled outline, or intersects the
 * Graphics clip with that outline. Points are first thinned, then each segment adds pairs of
 * offset points (vertex minus and plus a scaled perpendicular) to a strip, with extra rotated
 * pairs at interior corners. paint_strip turns the strip into one closed path, and circular caps
 * are added at the ends when asked.
 */
package board;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;

public class Graphics2
{
public static void paint_wide_stroke(Graphics g, ArrayList points, double radius_offset, boolean draw_first_cap, boolean draw_last_cap)
{
	paint_wide_stroke_main(g, points, radius_offset, draw_first_cap, draw_last_cap, true);
}

public static void clip_wide_stroke(Graphics g, ArrayList points, double radius_offset, boolean draw_first_cap, boolean draw_last_cap)
{
	paint_wide_stroke_main(g, points, radius_offset, draw_first_cap, draw_last_cap, false);
}

private static void paint_wide_stroke_main(Graphics g, ArrayList points, double radius_offset, boolean draw_first_cap, boolean draw_last_cap, boolean paint_or_clip)
{
	// Drops points closer than 1.0 to the last kept one, so segment directions passed to
	// get_side_vector are nonzero; points must hold at least one element.
	ArrayList resampled = new ArrayList();
	Vertex2D prev_v = (Vertex2D) points.get(0);
	resampled.add(prev_v);
	for (int i = 1; i < points.size(); i++)
	{
		Vertex2D v = (Vertex2D) points.get(i);
		if (Vertex2D.distance(prev_v, v) >= 1.0)
		{ resampled.add(v); prev_v = v; }
	}
	points = resampled;

	double step_angle = 22.5;				//< 次のvertexまでの位置の補間角度
	// If thinning leaves a single point nothing is drawn, caps included.
	if (points.size() == 1) { return; }
	ArrayList strip = new ArrayList();
	for (int i = 0; i < points.size() - 1; i++)
	{
		Vertex2D v0 = (Vertex2D) points.get(i);
		Vertex2D v1 = (Vertex2D) points.get(i+1);
		Vector2D side = get_side_vector(v0, v1);

		// Half-widths are at least 1, yet the branches test the raw radius + offset: a
		// non-positive value at one end adds the bare vertex there, and both non-positive adds
		// nothing for the segment.
		Vector2D side0 = Vector2D.multiply(side, Math.max(1.0, v0.radius + radius_offset));
		Vector2D side1 = Vector2D.multiply(side, Math.max(1.0, v1.radius + radius_offset));

		if (v0.radius + radius_offset > 0 &&
			v1.radius + radius_offset > 0)
		{
			addPointSubtract(strip, v0, side0);
			addPointAdd(strip, v0, side0);
			addPointSubtract(strip, v1, side1);
			addPointAdd(strip, v1, side1);
		}
		else if (v0.radius + radius_offset > 0 &&
			v1.radius + radius_offset <= 0)
		{
			addPointSubtract(strip, v0, side0);
			addPointAdd(strip, v0, side0);
			addPoint(strip, v1);
		}
		else if (v0.radius + radius_offset <= 0 &&
			v1.radius + radius_offset > 0)
		{
			addPoint(strip, v0);
			addPointSubtract(strip, v1, side1);
			addPointAdd(strip, v1, side1);
		}
		// Corner join at v1, skipped after the last segment. Angles above 180 become negative so
		// the shorter turn is used, split into n = floor(|angle| / 22.5) steps with n - 1 pairs
		// rotated from side1 and lengths blended toward side2. Example: a 90 degree turn gives n =
		// 4 and pairs at 22.5, 45 and 67.5 degrees; turns under 45 add none.
		if (i != points.size() - 2)
		{
			if (v1.radius + radius_offset <= 0) { continue; }
			Vertex2D v2 = (Vertex2D) points.get(i+2);
			Vector2D side2 = Vector2D.multiply(get_side_vector(v1, v2), Math.max(1.0, v2.radius + radius_offset));
			double angle = Vector2D.get_angle_360(side1, side2);
			if (angle > 180.0) { angle -= 360.0; }
			int n = (int)(Math.abs(angle) / step_angle);
			double side1_length = side1.length();
			double side2_length = side2.length();
			Vector2D side1_normalized = Vector2D.normalize(side1);
			for (int j = 1; j < n; j++)
			{
				Vector2D vec = Vector2D.rotate(side1_normalized, angle / n * j);
				vec = Vector2D.multiply(vec, (side1_length * (n - j) + side2_length * j) / n);
				addPointSubtract(strip, v1, vec);
				addPointAdd(strip, v1, vec);
			}
		}
	} // for i
	paint_strip(g, strip, paint_or_clip);

	if (draw_first_cap)
	{
		draw_cap(g, (Vertex2D)points.get(0), (Vertex2D)points.get(1), ((Vertex2D)points.get(0)).radius + radius_offset, step_angle, paint_or_clip);
	}
	if (draw_last_cap)
	{
		draw_cap(g, (Vertex2D)points.get(points.size()-1), (Vertex2D)points.get(points.size()-2), ((Vertex2D)points.get(points.size()-1)).radius + radius_offset, step_angle, paint_or_clip);
	}
}

/**
 * Unit perpendicular (ny, -nx) of v0->v1; direction (1,0) gives (0,-1). Coincident points give NaN
 * components.
 */
public static Vector2D get_side_vector(Vector2D v0, Vector2D v1)
{
	double x = v1.x - v0.x;
	double y = v1.y - v0.y;
	double length = Math.sqrt(x * x + y * y);
	double nx = x / length;
	double ny = y / length;
	return new Vector2D(ny, -nx);
}

public static Vector2D get_side_vector(Vector2D v0, Vector2D v1, double radius)
{
	double x = v1.x - v0.x;
	double y = v1.y - v0.y;
	double length = Math.sqrt(x * x + y * y);
	double nx = x / length * radius;
	double ny = y / length * radius;
	return new Vector2D(ny, -nx);
}

/**
 * Fills or clips to a full circle of the given radius at v0; radii below 1 draw nothing.
 */
public static void draw_cap(Graphics g, Vertex2D v0, Vertex2D v1, double radius, double step_angle, boolean paint_or_clip)
{
	if (radius < 1.0) { return; }
	if (paint_or_clip)
	{ ((Graphics2D)g).fill(new Ellipse2D.Double(v0.x - radius, v0.y - radius, radius * 2.0, radius * 2.0)); }
	else
	{ ((Graphics2D)g).clip(new Ellipse2D.Double(v0.x - radius, v0.y - radius, radius * 2.0, radius * 2.0)); }

}

/**
 * Half-disc polygon around v0: side0 is perpendicular to v1->v0 and is rotated by i*180/n in
 * integer arithmetic (n = 8 gives 0, 22, 45, 67, 90, 112, 135, 157), closed by v0 - side0.
 */
public static void _draw_cap(Graphics g, Vertex2D v0, Vertex2D v1, double radius, double step_angle)
{
	if (radius < 1.0) { return; }
	Vector2D side0 = get_side_vector(v1, v0, radius);
	int n = (int)(180.0 / step_angle);
	Polygon polygon = new Polygon();
	for (int i = 0 ; i < n; i++)
	{
		Vector2D side = Vector2D.rotate(side0, i * 180 / n);
		addPointAdd(polygon, v0, side);
	}
	addPointSubtract(polygon, v0, side0);
	g.fillPolygon(polygon);
}

/**
 * Fills the axis-aligned box between v0 and v1 reflected through v0; radius only gates drawing.
 * Example: v0 = (5,5), v1 = (8,6) give corner (2,4) and a 3 by 1 box.
 */
public static void draw_box(Graphics g, Vertex2D v0, Vertex2D v1, double radius, double step_angle)
{
	if (radius < 1.0) { return; }

	Vertex2D new_point = new Vertex2D(2.0*v0.x-v1.x,2.0*v0.y-v1.y);

	((Graphics2D)g).fill(
								 new java.awt.geom.Rectangle2D.Double(Math.min(v0.x, new_point.x), Math.min(v0.y, new_point.y), Math.abs(new_point.x - v0.x), Math.abs(new_point.y - v0.y)));

}

/**
 * Polygon coordinates are cast to int, truncating toward zero.
 */
static void addPointAdd(Polygon polygon, Vertex2D p, Vector2D v)
{
	polygon.addPoint((int)(p.x + v.x), (int)(p.y + v.y));
}

static void addPointSubtract(Polygon polygon, Vertex2D p, Vector2D v)
{
	polygon.addPoint((int)(p.x - v.x), (int)(p.y - v.y));
}

static void addPointAdd(ArrayList strip, Vertex2D p, Vector2D v)
{
	strip.add(new Vertex2D(p.x + v.x, p.y + v.y));
}

static void addPointSubtract(ArrayList strip, Vertex2D p, Vector2D v)
{
	strip.add(new Vertex2D(p.x - v.x, p.y - v.y));
}

/**
 * Adds p itself rather than a copy.
 */
static void addPoint(ArrayList strip, Vertex2D p)
{
	strip.add(p);
}


/**
 * Walks odd indices forward, then even indices backward, so each pair feeds opposite edges of one
 * closed outline; with 6 points the order is 0, 1, 3, 5, 4, 2, 0. The antialiasing hint stays set
 * on g afterwards.
 */
static void paint_strip(Graphics g, ArrayList points, boolean paint_or_clip)
{
	if (points.size() <= 2) { return; }
	Graphics2D g2 = (Graphics2D) g;
	g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
	GeneralPath polygon = new GeneralPath(GeneralPath.WIND_NON_ZERO);
	Vertex2D v0 = (Vertex2D)points.get(0);
	polygon.moveTo((float)v0.x, (float)v0.y);
	for (int i = 1; i < points.size(); i+= 2)
	{
		Vertex2D v = (Vertex2D)points.get(i);
		polygon.lineTo((float)v.x, (float)v.y);
	}
	for (int i = (points.size() - 1) / 2 * 2; i > 0; i-= 2)
	{
		Vertex2D v = (Vertex2D)points.get(i);
		polygon.lineTo((float)v.x, (float)v.y);
	}
	polygon.lineTo((float)v0.x, (float)v0.y);
	if (paint_or_clip)	{ g2.fill(polygon); }
	else { g2.clip(polygon); }

}

/**
 * Fills each run of three consecutive strip points as an int triangle, treating the list as a
 * triangle strip.
 */
static void _paint_strip(Graphics g, ArrayList points)
{
	for (int i = 2; i < points.size(); i++)
	{
		Vertex2D v0 = (Vertex2D)points.get(i-2);
		Vertex2D v1 = (Vertex2D)points.get(i-1);
		Vertex2D v2 = (Vertex2D)points.get(i-0);
		Polygon polygon = new Polygon();
		polygon.addPoint((int)v0.x, (int)v0.y);
		polygon.addPoint((int)v1.x, (int)v1.y);
		polygon.addPoint((int)v2.x, (int)v2.y);
		g.fillPolygon(polygon);

	}
}

}
