/*
 * A bypass vessel drawn in magenta with a white interior, plus tests for whether its ends rest on
 * other vessels. Painting extends both ends: extend moves the first and last points one unit
 * outward when their radius is positive and saves copies in head and tail. extend_recover restores
 * those points, so the two calls must stay paired. The end tests find the closest point on the
 * record's other vessels. An end counts as attached when it lies under DISTANCE from that point,
 * and set_live sets live only when both ends are attached.
 */
package board;

import java.awt.Color;
import java.awt.Graphics;
import java.io.Serializable;
import java.util.ArrayList;

public class Bypass extends Vessel implements Serializable {

	// state
	boolean live = false; // set when both ends lie on another vessel

	// paint
	Vertex2D head;
	Vertex2D tail;

	Bypass(Stroke stroke) {
		super(stroke);
	}

	// paint
	public void paint_outside(Graphics g) {
		g.setColor(Color.magenta);
		Graphics2.paint_wide_stroke(g, points, 2, false, false);
	}

	public void paint_inside(Graphics g) {
		extend();
		g.setColor(Color.white);
		Graphics2.paint_wide_stroke(g, points, 0, false, false);
		extend_recover();
	}

	public void extend() {
		// head
		Vertex2D v0 = (Vertex2D) points.get(0);
		Vertex2D v1 = (Vertex2D) points.get(1);
		Vector2D vec = Vertex2D.subtract(v1, v0);
		vec.normalize();
		head = new Vertex2D(v0);
		if (v0.radius > 0) {
			v0.warp(new Vertex2D(v0.x - vec.x, v0.y - vec.y));
		}

		// tail
		v0 = (Vertex2D) points.get(points.size() - 1);
		v1 = (Vertex2D) points.get(points.size() - 2);
		// The tail direction runs from the last point toward the second-to-last, so subtracting it
		// moves the last point outward.
		vec = Vertex2D.subtract(v1, v0);
		vec.normalize();
		tail = new Vertex2D(v0);
		if (v0.radius > 0) {
			v0.warp(new Vertex2D(v0.x - vec.x, v0.y - vec.y));
		}
	}

	public void extend_recover() {
		((Vertex2D) points.get(0)).warp(head);
		((Vertex2D) points.get(points.size() - 1)).warp(tail);
	}

	public double originalRadius = 6.0;

	public void set_original_radius() {
		int n = points.size();
		for (int i = 0; i < n; i++) {
			Vertex2D v = getPoint(i);
			// Overwrites every point's radius with originalRadius, discarding any per-point
			// values.
			v.radius = originalRadius;
		}
	}

	// //////////////////////////////////////////////////////////////////////
	// vessel

	static double DISTANCE = 15;

	/**
	 * Static search over every vessel in the record, with none skipped. With no vessels, it
	 * returns the freshly constructed VertexOnStroke.
	 */
	public static VertexOnStroke findOnVessel(Vertex2D v) {
		double d;
		double min = Double.MAX_VALUE;
		VertexOnStroke vertexOnStroke = new VertexOnStroke();
		ArrayList vessels = DrawPanel.getInstance().record.getVessels();
		for (int i = 0; i < vessels.size(); i++) {
			Vessel vessel = (Vessel) vessels.get(i);
			VertexOnStroke p = vessel.find_closest_VertexOnStroke(v);
			d = Vertex2D.distance(v, p.v);
			if (min > d) {
				min = d;
				vertexOnStroke = p;
			}
		}
		return vertexOnStroke;
	}

	/**
	 * Same closest-point search, but it skips this bypass, so an end never matches its own points.
	 */
	private VertexOnStroke bypassOnVessel(Vertex2D v) {
		double d;
		double min = Double.MAX_VALUE;
		VertexOnStroke vertexOnStroke = new VertexOnStroke();
		ArrayList vessels = DrawPanel.getInstance().record.getVessels();
		for (int i = 0; i < vessels.size(); i++) {
			Vessel vessel = (Vessel) vessels.get(i);
			if (vessel == this)
				continue;
			VertexOnStroke p = vessel.find_closest_VertexOnStroke(v);
			d = Vertex2D.distance(v, p.v);
			if (min > d) {
				min = d;
				vertexOnStroke = p;
			}
		}
		return vertexOnStroke;
	}

	// last point
	public boolean is_bypassLastPointOnVessel(Vessel vessel) {
		double d;
		double min = Double.MAX_VALUE;

		for (int i = 0; i < vessel.points.size(); i++) {
			Vertex2D p = vessel.getPoint(i);
			d = Vertex2D.distance(p, lastPoint());
			if (min > d) {
				min = d;
			}
		}
		// Strict comparison: a distance of 14.9 counts as on the vessel, and 15 does not.
		if (min < DISTANCE) {
			return true;
		}
		return false;
	}

	/**
	 * Tests against the nearest other vessel in the whole record.
	 */
	public boolean is_bypassLastPointOnVessel() { // don't use args
		Vertex2D v = lastPoint();
		VertexOnStroke closest = bypassOnVessel(v);
		double d = Vertex2D.distance(v, closest.v);
		if (d < DISTANCE)
			return true;
		return false;
	}

	/**
	 * Index of the vessel vertex nearest lastPoint, keeping the first on ties; returns -1 for a
	 * vessel with no points.
	 */
	public int bypassLastPointOnVessel(Vessel vessel) {
		double d;
		double min = Double.MAX_VALUE;
		int closest_index = -1;
		for (int i = 0; i < vessel.points.size(); i++) {
			Vertex2D p = vessel.getPoint(i);
			d = Vertex2D.distance(p, lastPoint());
			if (min > d) {
				min = d;
				closest_index = i;
			}
		}
		return closest_index;
	}

	public boolean is_bypassFirstPointOnVessel() {
		Vertex2D v = firstPoint();
		VertexOnStroke closest = bypassOnVessel(v);
		double d = Vertex2D.distance(v, closest.v);
		if (d < DISTANCE)
			return true;
		return false;
	}

	public VertexOnStroke bypassFirstPointOnVessel() {
		return bypassOnVessel(firstPoint());
	}

	/**
	 * Never clears live, so once set it stays true as far as this method goes.
	 */
	public void set_live() {
		if (is_bypassFirstPointOnVessel() && is_bypassLastPointOnVessel())
			live = true;
	}

}
