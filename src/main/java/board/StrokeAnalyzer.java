/*
 * Static geometry routines on strokes, which are polylines of Vertex2D points held either in
 * ArrayLists or in Stroke objects. They cover length, area, nearest distance, smoothing, even
 * resampling, corner detection and splitting. The Stroke overloads at the top unwrap
 * stroke.points, call the list version and wrap the result. Resampling funnels into
 * resample_by_number. The corner-aware variants first cut the list at get_corner_indices, resample
 * each piece and flag each piece's end with Vertex2D.corner, which split_at_corners later reads
 * and clears. resample_by_checking_deviation chains deduplication, sharp-preserving smoothing and
 * a chord-deviation test.
 */
package board;

import java.awt.Graphics;
import java.awt.Point;
import java.util.ArrayList;

public class StrokeAnalyzer {
    public static Stroke resample_by_length(Stroke stroke, double n) {
        return new Stroke(resample_by_length(stroke.points, n), stroke);
    }
    public static Stroke resample_by_length_stable(Stroke stroke, double n) {
        return new Stroke(resample_by_length_stable(stroke.points, n), stroke);
    }
    public static Stroke resample_by_length_unstable_with_corners(Stroke stroke, double n) {
        return new Stroke(resample_by_length_unstable_with_corners(stroke.points, n), stroke);
    }
    public static Stroke resample_by_length_stable_with_corners(Stroke stroke, double n) {
        return new Stroke(resample_by_length_stable_with_corners(stroke.points, n), stroke);
    }
    public static Stroke resample_by_number(Stroke stroke, double n) {
        return new Stroke(resample_by_number(stroke.points, n), stroke);
    }
    /**
     * Gives the smallest distance from p to any stored point, not to the segments between them. -1
     * is the not-yet-set marker, and it is also what an empty stroke returns.
     */
    public static double distance(Stroke stroke, Point p){
        double min = -1;
        for(int i=0; i<stroke.points.size(); i++) {
            Point v = (Point)stroke.points.get(i);
            double d = Vertex2D.distance(v, p);
            if (min == -1 || min > d)
                min = d;
        }
        return min;
    }
    public static Stroke smooth(Stroke stroke) {
        return new Stroke(smooth(stroke.points));
    }
    public static Stroke smooth_preserve_sharp(Stroke stroke) {
        return new Stroke(smooth_preserve_sharp(stroke.points));
    }

    /**
     * Scales every coordinate by 5 about the origin into new vertices and only reads the input
     * stroke.
     */
    public static Stroke enlarge(Stroke stroke){
        Stroke new_stroke = new Stroke();
        for(int i=0; i<stroke.points.size(); i++){
            Vertex2D v = (Vertex2D) stroke.points.get(i);
            new_stroke.addPoint(new Vertex2D(v.x*5, v.y*5));
        }
        return new_stroke;
    }

    /**
     * Draws the polyline one segment at a time, truncating coordinates to int; with fewer than two
     * points nothing is drawn.
     */
    public static void paint_stroke(ArrayList points, Graphics g){
        for(int i=0; i<points.size()-1; i++){
            Vertex2D p = (Vertex2D) points.get(i);
            Vertex2D q = (Vertex2D) points.get(i+1);
            g.drawLine((int)p.x, (int)p.y, (int)q.x, (int)q.y);
        }
    }



    /**
     * Same nearest-point search as the Stroke overload above, but over a raw list of Vertex2D.
     */
    public static double distance(ArrayList stroke, Vertex2D p){
        double min = -1;
        for(int i=0; i<stroke.size(); i++) {
            Vertex2D v = (Vertex2D)stroke.get(i);
            double d = Vertex2D.distance(v, p);
            if (min == -1 || min > d)
                min = d;
        }
        return min;
    }

    public static double calculate_area(ArrayList stroke) {
        // Needs at least one point. Starting p at the last vertex makes the first term the closing
        // edge from last to first, so the list is treated as a closed polygon whose sign follows
        // its winding direction.
        Vertex2D p = (Vertex2D) (stroke.get(stroke.size()-1));
        double area = 0;
        // sum of cross products of consecutive vertices (twice the signed area)
        for(int i=0; i<stroke.size();i++){
            Vertex2D q = (Vertex2D) (stroke.get(i));
            area += Vector2D.cross_product(p, q);
            p = q;
        }
        return area;
    }


    /**
     * Picks the whole number of equal pieces nearest to length/unit_length, but at least 2, so the
     * real spacing is adjusted to fit the stroke exactly. For example, length 10 with unit 3 gives
     * 10/3+0.5 = 3.83, so n = 3 and the spacing is 3.33. Lists of zero or one point come back as
     * the same object.
     */
    public static ArrayList resample_by_length(ArrayList stroke, double unit_length) {
        if (stroke.size() <= 1)
            return stroke;

        double length = get_length(stroke);
        int n = (int)(length/unit_length+0.5);
        if (n < 2)
            n = 2;
        return resample_by_number(stroke, n);
    }

    /**
     * Walks the polyline, accumulating arc length in total, and emits an interpolated vertex each
     * time total passes the next multiple of unit. This gives at most n-1 interior points between
     * the first and last vertices, which are added as the input's own objects. For n = 4 on a
     * length-10 stroke, unit is 2.5 and points land at arc lengths 2.5, 5 and 7.5.
     */
    public static ArrayList resample_by_number(ArrayList stroke, double n) {

        if (stroke.size() <= 1)
            return stroke;

        double length = get_length(stroke);
        double unit = length / n;

        Vertex2D v0 = (Vertex2D) stroke.get(0);
        Vertex2D v1 = (Vertex2D) stroke.get(stroke.size() - 1);

        ArrayList resampled = new ArrayList();
        resampled.add(v0);
        double total = 0;
        double prev_total = 0;
        Vertex2D prev = v0;
        double next_spot = unit;
        int count = 0;
        for (int index = 1; index != stroke.size(); ++index) {
            Vertex2D next = (Vertex2D) stroke.get(index);
            total += Vertex2D.distance(prev, next);
            // Several spots can fall inside one long segment, hence a loop. The fraction is where
            // next_spot lies between the arc lengths of prev and next; for example, prev_total 4,
            // total 6 and spot 5 give 0.5.
            while (total >= next_spot) {
                Vertex2D new_vertex = Vertex2D.interporate(
                        prev, next, (next_spot - prev_total) / (total - prev_total));
                resampled.add(new_vertex);
                next_spot += unit;
                count++;
                // Stopping after n-1 interior points keeps rounding error from adding an extra
                // point at the very end, where the appended last vertex already sits.
                if (count == n - 1)
                    break;
            }
            if (count == n - 1)
                break;
            prev = next;
            prev_total = total;
        }

        resampled.add(v1);

        return resampled;
    }

    /**
     * Sums consecutive segment lengths; the result is 0 for empty or single-point lists.
     */
    public static double get_length(ArrayList stroke) {
        double length = 0;
        for (int i=0; i<stroke.size()-1; i++){
            Vertex2D p = (Vertex2D)stroke.get(i);
            Vertex2D q = (Vertex2D)stroke.get(i+1);
            length += Vertex2D.distance(p, q);
        }
        return length;
    }

    /**
     * Endpoints are kept as they are, and each interior point is pulled toward the average of its
     * two neighbours through Vertex2D.mid_point. Neighbours are read from the input list rather
     * than from already smoothed points, so the result does not depend on scan order.
     */
    public static ArrayList smooth(ArrayList points) {
        ArrayList new_points = new ArrayList();
        for (int i=0; i<points.size(); i++){
            Vector2D v = (Vertex2D)points.get(i);
            if (i > 0 && i < points.size()-1) {
                Vertex2D prev = (Vertex2D) points.get(i - 1);
                Vertex2D next = (Vertex2D) points.get(i + 1);
                Vector2D mid = Vector2D.multiply(Vector2D.add(prev, next), 0.5);
                v = Vertex2D.mid_point(v, mid);
            }
            new_points.add(v);
        }
        return new_points;
    }

    /**
     * Like smooth, but it compares the directions from the point two back and to the point two
     * ahead, and averages only where the path turns gently. The first two and last two points are
     * never moved.
     */
    public static ArrayList smooth_preserve_sharp(ArrayList points) {
        ArrayList new_points = new ArrayList();
        for (int i=0; i<points.size(); i++) {
            Vector2D v = (Vertex2D) points.get(i);
            if (i > 1 && i < points.size() - 2) {
                Vertex2D prev = (Vertex2D) points.get(i - 2);
                Vertex2D next = (Vertex2D) points.get(i + 2);
                Vector2D vec0 = new Vector2D(prev, v);
                Vector2D vec1 = new Vector2D(v,next);
                // A dot product of at least 0.5 between the unit directions means a turn of 60
                // degrees or less. A straight run gives 1 and is smoothed, while a right angle
                // gives 0 and is kept.
                if (Vector2D.dot_product(Vector2D.normalize(vec0), Vector2D.normalize(vec1)) >= 0.5) {
                    Vector2D mid = Vector2D.multiply(Vector2D.add(prev, next), 0.5);
                    v = Vertex2D.mid_point(v, mid);
                }
                new_points.add(v);
            }
            else
                new_points.add(v);
        }
        return new_points;
    }


    /**
     * Places points at exact multiples of unit along the path and then at the real end, so every
     * gap equals unit except the last, which lies in (0, unit]. For example, length 10 with unit 3
     * gives arc lengths 0, 3, 6, 9 and 10. Lists of two or fewer points are returned unchanged.
     */
    public static ArrayList resample_by_length_stable(ArrayList stroke, double unit) {
        if (stroke.size() <= 2)
            return stroke;

        Vertex2D v0 = (Vertex2D) stroke.get(0);
        Vertex2D v1 = (Vertex2D) stroke.get(stroke.size() - 1);

        ArrayList resampled = new ArrayList();
        resampled.add(v0);
        double total = 0;
        double prev_total = 0;
        Vertex2D prev = v0;
        double next_spot = unit;
        int count = 0;
        for (int index = 1; index != stroke.size(); ++index) {
            Vertex2D next = (Vertex2D) stroke.get(index);
            total += Vertex2D.distance(prev, next);
            // Strict > stops a spot that lands exactly on the final running total from duplicating
            // the appended last vertex.
            while (total > next_spot) {
                Vertex2D new_vertex = Vertex2D.interporate(
                        prev, next, (next_spot - prev_total) / (total - prev_total));
                resampled.add(new_vertex);
                next_spot += unit;
                count++;
            }
            prev = next;
            prev_total = total;
        }

        resampled.add(v1);

        return resampled;
    }

    /**
     * Treats the points as a closed loop, otherwise working like the unstable variant below. The
     * add below changes the caller's list, so each call on the same list appends one more copy of
     * its first point.
     */
    public static ArrayList resample_by_length_loop_with_corners(ArrayList points, double unit) {
        if (points.size() <= 2)
            return points;

        // close the loop by repeating the first point
        points.add(points.get(0));

        int[] corners = get_corner_indices(points);
        ArrayList new_points = new ArrayList();
        new_points.add(points.get(0));
        for(int i=0; i<corners.length-1; i++){
            ArrayList partial_points = new ArrayList();
            for(int j=corners[i]; j<=corners[i+1]; j++)
                partial_points.add(points.get(j));
            partial_points = resample_by_length(partial_points, unit);
            for(int j=1; j<partial_points.size(); j++)
                new_points.add(partial_points.get(j));
            ((Vertex2D)new_points.get(new_points.size()-1)).corner = true;
        }

        return new_points;
    }

    /**
     * Cuts the list at the detected corners, resamples each piece on its own with
     * resample_by_length, and joins the pieces, dropping each piece's first point because it is
     * the previous piece's last. The last point of every piece is the input's own vertex at that
     * corner index, including the final endpoint, so setting corner there changes the input's
     * vertices.
     */
    public static ArrayList resample_by_length_unstable_with_corners(ArrayList points, double unit) {
        if (points.size() <= 2)
            return points;

        int[] corners = get_corner_indices(points);
        ArrayList new_points = new ArrayList();
        new_points.add(points.get(0));
        for(int i=0; i<corners.length-1; i++){
            ArrayList partial_points = new ArrayList();
            for(int j=corners[i]; j<=corners[i+1]; j++)
                partial_points.add(points.get(j));
            partial_points = resample_by_length(partial_points, unit);
            for(int j=1; j<partial_points.size(); j++)
                new_points.add(partial_points.get(j));
            ((Vertex2D)new_points.get(new_points.size()-1)).corner = true;
        }

        return new_points;
    }


    /**
     * Uses the same piece-by-piece scheme. The inner pieces get whole-unit spacing so that each
     * ends exactly on its corner.
     */
    public static ArrayList resample_by_length_stable_with_corners(ArrayList points, double unit) {
        if (points.size() <= 2)
            return points;

        int[] corners = get_corner_indices(points);
        ArrayList new_points = new ArrayList();
        new_points.add(points.get(0));
        for(int i=0; i<corners.length-1; i++){
            ArrayList partial_points = new ArrayList();
            for(int j=corners[i]; j<=corners[i+1]; j++)
                partial_points.add(points.get(j));
            // the last segment keeps its tail instead of being stretched to whole units
            if (i==corners.length-2)
                partial_points = resample_by_length_stable(partial_points, unit);
            else
                partial_points = resample_by_length(partial_points, unit);
            for(int j=1; j<partial_points.size(); j++)
                new_points.add(partial_points.get(j));
            ((Vertex2D)new_points.get(new_points.size()-1)).corner = true;
        }

        return new_points;
    }

    // Returns the start index, the indices of local cosine maxima (sharp turns) and the end index.
    public static int[] get_corner_indices(ArrayList points) {
        ArrayList corners = new ArrayList();
        double[] cosines = new double[points.size()];
        // Takes the cosine at each point between the chords to the points two back and two ahead.
        // A straight run gives -1 and a fold-back approaches 1; the first two and last two entries
        // stay 0.
        for (int i=2; i<points.size()-2; i++){
            Vertex2D p0 = (Vertex2D)points.get(i - 2);
            Vertex2D p1 = (Vertex2D)points.get(i);
            Vertex2D p2 = (Vertex2D)points.get(i + 2);
            Vector2D vec0 = new Vector2D(p1, p0);
            Vector2D vec1 = new Vector2D(p1, p2);
            cosines[i] = Vector2D.cos(vec0, vec1);
        }
        // A corner needs an angle of 120 degrees or less (cosine at least -0.5), must be strictly
        // above its left neighbour and no lower than its right, so only the first index of a flat
        // top counts. The range 3 to size-4 keeps both neighbours among computed entries, so lists
        // under 7 points yield only the two endpoints.
        for (int i=3; i<points.size()-3; i++){
            if (cosines[i]>=-0.5 && cosines[i]>cosines[i-1] && cosines[i]>=cosines[i+1])
                corners.add(new Integer(i));
        }

        // For two or more points the result is strictly increasing: 0, then the corners, then the
        // last index. This gives every piece the corner-wise resamplers cut at least two points.
        int[] indices = new int[corners.size()+2];
        indices[0] = 0;
        for (int i=0; i<corners.size();i++)
            indices[i+1] = ((Integer)corners.get(i)).intValue();
        indices[corners.size()+1] = points.size()-1;
        return indices;
    }


    /**
     * Cuts a stroke into sub-strokes, each ending on a vertex flagged corner. The next piece
     * starts with a new Vertex2D made from that corner rather than the same object, and the flag
     * is cleared once used. A flag on the final point is ignored, and at least one stroke is
     * always returned.
     */
    public static ArrayList split_at_corners(Stroke stroke) {
        ArrayList strokes = new ArrayList();
        ArrayList points = new ArrayList();
        for (int i=0; i<stroke.number_of_points(); i++) {
            Vertex2D v = stroke.getPoint(i);
            points.add(v);
            if (i==stroke.number_of_points()-1)
                break;
            if (v.corner) {
                strokes.add(new Stroke(points, stroke));
                v.corner = false;
                points = new ArrayList();
                points.add(new Vertex2D(v));
            }
        }
        strokes.add(new Stroke(points, stroke));
        return strokes;
    }

    /**
     * Keeps a point only when it is at least 1 away from the last kept point, not from its direct
     * predecessor, so slow drift is thinned as well. For example, 0, 0.4, 0.8, 1.2 along a line
     * keeps 0 and 1.2. The list must not be empty.
     */
    static public ArrayList remove_duplicated_points(ArrayList points){
        ArrayList resampled = new ArrayList();
        Vertex2D prev_v = (Vertex2D)points.get(0);
        resampled.add(prev_v);

        for (int i=1; i<points.size(); i++) {
            Vertex2D v = (Vertex2D) points.get(i);
            if (Vertex2D.distance(prev_v, v) >= 1) {
                resampled.add(v);
                prev_v = v;
            }
        }
        return resampled;
    }

    /**
     * Simplifies a cleaned stroke by scanning forward from an anchor. A point is added when
     * something between the anchor and the current point lies farther than threshold from their
     * chord, in which case the farthest such point becomes the new anchor. Otherwise the current
     * point is added when it is more than unit_length from the anchor. The result starts from the
     * cleaned stroke's first point and ends with its last; strokes of two or fewer points come
     * back unchanged.
     */
    public static Stroke resample_by_checking_deviation(Stroke stroke, double threshold, double unit_length) {
        if (stroke.number_of_points() <= 2)
            return stroke;
        ArrayList points = stroke.points;
        points = remove_duplicated_points(points);
        points = smooth_preserve_sharp(points);
        stroke = new Stroke(points, stroke);
        Stroke new_stroke = new Stroke(stroke.firstPoint(), stroke);
        Vertex2D prev_v = stroke.firstPoint();
        int prev_index = 0;
        for(int i=2;i<stroke.number_of_points();i++){
            Vertex2D v = stroke.getPoint(i);
            int index_of_maximum_deviation_point =
                    find_maximum_deviation_point(prev_index, i, stroke, threshold);
            if (index_of_maximum_deviation_point != -1){
                prev_v = stroke.getPoint(index_of_maximum_deviation_point);
                prev_index = index_of_maximum_deviation_point;
                new_stroke.addPoint(prev_v);
            }
            else if (Vertex2D.distance(prev_v, v) > unit_length){
                // The last point is skipped here because it is appended after the loop.
                if (i < (stroke.number_of_points() - 1)) {
                    prev_v = stroke.getPoint(i);
                    prev_index = i;
                    new_stroke.addPoint(prev_v);
                }
            }
        }
        new_stroke.addPoint(stroke.lastPoint());
        return new_stroke;
    }

    /**
     * max_deviation doubles as the running maximum, so the result is the index of the point
     * farthest from the line through p and q, provided that distance exceeds the given limit. It
     * returns -1 if no point does or the indices are adjacent. With limit 2 and distances 1, 3,
     * 2.5, the index with distance 3 wins.
     */
    public static int find_maximum_deviation_point(int prev_index, int current_index,
                                            Stroke stroke, double max_deviation){
        Vertex2D p = stroke.getPoint(prev_index);
        Vertex2D q = stroke.getPoint(current_index);
        Line2D line = new Line2D(p, new Vector2D(p, q));
        int max_deviation_index = -1;
        for(int i=prev_index+1; i<current_index; i++){
            Vertex2D v = stroke.getPoint(i);
            double d = line.distance(v);
            if (d>max_deviation) {
                max_deviation = d;
                max_deviation_index = i;
            }
        }
        return max_deviation_index;
    }
}
