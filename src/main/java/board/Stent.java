/*
 * Lets the user draw, resize and drag stents, each covering a range of point indices along a
 * vessel stroke, using static state shared across mouse events. On a press, classification chooses
 * between drawing a new stent, moving one end of an existing stent, or dragging a whole stent. The
 * matching drawing or dragging method then runs on each drag event, and the finish method commits
 * the result. Before editing, get_merged_vessel joins the root vessel and its successor chain into
 * one temporary vessel and records where they join. split_stent later cuts the merged range back
 * into one stent per vessel, linked as brothers.
 */
package board;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.io.Serializable;
import java.util.ArrayList;

public class Stent extends Visual implements Serializable {
	
	Vessel vessel;  // refer to the vessel 
	int start_index; 
	int end_index; 
	int type;
	int vessel_id; 
	int stent_id; 
	
	/**
	 * Registering in the vessel's stents list makes every new Stent immediately visible to
	 * pick_stent and to painting.
	 */
	Stent(Vessel _vessel){
		vessel = _vessel; 
		vessel.stents.add(this); 
		vessel_id=vessel.id; 
	}
	
	// Paint  
	static Image texture; 
	void paint(Graphics g){
		ArrayList points = new ArrayList(); 
		// Both ends are inclusive, so a stent spanning one segment yields two points.
		for(int i=start_index; i<=end_index; i++) points.add(vessel.getPoint(i)); 
		
		// draw texture 
		Graphics2.clip_wide_stroke(g, points, 0.0, false, false);
		// The texture is drawn at 0,0 over the whole panel, so it must match the panel size; it is
		// rebuilt whenever the panel is resized, and the clip limits it to the stent's stroke.
		if(texture==null || texture.getWidth(null)!=Main.drawPanel.getWidth() || texture.getHeight(null)!=Main.drawPanel.getHeight())create_mesh_texture();
		g.drawImage(texture, 0, 0, null); 
		// Clears the clip so later painting is not confined to this stent.
		g.setClip(null); 
	}
	static void create_mesh_texture(){
		texture = Main.drawPanel.createImage(Main.drawPanel.getWidth(), Main.drawPanel.getHeight());
		Graphics g = texture.getGraphics(); 
		g.setColor(Color.black); 
		int width=Main.drawPanel.getWidth(); 
		int height=Main.drawPanel.getHeight(); 
		// The lines run 10 pixels apart. This loop goes up to width+height so that lines starting
		// past the right edge still cross the lower part of the panel; the next loop starts at
		// -height for the same reason on the left.
		for(int i=0; i<width+height; i+=10)g.drawLine(i,0,i-height,height);
		for(int i=-height; i<width; i+=10)g.drawLine(i,0,i+height,height);
		g.dispose(); 
	}
	

	
	/**
	 * Linking stent are handled here 
	 */
	 
	ArrayList brothers = new ArrayList(); 
	/**
	 * Set by split_stent when this piece continues from the previous vessel (predesessor) or onto
	 * the next vessel (successor).
	 */
	boolean predesessor=false; 
	boolean successor=false;
	/**
	 * Only the closest vessel is searched. With no stent within distance 10, a new stent is drawn.
	 * A press within 4 indices of either end edits that end. Any other press drags the stent.
	 */
	static void classification(DrawPanel drawPanel, Vertex2D v){
		target_vessel = drawPanel.find_closest_vessel(v); 
		if(target_vessel==null)return; 
		
		ArrayList target_vessel_copy = new ArrayList(); 
		target_vessel_copy.add(target_vessel); 
		
		// check around the stents  
		 Stent target_stent = pick_stent(v, target_vessel_copy); 
		
		System.out.println("target_stent:"+target_stent);	
		if(target_stent==null){
		 		drawPanel.operation_status = DrawPanel.DRAWING_STENT;
		 		start_drawing_stent(drawPanel, v); 
		}else if( edge_of_stent(target_stent, v) ){
				drawPanel.operation_status = DrawPanel.DRAWING_STENT;
				boolean assign_start_point =  near_start_point(target_stent,v);
				edit_drawing_stent(drawPanel, v, target_stent, assign_start_point); 
		}else{
				drawPanel.operation_status = DrawPanel.DRAGGING_STENT;
				start_dragging_stent(drawPanel,v,target_stent);
		}
		
	}
	
	static void start_drawing_stent(DrawPanel drawPanel, Vertex2D v){
		target_vessel = drawPanel.find_closest_vessel(v); 
		if(target_vessel==null)return; 
		// stent is null here after a previous finish, so merging only builds the shape and the
		// junction indices; no existing stent is converted.
		target_vessel = get_merged_vessel(target_vessel); 
			start_v = target_vessel.find_closest_VertexOnStroke(v); 
			stent = new Stent(target_vessel); 
			stent.start_index=start_v.index; 
			// The initial range is one segment, so paint always has at least two points.
			stent.end_index=start_v.index+1; 
	}
	static void drawing_stent(DrawPanel drawPanel, Vertex2D v){
		if(target_vessel==null)return; 
		end_v = target_vessel.find_closest_VertexOnStroke(v); 
		{			
			// Orders the two indices so start_index never exceeds end_index, whichever way the
			// pointer moves.
			if(end_v.index>start_v.index){ 
				stent.start_index=start_v.index; 
				stent.end_index=end_v.index; 
			}
			else if(end_v.index<start_v.index){ 
				stent.start_index=end_v.index; 
				stent.end_index=start_v.index; 
			}
			else {
				stent.start_index=start_v.index; 
				stent.end_index=start_v.index+1; 
			}
			int snap; // value for snapping 
			// An end less than SNAP_LENGTH indices from a junction jumps onto it, and the first
			// matching junction wins. For example, junction 40 and end 43 give a difference of -3,
			// so end_index becomes 40.
			for(int i=0; i<connect_points_count; i++){
				snap=connect_points[i]; 
				if(-SNAP_LENGTH<snap-stent.end_index && snap-stent.end_index<SNAP_LENGTH ){
					stent.end_index=snap; 
					break; 
				}
			}
			
			for(int i=0; i<connect_points_count; i++){
				snap=connect_points[i]; 
				if(-SNAP_LENGTH<snap-stent.start_index && snap-stent.start_index<SNAP_LENGTH ){
					stent.start_index=snap; 
					break; 
				}
			}
		}
		drawPanel.repaint_all(); 
	}
	static void finish_drawing_stent(DrawPanel drawPanel, Vertex2D v){
		if(target_vessel==null)return; 
		end_v = target_vessel.find_closest_VertexOnStroke(v); 
		// Compares the positions of the press and release points. A stent of zero length is
		// removed; otherwise it is split back onto the real vessels.
		if(Vertex2D.same_position(start_v.v, end_v.v)){ // if there is no length, flush the stent away 
			stent.delete(); 
		}
		else split_stent(); 
		// With target_vessel cleared, further drag and finish calls return at once until the next
		// press.
		target_vessel = null; 
		stent = null; 
	}
	static void paint_new_stent(Graphics g){
		if(stent==null)return; 
		stent.paint(g); 
	}
	
	///// treatment of the current stent 
	
	static void edit_drawing_stent(DrawPanel drawPanel, Vertex2D v, Stent target_stent, boolean assign_start_point){
		target_vessel = drawPanel.find_closest_vessel(v); 
		if(target_vessel==null)return; 
		// stent must be set before get_merged_vessel so its brothers are replaced by one stent on
		// the merged vessel; start_v is then read from that stent's merged indices.
		stent = target_stent; 
		target_vessel = get_merged_vessel(target_vessel); 
		{
			end_v = target_vessel.find_closest_VertexOnStroke(v);
			if(assign_start_point){ 
				System.out.println("around start point");
				// Pressing near the start keeps the stent's end fixed as the anchor, so
				// drawing_stent moves only the start.
				start_v = new VertexOnStroke(target_vessel.getPoint(stent.end_index), target_vessel, stent.end_index); 
				end_v.index=stent.start_index; 
			}
			else{ 
				System.out.println("around end point");
				start_v = new VertexOnStroke(target_vessel.getPoint(stent.start_index), target_vessel, stent.start_index); 
				end_v.index=stent.end_index; 
			}
		}	
	}	
	static int init_point_for_dragging=-1;	
	static void start_dragging_stent(DrawPanel drawPanel, Vertex2D v, Stent target_stent){
		target_vessel = drawPanel.find_closest_vessel(v); 
		if(target_vessel==null)return; 
		stent = target_stent; 
		stent_real_end_index=stent.end_index; 
		stent_real_start_index=stent.start_index;; 
		target_vessel = get_merged_vessel(target_vessel); 
			{
			start_v = target_vessel.find_closest_VertexOnStroke(v); 
			}
	}
	static int init_start_point=-1; 
	static int init_end_point=-1; 
	static int stent_real_end_index; 
	static int stent_real_start_index; 
	static Vessel root_vessel; 
	static void dragging_stent(DrawPanel drawPanel, Vertex2D v){
		if(target_vessel==null)return; 
		end_v = target_vessel.find_closest_VertexOnStroke(v); 
		// start_v is advanced each event, so each move is incremental. For example, a previous
		// index of 20 and a current index of 23 slide the stent by 3.
		int move = end_v.index - start_v.index; 
		start_v=end_v; 
		slide_stent(stent, move); 
		// For each junction, the end is checked before the start; only the first snap within
		// SNAP_LENGTH is applied.
		for(int i=0; i<connect_points_count; i++){
			int point = connect_points[i]; 
			move=point-stent.end_index; 
			if(-SNAP_LENGTH<move && move<SNAP_LENGTH){
				slide_stent(stent, move); 
				break; 
			}
			move=point-stent.start_index; 
			if(-SNAP_LENGTH<move && move<SNAP_LENGTH){
				slide_stent(stent, move); 
				break; 
			}
		}
		drawPanel.repaint_all(); 
	}
	static void finish_dragging_stent(DrawPanel drawPanel, Vertex2D v){
		if(target_vessel==null)return; 
		split_stent(); 
		target_vessel = null; 
		stent = null; 
	}
	
	static void slide_stent(Stent target, int _slide){
		// Clamps the shift so the range stays within 0..points.size()-1. For example, start 2, end
		// 50, size 60 and a slide of -5 give max(-2, min(-5, 9)) = -2.
		_slide = Math.max(-target.start_index, Math.min(_slide, target.vessel.points.size()-1-target.end_index)); // stay on the vessel
		target.start_index+=_slide;
		target.end_index+=_slide;
		for(int i=0; i<target.brothers.size(); i++){
			Stent brother = (Stent)target.brothers.get(i); 
			brother.start_index+=_slide;
			brother.end_index+=_slide;
		}
	}

	static Vessel target_vessel; 
	static Stent stent; 
	static VertexOnStroke start_v; 
	static VertexOnStroke end_v; 
	static Record record; 

	// pick a stent from 'vessels' that seems close to 'v'
	static Stent pick_stent(Vertex2D v, ArrayList vessels){
		Stent picked_stent = null;
		// Stents 10 or more away are never picked, and a closer stent replaces an earlier one.
		double min = 10; 
		double d; 
		
		for(int i=0; i<vessels.size(); i++){
			Vessel vessel = (Vessel)vessels.get(i); 
			for(int j=0; j<vessel.stents.size(); j++){
				Stent stent = (Stent)vessel.stents.get(j); 
				d = stent.distance(v); // distance of a stent to v
				if(d<min){
					picked_stent=stent;
					min = d;
				}
			}
		}
		return picked_stent;
	}
	
	// distance from a point to a stent
	public double distance(Vertex2D p) {
		// The result stays -1 when start_index >= end_index, because the loop then runs zero
		// times.
		double min = -1; 
		double d; 
			for(int i=start_index; i<end_index; i++){
				d = vessel.getEdge(i).distance(p); 
				if(min==-1 || min>d)min=d; 
			}
		return min; 
	} 


	
	// ////////// merged vessel ///////
	
	static int[] connect_points; // calculated when get_merged_vessel() was executed  
	static final int SNAP_LENGTH=5; 
	static int connect_points_count = 0; 
	static Vessel get_merged_vessel(Vessel vessel){
		root_vessel = vessel.get_root(); 
		Vessel merged_vessel = new Vessel(); 
		connect_points = new int[10]; 
		connect_points_count = 0; 
		Vessel current_vessel = root_vessel;
		while(true){ // get merged shape 
		
			// Each vessel records its offset in the merged point list so that per-vessel indices
			// can be translated into merged indices.
			current_vessel.merged_index=merged_vessel.points.size();  // address point of current_vessel in merged_vessel 
			merged_vessel.points.addAll(current_vessel.points);
			Vessel next = current_vessel.successor; 
			if(next==null){
				int start_index=Integer.MAX_VALUE; 
				int end_index=-1; 
				if(stent!=null){
					// range covering all brothers on merged_vessel 
					for(int j=0; j<stent.brothers.size(); j++){
						Stent brother = (Stent)stent.brothers.get(j); 
						// If brothers is empty, the range stays MAX_VALUE to -1.
						if(start_index>brother.start_index+brother.vessel.merged_index) start_index=brother.start_index+brother.vessel.merged_index; 
						if(end_index<brother.end_index+brother.vessel.merged_index) end_index=brother.end_index+brother.vessel.merged_index; 
					}	
					// new stent on merged_vessel 
					Stent new_stent = new Stent(merged_vessel); 
					new_stent.start_index=start_index; 
					new_stent.end_index=end_index; 
					new_stent.stent_id=stent.stent_id; 
					// delete also removes every brother from its vessel, so only the merged stent
					// remains; it keeps the same stent_id.
					stent.delete(); // delete old stent  
					stent = new_stent; 
				}
				break;
			}
			else{
				// Drops the last point before appending the successor, so each shared junction
				// point appears once. For example, a root of 10 points plus a successor of 8 gives
				// 17 points, with the junction at index 9.
				merged_vessel.points.remove(merged_vessel.points.size()-1); 
				int index = merged_vessel.points.size(); 
				// The array starts at 10 and doubles when it is full.
				if(connect_points_count==connect_points.length) connect_points = java.util.Arrays.copyOf(connect_points, connect_points_count*2); 
				connect_points[connect_points_count]=index; 
				connect_points_count++; 
			}
			current_vessel = next; 
		}
		return merged_vessel; 
	}
	
	static void split_stent(){
		int start = stent.start_index; 
		int end = stent.end_index;
		Vessel current_vessel = root_vessel; 
		int total=0; 
		ArrayList brothers = new ArrayList(); 
		// Each vessel adds points.size()-1 because its junction point is shared with the next. The
		// >= sends a start lying exactly on a junction to the next vessel.
		while(start>=total+current_vessel.points.size()-1){
			total+=current_vessel.points.size()-1;
			current_vessel = current_vessel.successor; 
		}
		Stent child_stent; 
		child_stent = new Stent(current_vessel); 
			child_stent.start_index=start-total;
			child_stent.stent_id=stent.stent_id; 
			brothers.add(child_stent); 

		// For example, with a root of 10 points and a merged range of 5..12: the root piece covers
		// 5..9, total becomes 9, and the successor piece covers 0..3.
		while(end>total+current_vessel.points.size()-1){
			child_stent.end_index=current_vessel.points.size()-1;
			total+=current_vessel.points.size()-1;
			current_vessel = current_vessel.successor;  
			child_stent.successor=true; 
			child_stent = new Stent(current_vessel); 
				child_stent.start_index=0;
				child_stent.stent_id=stent.stent_id; 
				brothers.add(child_stent); 
			child_stent.predesessor=true; 
		
		}
		child_stent.end_index=end-total; 
		for(int i=0; i<brothers.size(); i++){
			child_stent = (Stent)brothers.get(i);
			child_stent.brothers = brothers; 
		}
		// stent is left pointing at the last piece; the finish methods clear it afterwards.
		stent = child_stent; 
	}
	
	static Stent set_stent(Vessel _vessel, int _start, int _end){
		Stent new_stent;
		new_stent = new Stent(_vessel); 
		new_stent.start_index=_start;
		new_stent.end_index=_end; 
		return new_stent;
	}
	
	//////// To make easier stent creating each ends  ////////
	
	// test a stent if the point v is close to its edge
	
	static boolean edge_of_stent(Stent target_stent, Vertex2D v){
		boolean return_val = false; 
		if(near_start_point(target_stent, v) || near_end_point(target_stent, v))
			return_val = true; 
			return return_val;
	}
	
	// test point v if it is close to the starting point of target_stent 
	
	static boolean near_start_point(Stent target_stent, Vertex2D v){
		boolean return_val = false; 
		int distance = 5; 
		VertexOnStroke closest_v = target_vessel.find_closest_VertexOnStroke(v); 
		// The check accepts indices strictly within 5 of the start, that is, differences from -4
		// to 4. It uses the static target_vessel that classification set.
		if( (closest_v.index-target_stent.start_index<distance) && ((closest_v.index-target_stent.start_index)>-distance) )
		return_val = true; 
		return return_val;
	}
	// test point v if it is close to the ending point of target_stent 
	static boolean near_end_point(Stent target_stent, Vertex2D v){
		boolean return_val = false; 
		int distance = 5; 
		VertexOnStroke closest_v = target_vessel.find_closest_VertexOnStroke(v); 
		if( (closest_v.index-target_stent.end_index<distance) && ((closest_v.index-target_stent.end_index)>-distance) )
		return_val = true; 
		return return_val;
	}
	
	// /// delete() ////
	
	void delete(){
		// Stops the mutual recursion. A deletes B, B calls A.delete, and that call returns at once
		// because A is already gone.
		if( vessel.stents.contains(this)==false ) return; 
		
		vessel.stents.remove(this); // delete in the vessel
		
		for(int i=0; i<brothers.size(); i++){
			Stent brother = (Stent)brothers.get(i); // delete in the brothers 
			if( brother!=this )brother.delete(); 
		}
	}	
}
