/*
 * Lets the user smooth a vessel's merged stroke by dragging a point along it, and provides shared
 * helpers to fair, index and join strokes. The constructor picks the vessel under the cursor,
 * merges its root into one stroke and anchors the drag at the nearest vertex; each smooth call
 * then walks to the vertex now nearest the cursor and relaxes every vertex passed. min_index and
 * max_index grow to the span touched so far, and that span sets the neighbourhood range and is
 * drawn in red by display.
 */
package board;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;

public class Smoother {
    /**
     * Merged stroke built from the picked vessel's root; stays null when nothing was picked, so
     * the other instance methods need a successful pick first.
     */
    Stroke stroke;
    DrawPanel drawPanel;
    int prev_index;
    /**
     * Direction of the last walk: 1 toward higher indices, -1 toward lower. It starts at 1, so the
     * first forward walk also smooths the anchor vertex.
     */
    int prev_direction = 1;
    int min_index, max_index, range;
    
    /**
     * Set false at the start of each smooth call and true by insert_vertex, so callers can tell
     * whether a point was inserted since then.
     */
    static boolean vertex_is_inserted;
    
    Smoother(){
    }

    public Smoother(Vertex2D p, DrawPanel drawPanel){
        this.drawPanel = drawPanel;
        Vessel target_vessel = drawPanel.pick_vessel(p);
        if( target_vessel == null){
            return;
        }
        Vessel root_vessel = target_vessel.get_root();
        stroke = root_vessel.make_merged_vessel(new Vessel(), 0);
        
        // Global scan here; later calls use the cheaper local walk that starts from prev_index.
        prev_index = find_closest_vertex(p, stroke);
        min_index = max_index = prev_index;
    }

    public void display(Graphics g){
        ArrayList<Vertex2D> points = new ArrayList<Vertex2D>();
        for(int i = min_index; i <= max_index; ++i){
            Vertex2D v = new Vertex2D(stroke.getPoint(i));
            points.add(v);
        }
        Stroke pstroke = new Stroke(points);
        pstroke.color = Color.red;
        pstroke.radius = stroke.radius;
        pstroke.paint(g, false);
    }

    public void finish_smoothing(){
        // Replaces each recorded vessel's last point object with a new Vertex2D built from it,
        // leaving the point count unchanged.
        ArrayList<Vessel> vessels = DrawPanel.getInstance().record.getVessels();
        for(int i = 0; i < vessels.size(); ++i){
            Vessel vessel = vessels.get(i);
            
            Vertex2D v = new Vertex2D(vessel.lastPoint());
            vessel.points.remove(vessel.points.size()-1);
            vessel.points.add(v);
        }
    }
    
    public void smooth(Vertex2D p){
        vertex_is_inserted = false;
        
        // The local walk stops at the first vertex closer to p than both of its neighbours, so a
        // cursor jump across a bend can stop short of the global nearest vertex.
        int next_index = find_closest_vertex(p, stroke, prev_index);
        if( prev_index == next_index){
            return;
        }
        min_index = Math.min(min_index, next_index);
        max_index = Math.max(max_index, next_index);
        // Range is half the touched span, with a floor of 2: span 10..20 gives 5, span 10..12
        // gives 1, raised to 2.
        this.range = Math.max(2, (max_index-min_index)/2);
        
        if( next_index > prev_index){
            // The previous end vertex is smoothed only when the walk keeps its direction, and the
            // new end vertex is left for the next call, so a vertex is not relaxed twice on the
            // same pass.
            if( prev_direction == 1){
                smooth_vertex(prev_index, stroke, range);
            }
            for(int i = prev_index+1; i < next_index; ++i){
                smooth_vertex(i, stroke, range);
            }
            prev_direction = 1;
        }else{
            if( prev_direction == -1){
                smooth_vertex(prev_index, stroke, range);
            }
            for(int i = prev_index-1; i > next_index; --i){
                smooth_vertex(i, stroke, range);
            }
            prev_direction = -1;
        }
        prev_index = next_index;
        // Vertices moved, so the bounding box is recomputed once after all moves.
        stroke.update_bbox();
    }


    public static void insert_vertex(Vertex2D v, Stroke stroke, int index){
        vertex_is_inserted = true;
        // Index equal to the size appends; any other index goes through adjust_index before
        // insertion.
        if( index == stroke.points.size()){
            stroke.points.add(v);
        }else{
            index = stroke.adjust_index(index);
            stroke.points.add(index, v);
        }
    }

    static void smooth_all(Stroke stroke, int count){
        for(int j = 0; j < count; ++j){
            for(int i = 0; i < stroke.points.size(); ++i){
                // Fixed neighbourhood of 5 on every pass, and each vertex sees the positions its
                // predecessors already got in the same pass.
                Smoother.smooth_vertex(i, stroke, 5);
            }
        }
    }

    public static void smooth_vertex(int i, Stroke stroke, int range){
        // On an open stroke the two end vertices never move; on a loop every index is valid and is
        // wrapped below.
        if( !stroke.is_loop() && (i < 1 || i > stroke.points.size()-2)){
            return;
        }
        i = Util.mod(i, stroke.points.size());

        Vertex2D target = find_target_position(i, stroke, range);
        
        Vertex2D v = (Vertex2D)stroke.points.get(i);
        // limit the movement of a vertex per step
        if( Vertex2D.distance(target, v) > 2){
            Vector2D vec = Vector2D.normalize(new Vector2D(v, target));
            target = Vertex2D.translate(v, Vector2D.multiply(vec, 2));
        }
        v.warp(target);
    }
        

    public static int find_closest_vertex(Vertex2D v, Stroke stroke){
        // Returns -1 for an empty stroke; on equal distances the strict comparison keeps the
        // lowest index.
        int closest = -1;
        double min = Double.MAX_VALUE;
        for(int i = 0; i < stroke.points.size(); ++i){
            Vertex2D u = (Vertex2D)stroke.points.get(i);
            double d = Vertex2D.distance(u, v);
            if( d < min){
                min = d;
                closest = i;
            }
        }
        return closest;
    }


    public int find_closest_vertex(Vertex2D p, Stroke stroke, int index){
        double d_current = Double.MAX_VALUE;
        double d_prev = Double.MAX_VALUE;
        double d_next = Double.MAX_VALUE;
        
        int prev_index = index-1;
        int next_index = index+1;

        d_current = Vertex2D.distance(p, stroke.getPoint(index));
        // On an open stroke a missing neighbour keeps distance MAX_VALUE and is never chosen.
        if( stroke.is_loop() || index > 0){
            d_prev = Vertex2D.distance(p, stroke.getPoint(prev_index));
        }
        if( stroke.is_loop() || index < stroke.points.size() -1){
            d_next = Vertex2D.distance(p, stroke.getPoint(next_index));
        }
        
        // It moves only to a strictly closer neighbour, so the distance falls at every step and
        // the recursion ends; ties prefer the current vertex, then the previous one.
        if( d_current <= d_prev && d_current <= d_next){
            return index;
        }else if(d_prev <= d_current && d_prev <= d_next){
            return find_closest_vertex(p, stroke, prev_index);
        }else{
            return find_closest_vertex(p, stroke, next_index);
        }
    }


    public static Vertex2D find_target_position(int index, Stroke stroke, int range){
        int prev_index = index-1;
        int next_index = index+1;
        
        Vertex2D v = stroke.getPoint(index);
        
        Vertex2D p = stroke.getPoint(prev_index);
        Vertex2D q = stroke.getPoint(next_index);
        Vector2D p_to_q = new Vector2D(p, q);
        // w is half the distance between the neighbours and bounds the search to [-w, w] along the
        // normal.
        double w = 0.5 * p_to_q.length();
        Vertex2D mid_point = Vertex2D.mid_point(p, q);
        Vector2D normal = Vector2D.rotate90(p_to_q);
        normal = Vector2D.normalize(normal);
        
        // bisection along the normal through the mid point of the neighbours
        double min_x = -w;
        double max_x = w;
        // The first candidate is the vertex's current offset from the midpoint along the normal;
        // it may lie outside [-w, w], and after the first test x becomes the midpoint of the
        // updated bounds.
        double x = Vector2D.dot_product(new Vector2D(mid_point, v), normal);
        for(int i = 0; i < 10; ++i){
            Vertex2D new_v = Vertex2D.translate(mid_point, Vector2D.multiply(normal, x));

            // Too large means the turn at the candidate exceeds the neighbourhood average, so the
            // offset must shrink; ten halvings settle near an offset where the turn matches the
            // average.
            boolean too_large = x_is_too_large(new_v, index, stroke, range);

            if(too_large){
                max_x = x;
            }else{
                min_x = x;
            }
            
            x = 0.5 * (min_x + max_x);
        }

        return new Vertex2D(Vertex2D.translate(mid_point, Vector2D.multiply(normal, x)));
    }

    public static boolean x_is_too_large(Vertex2D v, int i, Stroke stroke, int range){
        double angle_at_v = get_angle_at(stroke, i, v);

        double average_angle = 0;
        int count = 0;
        for(int j = i-range; j <= i+range; ++j){
            // Only valid neighbours count: on an open stroke j must be an interior index, while on
            // a loop get_angle_at wraps j. If none qualify, count is 0, the average is NaN and the
            // result is false.
            if( j != i && (stroke.is_loop() || (j >= 1 && j <= stroke.points.size()-2))){
                average_angle += get_angle_at(stroke, j);
                ++count;
            }
        }
        average_angle /= count;

        if( angle_at_v > average_angle){
            return true;
        }else{
            return false;
        }
    }

    public static double get_angle_at(Stroke stroke, int index){
        return get_angle_at(stroke, index, stroke.getPoint(index));
    }

    public static double get_angle_at(Stroke stroke, int index, Vertex2D current){
        index = Util.mod(index, stroke.points.size());
        int prev_index = index-1;
        int next_index = index+1;
        // The wrap skips the last index when stepping back from 0 and lands on 1 when stepping
        // forward from the last index, treating the first and last points as one place.
        if( index == 0){
            prev_index = stroke.number_of_points()-2;
        }
        if( index == stroke.number_of_points()-1){
            next_index = 1;
        }
        Vertex2D prev = (Vertex2D)stroke.points.get(prev_index);
        Vertex2D next = (Vertex2D)stroke.points.get(next_index);
        // Turn measure from Vector2D.sin of the incoming and outgoing edge vectors evaluated at
        // current, which may be a candidate position rather than the stored point.
        return Vector2D.sin(new Vector2D(prev, current), new Vector2D(current, next));
    }

    
    public Vertex2D find_target_position(Vertex2D pp, Vertex2D p, Vertex2D q, Vertex2D qq){
        Vector2D p_to_pp = Vector2D.normalize(new Vector2D(p, pp));
        Vector2D q_to_qq = Vector2D.normalize(new Vector2D(q, qq));
        
        Vector2D cross = new Vector2D(p, q);
        double w = 0.5 * cross.length();
        Vertex2D mid_point = Vertex2D.mid_point(p, q);
        Vector2D normal = Vector2D.rotate90(cross);
        normal = Vector2D.normalize(normal);

        Vector2D q_to_qq_flip = Vector2D.flip(q_to_qq, normal);
        // Mirrors the q side direction by the normal and averages it with the p side direction; if
        // the result points along the normal, the normal is reversed so candidates move away from
        // the outer neighbours.
        Vector2D p_to_pp_average = Vector2D.normalize(Vector2D.add(p_to_pp, q_to_qq_flip));
        if( Vector2D.dot_product(p_to_pp_average, normal) > 0){
            normal = Vector2D.multiply(normal, -1);
        }
        
        Vector2D p_to_center = Vector2D.rotate90(p_to_pp_average);
        // Center of the circle through p that meets the line to the average direction at a right
        // angle, found on the perpendicular bisector of p and q.
        Vertex2D center = Line2D.cross_point(new Line2D(p,p_to_center), new Line2D(mid_point, normal));
        double radius = Vertex2D.distance(center, p);

        double min_x = 0;
        // Upper bound is the circle's sagitta over chord pq: radius minus the center's distance to
        // the midpoint.
        double max_x = radius - Vertex2D.distance(center, mid_point);
        for(int i = 0; i < 10; ++i){
            double x = 0.5 * (min_x + max_x);

            boolean too_large = x_is_outside_of_circle(p_to_pp_average, p, q, cross, normal, w, x);

            if(too_large){
                max_x = x;
            }else{
                min_x = x;
            }
            
        }
        
        // Returns the lower bracket, the last offset that was still judged inside.
        return new Vertex2D(Vertex2D.translate(mid_point, Vector2D.multiply(normal, min_x)));
    }

    public boolean x_is_outside_of_circle(Vector2D p_to_pp_average, Vertex2D p, Vertex2D q, Vector2D cross, Vector2D normal, double w, double x){
        Vertex2D v = Vertex2D.translate(Vertex2D.mid_point(p, q), Vector2D.multiply(normal, x));
        Vector2D p_to_v = new Vector2D(p, v);
        double angle_at_pp = - Vector2D.cos(p_to_pp_average, p_to_v);

        Vector2D v_to_p = new Vector2D(v, p);
        Vector2D v_to_q = new Vector2D(v, q);
        double angle_at_v = - Vector2D.cos(v_to_p, v_to_q);

        // Both values are negated cosines, so a larger value is a wider angle; true when the angle
        // at v is smaller than the angle against the averaged direction.
        if(angle_at_v < angle_at_pp ){
            return true;
        }else{
            return false;
        }
    }

    public boolean connect_with_another_stroke(int next_index, Vertex2D p){
        Vertex2D v = (Vertex2D)stroke.points.get(next_index);
        ArrayList<Stroke> strokes = drawPanel.record.getStrokes();
        for(int i = 0; i < strokes.size(); ++i){
            Stroke stroke2 = strokes.get(i);
            // Skips the endpoint that is the very same object as v and requires the endpoints to
            // lie within the sum of both radii. The first successful join ends the search.
            if( stroke2.firstPoint() != v && Vertex2D.distance(stroke2.firstPoint(), v) < stroke.radius+stroke2.radius){
                if( connect(stroke, next_index, stroke2, 0, p)){
                    return true;
                }
            }
            if( stroke2.lastPoint() != v && Vertex2D.distance(stroke2.lastPoint(), v) < stroke.radius+stroke2.radius){
                if( connect(stroke, next_index, stroke2, stroke2.points.size()-1, p)){
                    return true;
                }
            }
        }
        return false;
    }
                
    public boolean connect(Stroke stroke0, int index0, Stroke stroke1, int index1, Vertex2D p){
        int closest_index = find_closest_vertex(p, stroke1, index1);
        // Refuses the join when p is no farther from stroke0's vertex than from the nearest vertex
        // of stroke1, so the cursor must have moved toward the other stroke.
        if( Vertex2D.distance(p, (Vertex2D)stroke0.points.get(index0)) <= Vertex2D.distance(p, (Vertex2D)stroke1.points.get(closest_index))){
            return false;
        }
        System.out.println("connect ! ");
        if(  stroke0 == stroke1){
            // Joining a stroke to itself only marks it as a loop, and drops the point at index1
            // when it lies within 1e-05 of the point at index0.
            stroke1.is_loop = true;
            Vertex2D v0 = (Vertex2D)stroke0.points.get(index0);
            Vertex2D v1 = (Vertex2D)stroke0.points.get(index1);
            if( Vertex2D.distance(v0, v1) < 1e-05){
                stroke0.removePointAt(index1);
            }
            return true;
        }
        
        ArrayList<Vertex2D> new_points0;
        // Orientation: stroke0 is reversed when joined at its start so the joined end is last, and
        // stroke1 is reversed unless joined at its start so the joined end comes first.
        if( index0 == 0){
            new_points0 = Util.reverseArrayList(stroke0.points);
        }else{
            new_points0 = Util.duplicateArrayList(stroke0.points);
        }
        
        ArrayList<Vertex2D> new_points1;
        if( index1 == 0){
            new_points1 = Util.duplicateArrayList(stroke1.points);
        }else{
            new_points1 = Util.reverseArrayList(stroke1.points);
        }

        ArrayList<Vertex2D> new_points = Util.connectArrayList(new_points0, new_points1);
        stroke0.points = new_points;
        drawPanel.record.removeStroke(stroke1);
        
        // The join changes the indices, so the anchor and span restart at the vertex of the field
        // stroke nearest p.
        prev_index = find_closest_vertex(p, stroke);
        min_index = max_index = prev_index;
        
        return true;
    }
    
}
