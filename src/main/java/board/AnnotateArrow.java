/*
 * Draws a black annotation arrow as one straight segment between the stroke's first and last
 * points, with a filled head at the last point; strokes of fewer than two points draw nothing.
 */
package board;

import java.awt.Color;
import java.awt.Graphics;
import java.io.Serializable;
import java.util.ArrayList;

public class AnnotateArrow extends Arrow implements Serializable {

	AnnotateArrow() {
		super(Color.BLACK);
	}

	/**
	 * Keeps only the stroke's two endpoints, so the points in between never affect the drawing.
	 */
	AnnotateArrow(Stroke stroke) {
		points = new ArrayList();
		points.add(stroke.firstPoint());
		points.add(stroke.lastPoint());
	}

	public void paint(Graphics g) {//annotation arrow
		radius = 0.5;
		g.setColor(Color.black);
		if (points.size() <= 1)	return;
		paint_arrow_head(lastPoint(), new Vector2D(lastPoint(), firstPoint()),g);
		g.drawLine((int)firstPoint().x,(int)firstPoint().y,(int)lastPoint().x,(int)lastPoint().y);
	}
}
