/*
 * Models a narrowed section of a vessel as a span of point indices and handles its mouse editing.
 * A press goes to classification, which starts a new stenosis, grabs an end to redraw it, or grabs
 * the middle to drag it. The matching drawing_ or dragging_ method runs on each move, and the
 * finish_ method runs on release. These calls share static state (target_vessel, stenosis,
 * start_v, end_v, root_vessel, connect_points), so they must come in that order. While editing,
 * the vessel chain is joined into one merged vessel so a stenosis can cross junctions; on release
 * it is split back into linked pieces, one per vessel.
 */
package board;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;

public class Stenosis extends Visual
implements Serializable {
	
	/**
	 * Vessel that owns this span; start_index and end_index are point indices into its points,
	 * with start_index <= end_index after drawing.
	 */
	Vessel vessel;
	int start_index;
	int end_index;
	
	int type; 
	
	int vessel_id;
	int stenosis_id;
	/**
	 * Indices in the merged vessel where one vessel of the chain meets the next; only the first
	 * connect_points_count entries are valid.
	 */
	static int[] connect_points;
	
	private AnnotatePanel annotatePanel;
	
	/**
	 * Snapping needs a gap strictly under this, so an end 4 points from a junction snaps but one 5
	 * points away does not.
	 */
	final static int SNAP_LENGTH = 5; //in number of vessel points
	
	double ratio = 50.0;
	
	/**
	 * Registers itself in the vessel's stenoses list, so every constructed stenosis is immediately
	 * part of its vessel.
	 */
	Stenosis(Vessel _vessel){
		vessel=_vessel;
		vessel.stenoses.add(this);
		vessel_id = vessel.id;
	}
	
	
	void paint_outside(Graphics g){
		ArrayList points = new ArrayList();
		for(int i=start_index; i<=end_index;i++)
			points.add(vessel.getPoint(i));
		g.setColor(Color.black);
		Graphics2.paint_wide_stroke(g, points, 
				0.0, predesessor, successor);
		
	}
	void paint_inside(Graphics g){
		ArrayList points = new ArrayList();
		for(int i=start_index; i<=end_index;i++){
			Vertex2D v = new Vertex2D(vessel.getPoint(i));
			// The radius is scaled by the square root, so the squared radius shrinks by ratio
			// percent: at ratio 75, a is 0.25 and the inner radius is half the vessel radius.
			double a=(100-ratio)/(100);
			v.radius = Math.sqrt(a)*vessel.getPoint(i).radius;
			points.add(v);
		}
		
		g.setColor(Color.white);
		Graphics2.paint_wide_stroke(g, points, 
				0.0, true, true);
	}
	
	/**
	 * All pieces of one split stenosis share this same list, which includes the piece itself;
	 * predesessor and successor mark pieces that continue into a neighbouring vessel.
	 */
	ArrayList brothers = new ArrayList();
	boolean predesessor = false;
	boolean successor = false;
	
	void set_type(int _type){
		type = _type;
		for(int i=0;i<brothers.size();i++)
			((Stenosis)brothers.get(i)).type = _type;
	}
	
	void set_ratio(int _ratio){
		ratio = _ratio;
		for(int i=0;i<brothers.size();i++)
			((Stenosis)brothers.get(i)).ratio = _ratio;
	}


	static void classification(DrawPanel drawPanel, Vertex2D v){
		// Only stenoses on this closest vessel can be picked, and the static target_vessel is also
		// what near_start_point and near_end_point read.
		target_vessel = drawPanel.find_closest_vessel(v);
		if(target_vessel==null)
			return;
		
		ArrayList target_vessel_copy = new ArrayList();
		target_vessel_copy.add(target_vessel);
		Stenosis target_stenosis = pick_stenosis(v,target_vessel_copy);
		System.out.println("target_stenosis"+target_stenosis);
		if(target_stenosis==null){
			drawPanel.operation_status=DrawPanel.DRAWING_STENOSIS;
			Stenosis.start_drawing_stenosis(drawPanel, v);
			return;
		}
		else{
			// A press within 4 points of either end reshapes the stenosis from that end; a press
			// elsewhere on it drags the whole span.
			if(edge_of_stenosis(target_stenosis,v)){
				drawPanel.operation_status=DrawPanel.DRAWING_STENOSIS;
				boolean near_start = Stenosis.near_start_point(target_stenosis,v);
				Stenosis.edit_drawing_stenosis(drawPanel,v,target_stenosis,near_start);
				return;
			}
			else{
				drawPanel.operation_status=DrawPanel.DRAGGING_STENOSIS;
				Stenosis.start_dragging_stenosis(drawPanel,v,target_stenosis);
				return;
			}
				
		}
		
	}

	static Vessel target_vessel;
	static Stenosis stenosis;
	static VertexOnStroke start_v;
	static VertexOnStroke end_v;
	static Record record;

	static void start_drawing_stenosis(DrawPanel drawPanel, Vertex2D v){
		target_vessel = drawPanel.find_closest_vessel(v);
		if(target_vessel==null)
			return;
		// Drawing happens on the merged chain so a new stenosis can span junctions; connect_points
		// are rebuilt here for snapping.
		target_vessel = Stenosis.get_merged_vessel(target_vessel);
		start_v = target_vessel.find_closest_VertexOnStroke(v);
		stenosis = new Stenosis(target_vessel);
		stenosis.start_index = start_v.index;
		stenosis.end_index = start_v.index+1;
		stenosis.ratio= 50;
		stenosis.type = AnnotatePanel.GENERIC;
		
	}
	
	static void drawing_stenosis(DrawPanel drawPanel, Vertex2D v){
		if(target_vessel==null)
			return;
		end_v = target_vessel.find_closest_VertexOnStroke(v);
		// Keeps start_index below end_index whichever way the cursor moves; if both indices are
		// equal, the span is one segment long.
		if(end_v.index>start_v.index){
			stenosis.start_index = start_v.index;
			stenosis.end_index = end_v.index;
		}
		else if(end_v.index<start_v.index){
			stenosis.start_index = end_v.index;
			stenosis.end_index = start_v.index;
		}
		else{
			stenosis.start_index = start_v.index;
			stenosis.end_index = start_v.index+1;
		}
		
		// Each end snaps to the first junction fewer than SNAP_LENGTH points away: an end at 42
		// with a junction at 45 becomes 45.
		for(int i=0;i<connect_points_count;i++){
			int connect_point = connect_points[i];
			if(-SNAP_LENGTH<connect_point-stenosis.end_index && 
					connect_point-stenosis.end_index<SNAP_LENGTH){
				stenosis.end_index = connect_point;
				break;
			}
		}
		for(int i=0;i<connect_points_count;i++){
			int connect_point = connect_points[i]; 
			if(-SNAP_LENGTH<connect_point-stenosis.start_index && 
					connect_point-stenosis.start_index<SNAP_LENGTH){
				stenosis.start_index = connect_point;
				break;
			}
		}
		
		drawPanel.repaint_all();
		
	}

	static void finish_drawing_stenosis(DrawPanel drawPanel, Vertex2D v){
		if(target_vessel==null)
			return;
		end_v = target_vessel.find_closest_VertexOnStroke(v);
		// A press and release on the same spot adds no stenosis, so the temporary one is removed
		// from its vessel.
		if(Vertex2D.same_position(start_v.v, end_v.v))
			stenosis.delete();
		else{
			split_stenosis();
			Point p = drawPanel.getLocationOnScreen();
			// The annotation popup is placed at the cursor in screen coordinates by adding the
			// panel's screen origin.
			AnnotatePanel.Annotate(drawPanel, stenosis, (int)v.x+p.x, (int)v.y+p.y);
			
		}

		target_vessel = null;
		stenosis = null;
	}
	
	static void paint_new_stenosis(Graphics g){
		if(stenosis==null)
			return;
		stenosis.paint_outside(g);
		stenosis.paint_outside(g);
		// The white inner stroke is painted after the black outline so it shows on top.
		stenosis.paint_inside(g);
	}
	
	static void edit_drawing_stenosis(DrawPanel drawPanel, Vertex2D v, Stenosis target_stenosis,
			boolean near_start_point){
		target_vessel = drawPanel.find_closest_vessel(v);
		if(target_vessel==null)
			return;
		// stenosis must be set before merging, because get_merged_vessel moves the static stenosis
		// onto the merged vessel and replaces it.
		stenosis = target_stenosis;
		target_vessel = Stenosis.get_merged_vessel(target_vessel);
		end_v = target_vessel.find_closest_VertexOnStroke(v);
		
		// The end far from the cursor becomes the fixed anchor in start_v, and end_v takes the
		// grabbed end, so drawing_stenosis then moves only the grabbed end.
		if(near_start_point){
			System.out.println("around start point");
			start_v = new VertexOnStroke(target_vessel.getPoint(stenosis.end_index), target_vessel, stenosis.end_index);
			end_v.index = stenosis.start_index;
		}
		else{
			System.out.println("around end point");
			start_v = new VertexOnStroke(target_vessel.getPoint(stenosis.start_index), target_vessel, stenosis.start_index);
			end_v.index = stenosis.end_index;
		}
		
	}
	
	static int init_point_for_dragging=-1;
	static int init_start_point=-1;
	static int init_end_point=-1;
	static int stenosis_real_end_index;
	static int stenosis_real_start_index;
	static Vessel root_vessel;
	
	static void start_dragging_stenosis(DrawPanel drawPanel, Vertex2D v, Stenosis target_stenosis){
		target_vessel = drawPanel.find_closest_vessel(v);
		if(target_vessel==null)
			return;
		stenosis = target_stenosis;
		stenosis_real_end_index = stenosis.end_index;
		stenosis_real_start_index = stenosis.start_index;
		
		target_vessel = Stenosis.get_merged_vessel(target_vessel);
		
		// The grab point; dragging_stenosis replaces it on each move so slides are measured from
		// the last move.
		start_v = target_vessel.find_closest_VertexOnStroke(v);
		
	}
	
	static void dragging_stenosis(DrawPanel drawPanel, Vertex2D v){
		if(target_vessel==null)
			return;
		end_v = target_vessel.find_closest_VertexOnStroke(v);
		// Incremental shift: going from index 30 to 33 slides the span by 3, then start_v becomes
		// 33.
		int move_index = end_v.index - start_v.index;
		start_v=end_v;
		slide_stenosis(stenosis,move_index);
		
		// Junctions are tried in order, and for each one the end is checked before the start; the
		// first one within range wins, and the whole span slides to meet it.
		for(int i=0;i<connect_points_count;i++){
			int connect_point = connect_points[i]; 
			move_index = connect_point-stenosis.end_index;
			if(-SNAP_LENGTH<move_index && move_index<SNAP_LENGTH){
				slide_stenosis(stenosis,move_index);
				break;
			}
			move_index = connect_point-stenosis.start_index;
			if(-SNAP_LENGTH<move_index && move_index<SNAP_LENGTH){
				slide_stenosis(stenosis,move_index);
				break;
			}
		}
		
		drawPanel.repaint_all();
	}

	static void finish_dragging_stenosis(DrawPanel drawPanel, Vertex2D v){
		if(target_vessel==null)
			return;
		split_stenosis();
		target_vessel = null;
		stenosis = null;
	}
	
	static void slide_stenosis(Stenosis target, int _slide){
		// Clamps the shift to keep the span on the vessel: with 100 points, start 5 and end 20, a
		// slide of -8 becomes -5, giving 0 to 15.
		_slide = Math.max(-target.start_index, Math.min(_slide, target.vessel.points.size()-1-target.end_index)); // stay on the vessel
		target.start_index += _slide;
		target.end_index += _slide;
		for(int i=0;i<target.brothers.size();i++){
			Stenosis brother = (Stenosis) target.brothers.get(i);
			brother.start_index += _slide;
			brother.end_index += _slide;
		}
		
	}
	
	static Stenosis pick_stenosis(Vertex2D v, ArrayList vessels){
		Stenosis picked_stenosis=null;
		// Only stenoses closer than 10 can be picked, and the nearest one wins.
		double min=10;
		for(int i=0; i<vessels.size();i++){
			Vessel vessel = (Vessel) vessels.get(i);
			for(int j=0; j<vessel.stenoses.size();j++){
				Stenosis stenosis = (Stenosis) vessel.stenoses.get(j);
				double d = stenosis.distance(v);
				if(d<min){
					picked_stenosis = stenosis;
					min = d;
				}	
			}
			
		}
		return picked_stenosis;
		
	}
	
	public double distance(Vertex2D p){
		// Stays -1 when start_index equals end_index, since no edge is measured.
		double min = -1; 
		for(int i=start_index; i<end_index; i++){
			double d = vessel.getEdge(i).distance(p);
			if(min==-1 || min>d)
				min=d;
		}
		return min;
	}

	static int connect_points_count = 0;

	// Joins the chain of vessels starting at the root into one vessel, recording
	// the junction indices and moving the current stenosis onto the merged vessel.
	static Vessel get_merged_vessel(Vessel vessel){
		// The chain always starts at the root, so the same vessel is merged whichever of its
		// vessels was clicked.
		root_vessel = vessel.get_root();
		Vessel merged_vessel = new Vessel();
		connect_points = new int[10];
		connect_points_count = 0;
		Vessel current_vessel = root_vessel;
		
		while(true){
			// Offset of this vessel's first point in the merged list, used to convert piece
			// indices to merged indices.
			current_vessel.merged_index = merged_vessel.points.size();
			merged_vessel.points.addAll(current_vessel.points);
			Vessel next_vessel = current_vessel.successor;
			if(next_vessel==null){
				int start_index = Integer.MAX_VALUE;
				int end_index = -1;
				
				if(stenosis!=null){
					// The merged span runs from the lowest to the highest brother index, each
					// shifted by its vessel's merged_index.
					for(int j=0;j<stenosis.brothers.size();j++){
						Stenosis brother = (Stenosis) stenosis.brothers.get(j);
						if(start_index>brother.start_index+brother.vessel.merged_index)
							start_index = brother.start_index+brother.vessel.merged_index;
						if(end_index<brother.end_index+brother.vessel.merged_index)
							end_index = brother.end_index+brother.vessel.merged_index;
					}
					Stenosis new_stenosis = new Stenosis(merged_vessel);
					new_stenosis.ratio = stenosis.ratio;
					new_stenosis.type = stenosis.type;
					new_stenosis.start_index = start_index;
					new_stenosis.end_index = end_index;
					new_stenosis.stenosis_id = stenosis.stenosis_id;
					
					// Removes the old pieces from their vessels so that, during editing, the
					// stenosis lives only on the merged vessel.
					stenosis.delete();
					stenosis = new_stenosis;
				}
				break;
			}
			else{
				// The last point of each vessel with a successor is dropped: a 10-point root
				// followed by an 8-point vessel gives 17 points, and the junction is at index 9.
				merged_vessel.points.remove(merged_vessel.points.size()-1);
				int index = merged_vessel.points.size();
				// The array doubles when full, so long chains never overflow it.
				if(connect_points_count==connect_points.length) connect_points = java.util.Arrays.copyOf(connect_points, connect_points_count*2);
				connect_points[connect_points_count] = index;
				connect_points_count++;
			}
			
			current_vessel = next_vessel;
		}
		return merged_vessel;
	}
	
	// Splits the stenosis on the merged vessel back into linked pieces, one per vessel.
	static void split_stenosis(){
		int start = stenosis.start_index;
		int end = stenosis.end_index;
		
		// Relies on root_vessel from the last get_merged_vessel call, and uses the same stride of
		// size minus one per vessel.
		Vessel current_vessel = root_vessel;
		int index=0;
		ArrayList brothers = new ArrayList();
		
		// Skips vessels that end at or before the start; a start exactly on a junction goes to the
		// later vessel.
		while(start>=index+current_vessel.points.size()-1){
			index+=current_vessel.points.size()-1;
			current_vessel = current_vessel.successor;
		}
		Stenosis child_stenosis = new Stenosis(current_vessel);
		child_stenosis.start_index = start-index;
		child_stenosis.ratio = stenosis.ratio;
		child_stenosis.stenosis_id = stenosis.stenosis_id;
		brothers.add(child_stenosis);
		// With vessels of 10 and 8 points, merged span 5 to 12 becomes root 5 to 9 plus successor
		// 0 to 3.
		while(end>index+current_vessel.points.size()-1){
			child_stenosis.end_index = current_vessel.points.size()-1;
			index+=current_vessel.points.size()-1;
			current_vessel = current_vessel.successor;
			child_stenosis.successor = true;
			child_stenosis = new Stenosis(current_vessel);
			child_stenosis.start_index = 0;
			child_stenosis.ratio = stenosis.ratio;
			child_stenosis.stenosis_id = stenosis.stenosis_id;
			brothers.add(child_stenosis);
			child_stenosis.predesessor = true;
						
		}
		child_stenosis.end_index = end-index;
		for(int i=0; i<brothers.size();i++){
			child_stenosis = (Stenosis) brothers.get(i);
			child_stenosis.brothers = brothers;
		}
		// set_type on the last piece reaches every piece through the shared brothers list.
		child_stenosis.set_type(stenosis.type);

		

		// The static stenosis ends as the last piece, which is what the annotation panel then
		// edits.
		stenosis = child_stenosis;
		
	}
	
	static Stenosis set_stenosis(Vessel vessel, int start_index, int end_index){
		Stenosis stenosis = new Stenosis(vessel);
		stenosis.start_index = start_index;
		stenosis.end_index = end_index;
		return stenosis;
	}
	
	static boolean edge_of_stenosis(Stenosis target_stenosis,  Vertex2D v){
		boolean return_val=false;
		if(near_start_point(target_stenosis,v)||near_end_point(target_stenosis,v))
			return_val=true;
		return return_val;
	}
	
	static boolean near_start_point(Stenosis target_stenosis,  Vertex2D v){
		boolean return_val=false;
		int distance=5;
		VertexOnStroke closest_v = target_vessel.find_closest_VertexOnStroke(v);
		// Near means fewer than 5 points away, with indices from the static target_vessel's
		// closest vertex.
		if(closest_v.index-target_stenosis.start_index < distance 
				&& closest_v.index-target_stenosis.start_index > -distance)
			return_val=true;
		return return_val;
	}
	
	static boolean near_end_point(Stenosis target_stenosis,  Vertex2D v){
		boolean return_val=false;
		int distance=5;
		VertexOnStroke closest_v = target_vessel.find_closest_VertexOnStroke(v);
		if(closest_v.index-target_stenosis.end_index < distance 
				&& closest_v.index-target_stenosis.end_index > -distance)
			return_val=true;
		return return_val;
	}

	

	void delete(){
		// The contains check stops recursion: each piece removes itself before deleting its
		// brothers, so every piece is deleted once.
		if(!vessel.stenoses.contains(this))
			return;
		vessel.stenoses.remove(this);
		for(int i=0; i<brothers.size();i++){
			Stenosis stenosis = (Stenosis) brothers.get(i);
			if(stenosis!=this)
				stenosis.delete();
		}
	}

	
	
	
	
	
}
