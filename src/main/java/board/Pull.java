/*
 * Lets the user drag a point of a vessel and deform the nearby part of its merged root stroke.
 * start_pulling picks the vessel and builds a Pull around the vertex nearest the press; pulling is
 * then called for each drag position, growing the deformed scope with the drag length and
 * rerunning Rigid and ScaleAdjust over it; finish_pulling ends the drag. Pinned vertices in the
 * shared static locked_vertices list stop the scope from growing past them, and the static record
 * must be set before a Pull is built.
 */
package board;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;

//---------------------------------------------------------
//Pull: drags a point of a vessel and deforms its neighbourhood
//---------------------------------------------------------

public class Pull
{
  public static double SCOPE_SCALE = 2.0;

  static public int pull_stroke_id;
	
 public static Pull start_pulling(DrawPanel panel, Vertex2D p)
 {
	// Must come before the constructor call below: the instance field strokes is initialised from
	// Pull.record before the constructor body runs.
	record = panel.record;
	// grab the closest vessel
    Vessel target_vessel = panel.pick_vessel(p);
	if(target_vessel==null){
		return null;
	}
	// Pulling edits the stroke merged from the root vessel, not the picked vessel alone.
	Vessel root_vessel = target_vessel.get_root();

	//  get combined root vessel
	Stroke stroke = root_vessel.make_merged_vessel(new Vessel(), 0);

	if(stroke==null){
		return null;
	}else {
	  pull_stroke_id=stroke.index;
	}
	   
	return new Pull(panel.record, p, stroke);
 }
 
 static ArrayList locked_vertices=new ArrayList();
   
  static 	void clear_locked_vertices(){
		locked_vertices=new ArrayList();
	}

  static 	void display_locked_vertices(Graphics g)
  {
    for(int i=0; i<locked_vertices.size(); i++)
	{
		VertexOnStroke u = (VertexOnStroke)locked_vertices.get(i);
		draw_pin(g, u.v);
	}
  }
  
  public static void add_or_remove_locked_vertex(Stroke stroke, int closest_index){
	for(int i=0; i<locked_vertices.size(); i++)
	{
		VertexOnStroke vc = (VertexOnStroke)locked_vertices.get(i);
		// A pin is matched by the identity of its stroke's first point plus its index, so picking
		// the same vertex twice toggles the pin off.
		if(vc.stroke.firstPoint()==stroke.firstPoint() && vc.index==closest_index)
		{
			// already registered -> delete
			locked_vertices.remove(i);
			return;
		}
	}
    locked_vertices.add(new VertexOnStroke(stroke.getPoint(closest_index),stroke,closest_index));
  }
  
  public void display(Graphics g){
    ArrayList points = new ArrayList();
    for(int i=index0;i<=index1;i++){
      Vertex2D v = new Vertex2D(stroke.getPoint(i));
      v.depth = 0.9;
      points.add(v);
    }
    Stroke pstroke = new Stroke(points);
    pstroke.color = Color.red;
    pstroke.radius = stroke.radius;
    pstroke.paint(g,false);
  }
  public static void draw_pin(Graphics g, Vertex2D v){
    // The depth values put the green centre above the black ring; the vertex is left with depth
    // 1.0.
    v.depth = 0.99;
    g.setColor(new Color(0,0,0));
    new Circle2D(v, 10.0).display_fill(g);
    v.depth = 1.0;
    g.setColor(new Color(50,200,0));
    new Circle2D(v, 6.0).display_fill(g);
  }

 static Record record;
 
  private Pull(Record record,Vertex2D p, Stroke _stroke)
  {
    Pull.record = record;
    stroke = _stroke;
    // index is the handle; index0 and index1 bound the scope and start collapsed on it, and
    // max_pull_length of -1 makes the first adjust_scope call grow them.
    index = Smoother.find_closest_vertex(p, stroke);
    max_pull_length = -1.0;
    index1 = index;
    index0 = index;

    // Keeps the positions at press time; each drag position is applied as an offset from these,
    // not from the previous drag.
    original_stroke = stroke.get_duplicated();
    start_v = p;
  }

  int find_local_curvature_maximum(Stroke stroke, int index, int sign){
	// find the first local maximum of curvature
    index+=sign;
    double curvature0 = Math.abs(get_curvature(stroke, index));
    index+=sign;
    double curvature1 = Math.abs(get_curvature(stroke, index));
    index+=sign;
	do
	{
	  double curvature2 = Math.abs(get_curvature(stroke, index));
	  // Curvature is the sine of the turn between consecutive segments; the first vertex whose
	  // value is at least both neighbours' is returned, otherwise the walk stops at a stroke end.
	  if(curvature1 >= curvature0 && curvature1 >= curvature2) return index - sign;
	  curvature0 = curvature1;
	  curvature1 = curvature2;
	  index+=sign;
	} while(index!=0 && index!=stroke.number_of_points()-1);
	return index;
  }


  double get_curvature(Stroke stroke, int index)
  {
    Vertex2D v0 = stroke.getPoint(index - 1);
    Vertex2D v1 = stroke.getPoint(index);
    Vertex2D v2 = stroke.getPoint(index + 1);
    Vector2D vec0 = new Vector2D (v0,v1);
    Vector2D vec1 = new Vector2D (v1,v2);
	return Vector2D.sin(vec0, vec1);
  }

  //---------------------------------------------------------
  //pulling
  //---------------------------------------------------------

  public void pulling(Vertex2D v)
  {

    Vector2D vec = new Vector2D(start_v, v);

    boolean scope_adjusted = adjust_scope(vec);
    // With a scope spanning two steps or fewer there is nothing to solve for, so only the handle
    // is moved.
    if(Math.abs(index0 - index1) <= 2){
      stroke.getPoint(index).warp(Vertex2D.translate(original_stroke.getPoint(index), vec));
    } else {
      if (scope_adjusted){
        rigid = new Rigid();
		scaleAdjust = new ScaleAdjust();

        // reset to the original stroke before recompiling
        for(int i = 0; i < original_stroke.number_of_points(); i++){
          stroke.getPoint(i).warp(original_stroke.getPoint(i));
        }
        // Compiled after all points are restored, so both solvers see the undeformed shape of the
        // new scope.
        rigid . compile(stroke, index0, index, index1);
		scaleAdjust.compile(stroke, index0, index, index1);
      }
      stroke.getPoint(index).warp(Vertex2D.translate(original_stroke.getPoint(index), vec));
      rigid . update();
      scaleAdjust.update();
      stroke.update_bbox();
    }
  }

  public void finish_pulling(DrawPanel panel)
  {
    ArrayList vessels = panel.record.getVessels();
    for (int i = 0; i < vessels.size(); i ++) {
      Vessel vessel = (Vessel)vessels.get(i);
      // replace the last point by a copy of itself
      Vertex2D v = new Vertex2D(vessel.lastPoint());
      // The last point becomes a new Vertex2D at the same position, so anything that held the old
      // object no longer shares it with the vessel.
      vessel.points.remove(vessel.points.size()-1);
      vessel.points.add(v);
    }
  }

  public int search_pull_stroke_arrayID(int strokeID){
    for(int i=0;i<strokes.size();i++){
      Stroke s = (Stroke)strokes.get(i);
      // Gives the list position of the vessel-type stroke whose index matches the stroke being
      // pulled, or -1.
      if((s . index) == pull_stroke_id && s.type==Stroke.VESSEL){
        return i;
      }
    }
    return -1;
  }

  private ArrayList strokes = record.getStrokes();

  int index, index0, index1;
  Rigid rigid;
  LaplacianEdit laplacianEdit;
  ScaleAdjust scaleAdjust;
  Stroke original_stroke;
  Vertex2D start_v;
  Stroke stroke;
  double max_pull_length;

  boolean adjust_scope(Vector2D vec){
    // Example: a drag of 10 units asks for 20 units of arc length on each side; a loop is capped
    // at 0.9 of half its length so the two sides cannot meet.
    double pull_length = vec.length() * SCOPE_SCALE;
    double stroke_length = original_stroke.length();
    if(stroke.is_loop() && pull_length >= 0.9 * stroke_length / 2){
      pull_length = 0.9 * stroke_length / 2;
    }
    // The scope only grows during a drag: a shorter pull keeps the larger scope and skips
    // recompiling.
    if(pull_length <= max_pull_length){
      return false;
    } else {
      max_pull_length = pull_length;
    }

    // A locked scope end stays where it is.
    if(is_locked(index0) == false){
      index0 = adjust_scope_sub(pull_length, -1);
    }
    if(is_locked(index1) == false){
      index1 = adjust_scope_sub(pull_length, 1);
    }

    return true;
  }

  boolean is_locked(int index){
    for(int i=0; i<locked_vertices.size(); i++)
      {
		VertexOnStroke v = (VertexOnStroke)locked_vertices.get(i);
		if(v.stroke.firstPoint() == stroke.firstPoint() && v.index == index)
		  {
			return true;
		  }
      }
    return false;
  }

  int adjust_scope_sub(double pull_length, int step){
    double total = 0.0;
    int i = index;
    Vertex2D prev_v = original_stroke.getPoint(i);
    i += step;
    // Walks outward along the original stroke summing segment lengths, stopping on a locked
    // vertex, at the first vertex past pull_length, or, on an open stroke, at the last valid
    // index.
    while(is_locked(i)==false){
      if(original_stroke.is_loop() == false && (i<0 || i>original_stroke.number_of_points()-1)){
        return i-step;
      }
      Vertex2D v = original_stroke.getPoint(i);
      total += Vertex2D.distance(prev_v, v);
      if(total>pull_length){
        return i;
      }
      i += step;
      prev_v = v;
    }
    return i;
  }

  Stroke get_smoothed_stroke(Stroke original_stroke){
    // Four passes run on a duplicate, so the given stroke is left unchanged.
    Stroke stroke = original_stroke.get_duplicated();
    get_smoothed_stroke_sub(stroke);
    get_smoothed_stroke_sub(stroke);
    get_smoothed_stroke_sub(stroke);
    get_smoothed_stroke_sub(stroke);
    return stroke;
  }

  // one smoothing pass; the end points are kept
  void get_smoothed_stroke_sub(Stroke stroke){
    ArrayList new_points = new ArrayList();
    new_points.add(stroke.firstPoint());
    for(int i=1;i<stroke.points.size()-1;i++){
      Vertex2D v0 = stroke.getPoint(i - 1);
      Vertex2D v1 = stroke.getPoint(i);
      Vertex2D v2 = stroke.getPoint(i + 1);
      // Each interior point becomes half itself plus a quarter of each neighbour, read from the
      // unchanged list; for example 0, 0, 4 turns the middle 0 into 1.
      new_points.add(Vertex2D.mid_point(v1, Vertex2D.mid_point(v0, v2)));
    }
    new_points.add(stroke.lastPoint());
    stroke.points = new_points;
  }
}
