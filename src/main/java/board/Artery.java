/*
 * Draws an artery in two passes. The first is an outline, red or gray when absent. The second is a
 * white interior drawn only over stretches of nonzero radius. Around the interior pass, extend
 * moves the first point one unit backward and extend_recover restores it from head, so the two
 * calls must stay paired.
 */
package board;

import java.awt.Color;
import java.awt.Graphics;
import java.io.Serializable;
import java.util.ArrayList;

public class Artery extends Vessel implements Serializable {

	Vertex2D head;
	Vertex2D tail;

	public Artery(Stroke stroke) {
		super(stroke);
	}

	public void paint_outside(Graphics g) {
		if (absent) {
			g.setColor(Color.gray);
		} else {
			g.setColor(Color.red);
		}
		// The three named vessels pass false for both flags. All others pass whether a predecessor
		// exists, and true.
		if (!"GEA".equals(name) && !"RITA".equals(name) && !"LITA".equals(name)) {
			Graphics2.paint_wide_stroke(g, points, 2, predecessor != null, true);
		} else {
			Graphics2.paint_wide_stroke(g, points, 2, false, false);
		}

	}

	public void paint_inside(Graphics g) {
		extend();
		g.setColor(Color.white);
		ArrayList nonzero_points = null;
		Vertex2D prev_p = null;
		// Splits the points into runs of positive radius, each padded with the zero-radius point
		// before and after it. For example, radii 0,3,3,0,0,2 give the runs [0,3,3,0] and [0,2].
		for (int i = 0; i < points.size(); i++) {
			Vertex2D p = (Vertex2D) points.get(i);
			if (nonzero_points == null) {
				if (p.radius > 0) {
					nonzero_points = new ArrayList();
					if (prev_p != null)
						nonzero_points.add(prev_p);
					nonzero_points.add(p);
				}
			} else {
				if (p.radius > 0) {
					nonzero_points.add(p);
				} else {
					nonzero_points.add(p);
					Graphics2.paint_wide_stroke(g, nonzero_points, 0, false,
							true);
					nonzero_points = null;
				}
			}
			prev_p = p;
		}
		if (nonzero_points != null) {
			Graphics2.paint_wide_stroke(g, nonzero_points, 0, false, true);
		}
		extend_recover();
	}

	/**
	 * Needs at least two points. A first point with positive radius moves one unit directly away
	 * from the second point, and head keeps its original copy.
	 */
	public void extend() {
		Vertex2D v0 = (Vertex2D) points.get(0);
		Vertex2D v1 = (Vertex2D) points.get(1);
		Vector2D vec = Vertex2D.subtract(v1, v0);
		vec.normalize();
		head = new Vertex2D(v0);
		if (v0.radius > 0) {
			v0.warp(new Vertex2D(v0.x - vec.x, v0.y - vec.y));
		}
	}

	public void extend_recover() {
		((Vertex2D) points.get(0)).warp(head);
	}

}
