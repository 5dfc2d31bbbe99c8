/*
 * Base for arrow strokes, adding a stored color and a helper that fills a triangular head. The
 * base paint draws nothing, and subclasses supply the drawing. convert_strokes_to_arrows wraps
 * each stroke of type ARROW in an Arrow that shares that stroke's point list.
 */
package board;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.io.Serializable;
import java.util.ArrayList;

public class Arrow extends Stroke implements Serializable {
	private Color color;

	protected Arrow() {
	}

	protected Arrow(Color c) {
		color = c;
	}

	/**
	 * Assigns the same list reference, so later point changes in either object appear in both.
	 */
	protected Arrow(Stroke stroke) {
		points = stroke.points;
	}

	public Color getColor() {
		return color;
	}

	public int HEAD_WIDTH = 20;
	public int HEAD_LENGTH = 20;

	public void paint(Graphics g) {
	}

	/**
	 * Normalizes vec in place. The base lies HEAD_LENGTH from tip v along vec, and the other two
	 * corners sit HEAD_WIDTH/2 to either side along the perpendicular. Returns base so callers can
	 * end a shaft there.
	 */
	public Vertex2D paint_arrow_head(Vertex2D v, Vector2D vec, Graphics g) {
		vec.normalize();
		Vector2D cross = Vector2D.rotate90(vec);
		Vertex2D base = Vertex2D.translate(v, Vector2D.multiply(vec,
				HEAD_LENGTH));
		Vertex2D v0 = Vertex2D.translate(base, Vector2D.multiply(cross,
				HEAD_WIDTH / 2));
		Vertex2D v1 = Vertex2D.translate(base, Vector2D.multiply(cross,
				-HEAD_WIDTH / 2));
		Polygon polygon = new Polygon();
		polygon.addPoint((int) v.x, (int) v.y);
		polygon.addPoint((int) v0.x, (int) v0.y);
		polygon.addPoint((int) v1.x, (int) v1.y);
		g.fillPolygon(polygon);
		return base;
	}

	static ArrayList convert_strokes_to_arrows(ArrayList strokes) {
		ArrayList arrows = new ArrayList();
		// Iterates from the end, so the arrows come out in reverse stroke order.
		for (int i = strokes.size() - 1; i >= 0; i--) {
			Stroke stroke = (Stroke) strokes.get(i);
			if (stroke.type == Stroke.ARROW) {
				Arrow arrow = new Arrow(stroke);
				arrows.add(arrow);
			}
		}
		return arrows;
	}

	void delete() {
		DrawPanel.getInstance().record.remove(this);
	}
}
