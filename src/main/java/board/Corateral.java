/*
 * Paints a blue arrow along a freehand stroke: a filled head at the last point and a thick
 * round-capped polyline up to the head's base. It walks back from the end until the summed segment
 * length exceeds HEAD_LENGTH and aims the head at that point. The shaft is drawn only when the
 * stroke is long enough.
 */
package board;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.Serializable;

public class Corateral extends Arrow implements Serializable {

	Corateral() {
		super(Color.blue);
	}

	Corateral(Stroke stroke) {
		super(stroke);
	}

	public void paint(Graphics g) {// corateral arrow
		// Resets the head size and radius on every paint, replacing the inherited 20.
		HEAD_WIDTH = 15;
		HEAD_LENGTH = 15;
		radius = 2;
		g.setColor(Color.blue);
		if (points.size() <= 1)
			return;
		int n = points.size();
		int base_index = n - 1;
		double sum_length = 0;
		boolean stroke_is_long_enough = false;
		// For example, if the last two segments are 10 and 8 units, the sum passes 15 at
		// base_index n-2. The head then aims at point n-3, and the shaft joins points 0..n-3 and
		// then the base.
		for (; base_index >= 1; base_index--) {
			sum_length += Vertex2D.distance(getPoint(base_index - 1),
					getPoint(base_index));
			if (sum_length > HEAD_LENGTH) {
				stroke_is_long_enough = true;
				break;
			}
		}
		// An exhausted loop leaves base_index at 0, and resetting it to 1 aims the head at the
		// first point.
		if (base_index == 0)
			base_index = 1;
		Vertex2D base = paint_arrow_head(getPoint(n - 1), new Vector2D(
				getPoint(n - 1), getPoint(base_index - 1)), g);
		if (stroke_is_long_enough) {
			Graphics2D g2 = (Graphics2D) g;
			g2.setStroke(new BasicStroke((int) (radius * 2), BasicStroke.CAP_ROUND,
					BasicStroke.JOIN_ROUND));
			Vertex2D p;
			Vertex2D q;
			for (int i = 0; i <= base_index - 2; i++) { // -1 for points index
														// -1 for arrow
														// adjustment
				p = (Vertex2D) points.get(i);
				q = (Vertex2D) points.get(i + 1);
				g2.drawLine((int) p.x, (int) p.y, (int) q.x, (int) q.y);
			}
			// draw line to arrow head
			p = (Vertex2D) points.get(base_index - 1);
			q = base;
			g2.drawLine((int) p.x, (int) p.y, (int) q.x, (int) q.y);

		}
	}

}
