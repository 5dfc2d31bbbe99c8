/*
 * Holds a polyline of Vertex2D points with a drawing style (radius, color, index, type, name) and
 * an is_loop flag that closes it into a ring. Constructors, addPoint and load fill the point list
 * and refresh the cached bounding box. Code that edits points by other means (set_points,
 * removePointAt, move_absolute) must call update_bbox itself. When is_loop is set, getPoint,
 * getEdge and number_of_edges wrap around, so the ring has an extra edge from the last vertex back
 * to the first. save and load read and write a line-based text record; points are stored as
 * deltas, and a loop stores its first point again at the end.
 */
package board;

import java.awt.Color;
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class Stroke extends Visual implements Serializable {
	/**
	 * Holds Vertex2D objects; the list-taking constructors and set_points keep the caller's list
	 * itself, so edits made through either reference show up in both.
	 */
	protected ArrayList points = new ArrayList(); /* vertices */
	boolean is_loop = false; /* vertices form a loop or not */
	/**
	 * Half-width of the drawn stroke. It pads the bbox on every side and is passed to each Edge2D
	 * built by getEdge.
	 */
	double radius = 10;
	/**
	 * Stays at -1 values until update_bbox runs. After that it is the integer point bounds grown
	 * by radius on each side.
	 */
	public Rectangle2D bbox = new Rectangle2D(-1, -1, -1, -1);
	public Color color = Color.black;
	public int index; /* id, auxiliary information */
	public int type; /* auxiliary information */
	public String name;
	ArrayList grabbed_strokes = new ArrayList();

	Record record;

	Stroke() {
	}

	Stroke(Color c) {
		color = c;
	}

	Stroke(int n) {
		index = n;
	}

	Stroke(String s) {
		name = s;
	}

	Stroke(int x, int y) {
		addPoint(new Vertex2D(x, y));
	}

	Stroke(ArrayList points) {
		this.points = points;
		update_bbox();
	}

	/**
	 * Radius is set before update_bbox runs, so the padding uses the new value instead of the
	 * default 10.
	 */
	Stroke(ArrayList points, double radius) {
		this.radius = radius;
		this.points = points;
		update_bbox();
	}

	Stroke(ArrayList points, double radius, Color color) {
		this(points, radius);
		this.color = color;
	}

	Stroke(ArrayList points, double radius, Color color, int index) {
		this(points, radius);
		this.color = color;
		this.index = index;
	}

	Stroke(ArrayList points, double radius, Color color, int index, int type) {
		this(points, radius);
		this.color = color;
		this.index = index;
		this.type = type;
	}

	Stroke(ArrayList points, double radius, Color color, int index, int type,
			String name) {
		this(points, radius);
		this.color = color;
		this.index = index;
		this.type = type;
		this.name = name;
	}

	Stroke(ArrayList points, Stroke stroke) {
		// Style comes first so update_bbox pads with the copied radius.
		set_style(stroke);
		this.points = points;
		update_bbox();
	}

	/**
	 * Copies only radius, color and index; type, name and is_loop stay unchanged.
	 */
	public void set_style(Stroke stroke) {
		radius = stroke.radius;
		color = stroke.color;
		index = stroke.index;
	}

	Stroke(Vertex2D start) {
		this();
		addPoint(start);
	}

	Stroke(Vertex2D start, Stroke stroke) {
		this();
		addPoint(start);
		set_style(stroke);
	}

	Stroke(Vertex2D start, Vertex2D end) {
		addPoint(start);
		addPoint(end);
	}

	Stroke(Vertex2D start, Vertex2D end, Color c) {
		this(start, end);
		color = c;
	}

	Stroke(Vertex2D start, Vertex2D end, Color c, int n) {
		this(start, end);
		color = c;
		index = n;
	}

	Stroke(Vertex2D start, Vertex2D end, Color c, int n, int m) {
		this(start, end);
		color = c;
		index = n;
		type = m;
	}

	Stroke(Vertex2D start, Vertex2D end, Stroke stroke) {
		this(start, end);
		set_style(stroke);
	}

	Stroke(Vertex2D start, Vertex2D end, Vertex2D third) {
		addPoint(start);
		addPoint(end);
		addPoint(third);
	}

	public void paint(Graphics g, boolean debug) {
		g.setColor(color);
		Graphics2.paint_wide_stroke(g, points, 0, false, false);
	}

	/**
	 * Each point is copied into a new Vertex2D (null entries stay null), so moving the result
	 * leaves this stroke alone. type and name are not carried over.
	 */
	public Stroke get_duplicated() {
		Stroke stroke = new Stroke();
		stroke.points = get_duplicated_points(points);
		stroke.bbox = new Rectangle2D(bbox);
		stroke.set_style(this);
		stroke.is_loop = is_loop;
		return stroke;
	}

	/**
	 * Returns a stroke shifted by v with the default style; color, radius and index are not
	 * copied.
	 */
	public static Stroke move(Stroke stroke, Vertex2D v) {
		Stroke new_stroke = new Stroke();
		for (int i = 0; i < stroke.points.size(); i++) {
			Vertex2D p = (Vertex2D) stroke.points.get(i);
			new_stroke.addPoint(p.x + v.x, p.y + v.y);
		}
		new_stroke.update_bbox();
		return new_stroke;
	}

	/**
	 * Multiplies each coordinate by m and truncates it to an int; for example m=0.5 turns (7, 9)
	 * into (3, 4). Style is not copied.
	 */
	public static Stroke scale(Stroke stroke, double m) {
		Stroke new_stroke = new Stroke();
		for (int i = 0; i < stroke.points.size(); i++) {
			Vertex2D p = (Vertex2D) stroke.points.get(i);
			new_stroke.addPoint((int) (p.x * m), (int) (p.y * m));
		}
		new_stroke.update_bbox();
		return new_stroke;
	}

	/**
	 * Takes coordinates by position from the other stroke, so this stroke needs at least as many
	 * points.
	 */
	public void set_position_and_scale(Stroke stroke) {
		set_point_locations(stroke);
		radius = stroke.radius;
		update_bbox();
	}

	/**
	 * The radius scales with the points, so the stroke width keeps its proportion. index, type and
	 * name are dropped.
	 */
	public Stroke get_scaled_and_rotated(Vertex2D center, double scale,
			double angle) {
		ArrayList new_points = get_scaled_and_rotated_points(points, center,
				scale, angle);
		return new Stroke(new_points, radius * scale, color);
	}

	/**
	 * Reuses the same Vertex2D objects, so moving a point of the copy also moves it here. is_loop
	 * and name are not copied.
	 */
	public Stroke copy() {
		Stroke new_stroke = new Stroke();
		new_stroke.index = index;
		new_stroke.color = color;
		new_stroke.radius = radius;
		new_stroke.type = type;
		for (int i = 0; i < points.size(); i++) {
			new_stroke.addPoint((Vertex2D) points.get(i));
		}
		return new_stroke;
	}

	/**
	 * Keeps points 1..size-2; a stroke with two or fewer points yields an empty one.
	 */
	public Stroke remove_start_end() {
		Stroke new_stroke = new Stroke();
		new_stroke.index = index;
		new_stroke.color = color;
		new_stroke.radius = radius;
		new_stroke.type = type;
		for (int i = 1; i < points.size() - 1; i++) {
			new_stroke.addPoint((Vertex2D) points.get(i));
		}
		return new_stroke;
	}

	/**
	 * Straight-line distance between the endpoints; 0 for fewer than two points.
	 */
	public double direct_length() {
		if (points.size() < 2)
			return 0;
		Vertex2D start = (Vertex2D) points.get(0);
		Vertex2D end = (Vertex2D) points.get(points.size() - 1);
		return Vertex2D.distance(start, end);
	}

	/**
	 * Counts as straight when the path is less than 1.2 times its chord; for example, a chord of
	 * 10 and a path of 11 gives 1.1, which returns true.
	 */
	public boolean straight() {
		if (1.0 * length() / direct_length() < 1.2) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Example: points spanning x 2.7..5 give x=2, width=(int)3.3=3; with radius 10 the box becomes
	 * x=-8, width=23.
	 */
	public void update_bbox() {
		bbox = compute_bbox(points);
		bbox.x -= radius;
		bbox.y -= radius;
		bbox.width += radius * 2;
		bbox.height += radius * 2;
	}

	public void paint_graph(Graphics g) {
		// Compared by reference, so only strokes holding the Color.red constant itself draw a
		// graph.
		if (color != Color.red)
			return;
		int unit = 1;
		// The 50x50 plot box sits 20 pixels below the stroke's bbox, left-aligned with it.
		int y0 = (int) (bbox.y + bbox.height + unit * 20);
		int x0 = (int) bbox.x;
		int h = 50;
		int w = 50;
		g.setColor(Color.yellow);
		g.drawRect(x0, y0, w, h);

		g.setColor(Color.red);
		double total_length = length();
		Vector2D prev_vec = new Vector2D(1, 0);
		double angle = 0;
		double x = x0;
		double prev_x = x0;
		for (int i = 0; i < points.size() - 1; i++) {
			Vertex2D start = (Vertex2D) points.get(i);
			Vertex2D end = (Vertex2D) points.get(i + 1);
			Vector2D vec = new Vector2D(start, end);
			// Sums the turn angle between segments; the first segment is measured against the +x
			// direction (1,0).
			angle += prev_vec.get_angle180(vec);
			// The horizontal advance is the segment's share of the total length, so the whole path
			// spans w pixels.
			x += w * Vertex2D.distance(start, end) / total_length;
			double m = (angle / 360.0);
			// Keeps the fractional turn count: an accumulated 450 degrees gives m=1.25, then 0.25,
			// so y = y0+12.
			m -= Math.floor(m);
			int y = (int) (y0 + unit * h * m);
			g.drawLine((int) prev_x, y, (int) x, y);
			prev_x = x;
			prev_vec = vec;
		}
	}

	public void save(BufferedWriter out) throws IOException {
		// For a Vessel, its id is written in the index slot.
		if (this instanceof Vessel) {
			index = ((Vessel) this).id;
		}
		out.write("stroke");
		out.newLine();
		out.write(save_index(index));
		out.newLine();
		out.write(save_color(color));
		out.newLine();
		out.write(save_radius(radius));
		out.newLine();
		out.write(save_type(type));
		out.newLine();
		out.write(save_name(name));
		out.newLine();
		ArrayList _points = points;
		// A loop writes its first point again at the end, on a copied list so points is not
		// altered. load spots this repeat and drops it.
		if (is_loop) {
			_points = Util.duplicateArrayList(points);
			_points.add(_points.get(0));
		}
		out.write(save_points(_points));
		out.newLine();
	}

	public static String save_color(Color color) {
		if (color == null)
			color = Color.black;
		// Each channel is written as a fraction of 255, space-separated.
		return color.getRed() / 255.0 + " " + color.getGreen() / 255.0 + " "
				+ color.getBlue() / 255.0;
	}

	public static Color load_color(String line) {
		StringTokenizer st = new StringTokenizer(line);
		double color[] = new double[] { new Double(st.nextToken()).doubleValue(),
				new Double(st.nextToken()).doubleValue(),
				new Double(st.nextToken()).doubleValue() };
		// Scales each fraction back by 255 and truncates to an int.
		return new Color((int) (color[0] * 255), (int) (color[1] * 255),
				(int) (color[2] * 255));
	}

	public static String save_radius(double radius) {
		return radius + "";
	}

	public static double load_radius(String line) {
		StringTokenizer st = new StringTokenizer(line);
		return new Double(st.nextToken()).doubleValue();
	}

	public static String save_index(int index) {
		return index + "";
	}

	public static int load_index(String line) {
		return Integer.parseInt(line);
	}

	public static String save_type(int type) {
		return type + "";
	}

	public static String save_name(String name) {
		// A null name is written as an empty line so the record keeps a fixed line count.
		if (name == null)
			name = "";
		return name;
	}

	public static String load_name(String line) {
		return line;
	}

	public static int load_type(String line) {
		return Integer.parseInt(line);
	}

	/**
	 * Reads six lines in the order save writes them after its "stroke" line, so the reader must
	 * already be past that header.
	 */
	public void load(BufferedReader in) throws IOException {
		String line;

		line = in.readLine();

		index = load_index(line);
		line = in.readLine();
		color = load_color(line);

		line = in.readLine();
		radius = load_radius(line);

		line = in.readLine();
		type = load_type(line);

		line = in.readLine();
		name = load_name(line);

		line = in.readLine();
		points = load_points(line);

		/*
		 * Eliminate the last duplicated point in points of loops.
		 */
		if (points.size() > 2
				&& Vertex2D.same_position(firstPoint(), lastPoint())) {
			// Needs more than two points, so a two-point stroke whose ends coincide stays open.
			points.remove(points.size() - 1);
			is_loop = true;
		}
		update_bbox();
	}

	/**
	 * Smallest distance between any segment of one stroke and any segment of the other. Uses
	 * consecutive stored points only, so a loop's closing edge is not tested. It returns
	 * Double.MAX_VALUE if either stroke has fewer than two points.
	 */
	public static double distance(Stroke stroke0, Stroke stroke1) {
		double distance, min = Double.MAX_VALUE;
		for (int i = 0; i < stroke0.points.size() - 1; i++) {
			Edge2D edge0 = new Edge2D(stroke0.getPoint(i), stroke0.getPoint(i + 1));
			for (int j = 0; j < stroke1.points.size() - 1; j++) {
				Edge2D edge1 = new Edge2D(stroke1.getPoint(j), stroke1.getPoint(j + 1));
				distance = Edge2D.distance(edge0, edge1);
				if (distance < min)
					min = distance;
			}
		}
		return min;
	}

	public String toString() {
		String string = "";
		Vertex2D v;

		for (int i = 0; i < points.size(); i++) {
			v = getPoint(i);
			// Coordinates are truncated to int, and every entry, including the last, ends with a
			// comma.
			string += "{" + (int) v.x + ", " + (int) v.y + "},";
		}
		return string;
	}

	/**
	 * Writes depth straight into the Vertex2D objects, which copy() shares with other strokes.
	 */
	public void set_depth(double depth) {
		for (int i = 0; i < points.size(); i++) {
			Vertex2D v = getPoint(i);
			v.depth = depth;
		}
	}

	public Rectangle2D get_bbox() {
		return bbox;
	}

	/**
	 * The +1 makes the width of a single point 1 instead of 0. An empty list returns a zero box,
	 * which update_bbox still pads.
	 */
	public static Rectangle2D compute_bbox(ArrayList points) {
		double x0 = Double.MAX_VALUE;
		double y0 = Double.MAX_VALUE;
		double x1 = -Double.MAX_VALUE;
		double y1 = -Double.MAX_VALUE;
		if (points.size() == 0)
			return new Rectangle2D(0, 0, 0, 0);
		for (int i = 0; i < points.size(); i++) {
			Vertex2D point = (Vertex2D) points.get(i);
			if (x0 > point.x)
				x0 = point.x;
			if (y0 > point.y)
				y0 = point.y;
			if (x1 < point.x)
				x1 = point.x;
			if (y1 < point.y)
				y1 = point.y;
		}
		return new Rectangle2D((int) x0, (int) y0, (int) (x1 - x0 + 1),
				(int) (y1 - y0 + 1));
	}

	public int number_of_points() {
		return points.size();
	}

	public boolean is_loop() {
		return is_loop;
	}

	/**
	 * Only the first and last points of an open stroke are terminals; a loop has none.
	 */
	public boolean is_terminal(int index) {
		if (is_loop()) {
			return false;
		}
		if (index != 0 && index != points.size() - 1) {
			return false;
		}
		return true;
	}

	public void addEdge(Vertex2D p0, Vertex2D p1) {
		addPoint(new Vertex2D(p0));
		addPoint(new Vertex2D(p1));
	}

	public Vertex2D firstPoint() {
		return points.isEmpty() ? null : (Vertex2D) points.get(0);
	}

	public Vertex2D lastPoint() {
		return points.isEmpty() ? null : (Vertex2D) points.get(points.size() - 1);
	}

	/**
	 * For a loop, out-of-range indices wrap: with 4 points, 5 gives 1 and -1 gives 3. For an open
	 * stroke they return null.
	 */
	public Vertex2D getPoint(int index) {
		if (is_loop()) {
			while (index < 0) {
				index += number_of_points();
			}
			while (index > number_of_points() - 1) {
				index -= number_of_points();
			}
		}
		if (index < 0 || index >= number_of_points()) {
			return null;
		}
		return (Vertex2D) points.get(index);
	}

	public ArrayList get_points() {
		return points;
	}

	public Edge2D getEdge(int index) {
		// A single point gives one zero-length edge at index 0, which matches number_of_edges
		// returning 1.
		if (points.size() == 1) {
			if (index == 0) {
				Vertex2D v0;
				v0 = getPoint(0);
				return new Edge2D(v0, v0, radius);
			} else {
				return null;
			}
		}
		Vertex2D v0, v1;
		v0 = getPoint(index);
		// For a loop, index size-1 wraps to point 0, which forms the closing edge.
		v1 = getPoint(index + 1);
		if (v0 == null || v1 == null) {
			return null;
		}
		else {
			return new Edge2D(v0, v1, radius);
		}
	}

	/**
	 * An empty open stroke gives -1, so loops over edges do not run.
	 */
	public int number_of_edges() {
		if (points.size() == 1) {
			return 1;
		}
		if (is_loop)
			return points.size();
		return points.size() - 1;
	}

	/**
	 * Wraps the same way as getPoint, but an open stroke's index is returned unchanged even when
	 * out of range.
	 */
	public int adjust_index(int index) {
		if (is_loop()) {
			while (index < 0) {
				index += number_of_points();
			}
			while (index > number_of_points() - 1) {
				index -= number_of_points();
			}
			return index;
		} else {
			return index;
		}
	}

	public void addPoint(double x, double y) {
		addPoint(new Vertex2D(x, y));
	}

	/**
	 * Recomputes the whole bbox on every add, so building a stroke point by point costs time
	 * proportional to the square of its size.
	 */
	public void addPoint(Vertex2D p) {
		points.add(p);
		update_bbox();
	}

	/**
	 * Leaves bbox unchanged; call update_bbox afterwards.
	 */
	public void set_points(ArrayList points) {
		this.points = points;
	}

	public void removePointAt(int index) {
		points.remove(index);
	}

	public static ArrayList get_duplicated_points(ArrayList points) {
		ArrayList new_points = new ArrayList();
		for (int i = 0; i < points.size(); i++) {
			Vertex2D p = (Vertex2D) points.get(i);
			if (p == null) {
				new_points.add(null);
			} else {
				new_points.add(new Vertex2D(p));
			}
		}
		return new_points;
	}

	/**
	 * The radius padding is symmetric, so this is also the center of the raw point bounds.
	 */
	public Vertex2D get_center() {
		return new Vertex2D(bbox.x + bbox.width / 2, bbox.y + bbox.height / 2);
	}

	/**
	 * Adds open segments only; a loop's closing edge is not counted.
	 */
	public double length() {
		double length = 0;
		for (int i = 0; i < points.size() - 1; i++) {
			Vertex2D start = (Vertex2D) points.get(i);
			Vertex2D end = (Vertex2D) points.get(i + 1);
			length += Vertex2D.distance(start, end);
		}
		return length;
	}

	public double distance(Vertex2D p) {
		if (points.size() == 1) {
			return Vertex2D.distance((Vertex2D) points.get(0), p);
		}
		// -1 marks "no edge yet". An empty stroke has no edges and returns -1.
		double min = -1;
		for (int i = 0; i < number_of_edges(); i++) {
			double d = getEdge(i).distance(p);
			if (min == -1 || min > d) {
				min = d;
			}
		}
		return min;
	}

	public static String save_points(ArrayList points) {
		Vertex2D p, prev_p = null;
		String line = "";
		for (int i = 0; i < points.size(); i++) {
			p = (Vertex2D) points.get(i);
			if (prev_p == null) {
				line += p.x + " " + p.y + " ";
			} else {
				// After the first point, only the offsets from the previous point are written:
				// (10,20),(13,25) gives "10.0 20.0 3.0 5.0 ".
				line += (p.x - prev_p.x) + " " + (p.y - prev_p.y) + " ";
			}
			prev_p = p;
		}
		return line;
	}

	public static ArrayList load_points(String line) {
		ArrayList points = new ArrayList();
		StringTokenizer st = new StringTokenizer(line);

		Vertex2D p, prev_p = null;
		double x, y;
		String token;

		while (st.hasMoreTokens()) {
			token = st.nextToken();

			x = new Double(token).doubleValue();
			if (st.hasMoreTokens()) {
				token = st.nextToken();
			} else
				break;
			y = new Double(token).doubleValue();

			p = new Vertex2D(x, y);
			if (prev_p != null) {
				// Adds back the previous absolute point to undo the delta encoding used by
				// save_points.
				p.x += prev_p.x;
				p.y += prev_p.y;
			}
			points.add(p);
			prev_p = p;
		}
		return points;
	}

	public void remove_duplicated_points() {
		// A loop also compares its last point with its first, through getPoint's wrap.
		int n = (is_loop()) ? points.size() : points.size() - 1;
		for (int j = 0; j < n; j++) {
			if (getPoint(j).same_position(getPoint(j + 1))) {
				points.remove(j);
				// After a removal the next point shifts into slot j, so j and n step back to check
				// it against its new neighbour.
				j--;
				n--;
			}
		}
	}

	public void set_point_locations(Stroke stroke) {
		Vertex2D p;
		Vertex2D new_p;
		for (int i = 0; i < stroke.points.size(); i++) {
			p = (Vertex2D) points.get(i);
			new_p = (Vertex2D) stroke.points.get(i);
			// Null slots in this stroke are skipped; the other stroke still sets how many
			// positions are read.
			if (p != null) {
				p.x = new_p.x;
				p.y = new_p.y;
			}
		}
	}

	public static ArrayList get_scaled_and_rotated_points(ArrayList points,
			Vertex2D center, double scale, double angle) {
		ArrayList new_points = new ArrayList();
		for (int i = 0; i < points.size(); i++) {
			Vertex2D p = (Vertex2D) points.get(i);
			Vector2D v = new Vector2D(center, p);
			v.multiply(scale);
			v = Vector2D.rotate(v, angle);
			// Each point is scaled about center, rotated by angle, then moved back relative to
			// center.
			new_points.add(new Vertex2D(center.x + v.x, center.y + v.y));
		}
		return new_points;
	}

	/**
	 * True only when every point of this stroke lies inside the given loop.
	 */
	public boolean closedBy(Stroke loop) {
		int i;
		Vertex2D p;
		for (i = 0; i < points.size(); i++) {
			p = (Vertex2D) points.get(i);
			if (!loop.enclose(p))
				return false;
		}
		return true;
	}

	public boolean enclose(ArrayList points) {
		int i;
		for (i = 0; i < points.size(); i++) {
			if (!enclose((Vertex2D) points.get(i)))
				return false;
		}
		return true;
	}

	public boolean enclose(Vertex2D p) {
		return enclose(points, p);
	}

	public static boolean enclose(ArrayList points, Vertex2D p) {
		int i;
		Vertex2D q0, q1;
		Vector2D v0, v1;
		double angle = 0;
		// Starts from the last vertex so the closing edge back to the first vertex is part of the
		// sum.
		q0 = (Vertex2D) points.get(points.size() - 1);
		for (i = 0; i < points.size(); i++) {
			q1 = (Vertex2D) points.get(i);
			v0 = new Vector2D(p, q0);
			v1 = new Vector2D(p, q1);
			angle += v0.get_angle180(v1);
			q0 = q1;
		}
		// Adds the angles get_angle180 reports as p sees each edge. A total beyond ±180 counts as
		// enclosed; otherwise p is outside.
		if (angle < -180 || angle > 180) {
			return true;
		}
		return false;
	}
	
	public boolean is_clockwise(){
		int i;
		Vertex2D q0, q1;
		double area;
		area = 0;
		// Sums cross products over every edge, including the closing one, and reports true when
		// the total is positive.
		q0 = (Vertex2D)points.get(points.size()-1);
		for(i=0;i<points.size();i++){
			q1 = (Vertex2D)points.get(i);
			area += Vector2D.cross_product(q0, q1);
			q0 = q1;
		}
		
		if(area > 0){
			return true;
		}
		return false;
	}
	
	/**
	 * True when Edge2D.touch reports contact with any edge, including a loop's closing edge and a
	 * single point's zero-length edge.
	 */
	public boolean on_boundary(Vertex2D v){
		int i;
		Edge2D edge;
		for(i=0;i<number_of_edges();i++){
			edge = getEdge(i);
			if(Edge2D.touch(edge, v))
				return true;
		}
		return false;
	}

	public VertexOnStroke find_closest_VertexOnStroke(Vertex2D p) {
		VertexOnStroke closest_vertex = null;
		double d;
		double min = -1;
		Vertex2D v0, v1;
		// Arc length up to the start of segment i. Example: with segments of length 5 and 3, a
		// closest point 1 unit into the second segment gets path length 6 and segment index 1.
		double path_length = 0;
		for (int i = 0; i < points.size() - 1; i++) {
			v0 = (Vertex2D) points.get(i);
			v1 = (Vertex2D) points.get(i + 1);
			d = (new Edge2D(v0, v1)).distance(p);
			if (min == -1 || min > d) {
				min = d;
				Vertex2D v = new Edge2D(v0, v1).find_closest_vertex(p);
				closest_vertex = new VertexOnStroke(v, this, path_length
						+ Vertex2D.distance(v0, v), i);
				closest_vertex.distance = d;
			}
			path_length += Vertex2D.distance(v0, v1);
		}
		// Null when there are fewer than two points. A loop's closing edge is not searched.
		return closest_vertex;
	}

	public void move_relative(double dx, double dy) {
		for (int i = 0; i < points.size(); i++) {
			Vertex2D p = (Vertex2D) points.get(i);
			if (p != null) {
				p.x += dx;
				p.y += dy;
			}
		}
		// The bbox is moved by the same amount, so no recompute is needed; its padding stays
		// intact.
		bbox.x += dx;
		bbox.y += dy;
	}

	/**
	 * Copies coordinates by position and leaves bbox as it was; new_points needs at least as many
	 * entries as points.
	 */
	public void move_absolute(ArrayList new_points) {
		for (int i = 0; i < points.size(); i++) {
			Vertex2D p = (Vertex2D) points.get(i);
			Vertex2D new_p = (Vertex2D) new_points.get(i);
			if (p != null) {
				p.x = new_p.x;
				p.y = new_p.y;
			}
		}
	}

	public Vertex2D get_most_distant_point(Stroke area1) {
		int index = get_most_distant_point_index(area1);
		if (index == -1) {
			System.out.println("error in get_most_distant_point in Stroke");
			return null;
		} else {
			return getPoint(index);
		}
	}

	public int get_most_distant_point_index(Stroke area1) {
		// find far point
		Vertex2D v0;
		VertexOnStroke v1;
		// Double.MIN_VALUE is the smallest positive double, so any real distance beats it.
		double max = Double.MIN_VALUE;
		int index0 = -1;
		for (int i = 0; i < points.size(); i++) {
			v0 = getPoint(i);
			v1 = area1.find_closest_VertexOnStroke(v0);
			if (v1.distance > max) {
				max = v1.distance;
				index0 = i;
			}
		}
		// When every point is within 0.00001 of area1, no point stands out and -1 is returned.
		if (max < 0.00001) {
			return -1;
		} else {
			return index0;
		}
	}

	public static boolean intersects_for_dragging(Stroke stroke0, Stroke stroke1) {
		int i, j;
		Edge2D edge0, edge1;
		for (i = 0; i < stroke0.number_of_edges(); i++) {
			edge0 = stroke0.getEdge(i);
			for (j = 0; j < stroke1.number_of_edges(); j++) {
				edge1 = stroke1.getEdge(j);
				// Edges count as touching for dragging when they come closer than 15 units.
				if (Edge2D.distance(edge0, edge1) < 15) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Tests p against the edges of the argument stroke; this stroke's own points are not used.
	 */
	public boolean intersects_for_dragging(Vertex2D p, Stroke stroke) {
		int i;
		Edge2D edge;

		for (i = 0; i < stroke.number_of_edges(); i++) {
			edge = stroke.getEdge(i);
			if (edge.distance(p) < 15) {
				return true;
			}
		}
		return false;
	}

	public static boolean intersects(Stroke stroke0, Stroke stroke1) {
		int i, j;
		Edge2D edge0, edge1;
		for (i = 0; i < stroke0.number_of_edges(); i++) {
			edge0 = stroke0.getEdge(i);
			for (j = 0; j < stroke1.number_of_edges(); j++) {
				edge1 = stroke1.getEdge(j);
				// Unlike the dragging checks, this needs an actual crossing found by Edge2D.cross,
				// not just closeness.
				if (Edge2D.cross(edge0, edge1)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Two separate constant sets that both start at 0, so a bare number does not tell which set it
	 * comes from.
	 */
	public static final int NON_STROKE = 0;
	public static final int OSTIUM = 1;
	public static final int PROXIMAL = 2;
	public static final int MIDDLE = 3;
	public static final int DISTAL = 4;

	public static final int OTHER = 0;
	public static final int VESSEL = 1;
	public static final int KYOSAKU = 2;
	public static final int BYPASS = 3;
	public static final int STENOSIS = 4;
	public static final int MAIN = 5;
	public static final int ARROW = 6;
	public static final int CORATERAL = 7;
	public static final int BORDER_LINE = 8;
}
