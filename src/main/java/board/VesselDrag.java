package board;

import java.util.ArrayList;

/**
 * All state is static, so only one drag exists at a time. Links stay as they were until
 * finish_dragging recomputes them.
 */
public class VesselDrag{

	static Vessel drag_vessel;
	static ArrayList snap_targets = new ArrayList();

	static Vertex2D mouse_v_original;
	static Vertex2D first_v_original;
	
	//
	// pick a vessel
	//
	public static void start_dragging(DrawPanel panel, Vertex2D v){
		Vessel vessel = panel.pick_vessel(v);
		if(vessel == null){
			drag_vessel = null;
		}else{
			// Dragging starts from the root, so the whole chain moves. Moved vessels are excluded
			// from snap targets so the chain cannot snap onto itself.
			drag_vessel = vessel.get_root();
			
			mouse_v_original = new Vertex2D(v);
			first_v_original = new Vertex2D(drag_vessel.firstPoint());
			
			// collect snap targets
			ArrayList descendants = drag_vessel.collect_descendants();
			snap_targets = Util.subtractArrayList(panel.record.getVessels(),descendants);
		}
	}
	
	//
	//drag a vessel
	//
	public static void dragging(DrawPanel panel,Vertex2D v){
		if(drag_vessel != null){
			// compute first vertex's target position
			Vertex2D first_v_target = Vertex2D.translate(first_v_original,new Vector2D(mouse_v_original,v));
			// find target position to snap
			VertexOnStroke snap_target = find_snap_target(first_v_target);
			// set first_v_target to snap_target's position if any
			if(snap_target != null){
				first_v_target = snap_target.v;
			}
			// drag vessels with descendants ragardless of existence of snap_target
			Vertex2D first_v_current = drag_vessel.firstPoint();
			// Moves by the remaining difference from the current position. Repeated events with
			// the same mouse position therefore move nothing.
			Vector2D vec = new Vector2D(first_v_current,first_v_target);
			drag_vessel.move_relative_with_descendants(vec);
		}
		panel.repaint_all();
	}

	/*--------------------------------
	  internal methods
	  --------------------------------*/
	static double SNAP_DISTANCE = 30;
	/**
	 * Returns the nearest vertex strictly within SNAP_DISTANCE, or null when none is that close.
	 */
	static VertexOnStroke find_snap_target(Vertex2D v){
		double min = SNAP_DISTANCE;
		VertexOnStroke closest = null;
		for(int i=0;i<snap_targets.size();i++){
			Vessel vessel = (Vessel)snap_targets.get(i);
			VertexOnStroke vs = vessel.find_closest_VertexOnStroke(v);
			if(vs.distance < min){ // accept the least distance
				closest  = vs;
				min = vs.distance;
			}
		}
		return closest;
	}
	

	//
	// finish dragging
	//
	public static void finish_dragging(DrawPanel panel){
		// update connectivity
		Vessel.update_connectivity(panel.record.getVessels());
	}

}
