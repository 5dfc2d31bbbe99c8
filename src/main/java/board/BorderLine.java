/*
 * Builds and paints gray separator lines where one artery starts at the end of another. Every
 * ordered pair of distinct arteries is checked with Vessel.is_connected. Each match yields a
 * two-point stroke of type BORDER_LINE, 100 units long and centred on the first artery's start.
 * The line runs perpendicular to the direction from the other artery's end to the first artery's
 * second point. The lines are rebuilt on every paint call and never stored.
 */
package board;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;

public class BorderLine {

	public static ArrayList construct_border_lines(Record record) {

		ArrayList border_lines = new ArrayList();

		// enumerate all pairs of artery
		ArrayList vessels = record.getArteries();
		for (int i = 0; i < vessels.size(); i++) {
			Vessel vesselA = (Vessel) vessels.get(i);

			for (int j = 0; j < vessels.size(); j++) {
				if (!(i == j)) {
					Vessel vesselB = (Vessel) vessels.get(j);

					// if start-end point is near, correspondence may exist
					// (check by finding whether radius is zero or not)
					if (Vessel.is_connected(vesselA.firstPoint(),
							vesselB.lastPoint())) {
						// compute normal vector
						Vertex2D v = new Vertex2D(vesselA.getPoint(1).x
								- vesselB.lastPoint().x,
								vesselA.getPoint(1).y - vesselB.lastPoint().y);
						// Rotates v by 90 degrees, taking (x,y) to (y,-x), and then divides by its
						// length. For example, v=(3,4) gives (4,-3)/5 = (0.8,-0.6).
						Vertex2D vec = new Vertex2D(v.y, -v.x);
						double vec_d = Vertex2D.distance(0, 0, vec.x, vec.y);

						Vertex2D normal_vec = new Vertex2D(vec.x / vec_d, vec.y
								/ vec_d);
						// format point
						Vertex2D start_point = new Vertex2D(vesselA
								.firstPoint().x + 50 * normal_vec.x, vesselA
								.firstPoint().y + 50 * normal_vec.y);
						// The two endpoints sit 50 units on either side of vesselA's first point
						// along that normal.
						Vertex2D end_point = new Vertex2D(vesselA.firstPoint().x - 50 * normal_vec.x,
								vesselA.firstPoint().y - 50 * normal_vec.y);

						
						// make stroke from points
						Stroke stroke = new Stroke();
						stroke.addPoint(start_point);
						stroke.addPoint(end_point);
						stroke.type = Stroke.BORDER_LINE;
						
						for (int k = 0; k < stroke.points.size(); k++) {
							stroke.getPoint(k).radius = 1;
						}
						border_lines.add(stroke);
					}
				}
			}
		}

		return border_lines;

	}

	public static void paint_border_lines(Graphics g, Record record) {

		ArrayList border_lines = construct_border_lines(record);

		// paint them
		for (int i = 0; i < border_lines.size(); i++) {
			Stroke line = (Stroke) border_lines.get(i);
			line.color = Color.gray;
			line.paint(g, true);
		}
	}

}
