package board;

import java.awt.Graphics;
import java.io.Serializable;
import java.util.ArrayList;

// 
// ベッセル:線分を link した血管データ
// リンクは directed
// リンクには predecessor/successor が存在
//   predecessor:前向き
//   successor:後ろ向き
//   0->(node)->1
//   predecessor(1)=0
//   successor(0)=1
// 分枝についても定義する
//   parent(b)=a if b is the branch of a
// 
//
public class Vessel extends Stroke implements Serializable{
	int id; // ID : biforcation detection に利用
	Vessel(){}

	boolean bypass = false;
	boolean isBypass(){return this instanceof Bypass;};
	boolean absent = false;

	// vessel の接続関係；predecessor, successor, parent, branches
	Vessel predecessor; // 前に連結した vessel：RCA#3;predecessor = RCA#2
	Vessel successor; // 後ろに連結した vessel
	//
	Vessel parent;    // この vessel が分岐する親 vessel：PDA shouldered-up to RCA;parent=RCA
	int parent_index;  // parent 上で PDA が接続される vertex
						// RCA#3 とか PDA の起点 が乗る parent の点
	//
	ArrayList branches = new ArrayList(); // PDA,RVG,...
	ArrayList stenoses = new ArrayList(); // この vessel 上の stenoses
	ArrayList stents = new ArrayList();

	int merged_index = 0;

	double[] original_radius;
	int width = NORMAL; //default (VesselProperty)
	
	static final int LARGE = 15;
	static final int NORMAL = 10;
	static final int SMALL = 5;
	static final int ZERO = 0;

	static Stenosis stenosis;
	//
	// create vessel by the given stroke
	//
	Vessel(Stroke stroke){ // 生成
		points    = stroke.points;
		id        = stroke.index;
		name      = stroke.name;
		original_radius = new double[points.size()];
	}
	//
	// append a stroke in this vessel.
	//
	Vessel appendVessel(Stroke stroke){ // 連結
		points.addAll(stroke.points);
		return this;
	}

	public void paint_outside(Graphics g){};
	public void paint_inside(Graphics g){};
	
	//
	// update connectivity for all vessels.
	//
	static void update_connectivity(ArrayList vessels){
		for(int i=0;i<vessels.size();i++){
			// clear connect
			Vessel vessel = (Vessel)vessels.get(i);
			vessel.clear_connectivity();
		}
		for(int i=0;i<vessels.size();i++){
			// obtain connect
			Vessel vessel = (Vessel)vessels.get(i);
			vessel.set_connectivity(vessels);
		}
	}

	//
	// clear current vessel's connectivity
	//
	void clear_connectivity(){
		predecessor = null; successor  = null;
		parent      = null; 
		branches    = new ArrayList();
	}
	
	
	//
	// update connectivity for the given vessel.
	//
	void set_connectivity(ArrayList vessels){
		// search for the predecerssor of this vessel
		for(int i=0;i<vessels.size();i++){
			Vessel vessel = (Vessel)vessels.get(i);
			// A vessel takes only the first free end within 10, so a second vessel at the same end
			// falls back to the branch search.
			if((vessel != this) && is_connected(firstPoint(),vessel.lastPoint()) && vessel.successor == null){
				predecessor = vessel;
				vessel.successor = this;
				// Snaps this vessel's first point onto the predecessor's last point, so the later
				// merge can skip the duplicate point.
				firstPoint().warp(vessel.lastPoint());
				return;
			}
		}
		// 分岐点検出
		for(int i=0;i<vessels.size();i++){
			Vessel vessel = (Vessel)vessels.get(i);
			if(vessel != this){
				VertexOnStroke v = vessel.find_closest_VertexOnStroke(firstPoint());
				// Branch search uses the nearest vertex anywhere on the other vessel, with a
				// looser limit (20) than the end-to-end limit (10).
				if(v.distance < 20){
					parent = vessel; // 分岐点からシェイルドアップ
					parent_index = v.index;
					parent.branches.add(this);
					firstPoint().warp(v.v); // 分岐点に warp
					return;
				}
			}
		}
	}
	
	//
	// judge if two vertices are connected
	//
	static boolean is_connected(Vertex2D v0,Vertex2D v1){
		if(Vertex2D.distance(v0,v1) < 10) return true;
		return false;
	}

	//
	// convert strokes to vessels (the first stroke is skipped)
	//
	static ArrayList convert_strokes_to_arteries(ArrayList strokes){
		ArrayList vessels = new ArrayList();
		// Walks backwards and stops at index 1, so stroke 0 is never converted and the list is
		// reversed. That order decides which predecessor wins in set_connectivity.
		for(int i=strokes.size()-1;1 <= i;i--){
			Stroke stroke = (Stroke)strokes.get(i);
			Artery  vessel = new Artery(stroke);
			vessels.add(vessel);
		}
		update_connectivity(vessels);
		adjust_vessel_radius(vessels);
		return vessels;
	}

	//
	// convert strokes to vessels (static method)
	//
	static ArrayList convert_strokes_to_vessels(ArrayList strokes){
		ArrayList vessels = new ArrayList();
		for(int i=strokes.size()-1;0 <= i;i--){
			Stroke stroke = (Stroke)strokes.get(i);
			if(stroke.type==Stroke.VESSEL){
				Vessel vessel = new Vessel(stroke);
				vessels.add(vessel);
			}
		}
		update_connectivity(vessels);
		adjust_vessel_radius(vessels);
		return vessels;
	}

	//
	// adjust vessel radii for all vessels
	//
	static void adjust_vessel_radius(ArrayList vessels){
		
		for(int i=0;i<vessels.size();i++){
			Vessel vessel = (Vessel)vessels.get(i);
			// 末端 tapering
			if(vessel.successor == null){
				set_tapered_radius(vessel,vessel.width);
			}else{
				// 末端以外は一定
				set_constant_radius(vessel,vessel.width);
			}
			String vessel_name = vessel.name;
			// LITA, RITA, GEA は一定
			if("LITA".equals(vessel_name) || "RITA".equals(vessel_name) || "GEA".equals(vessel_name)){
				set_constant_radius(vessel,vessel.width);
			}
		}
	}

	//
	// set vessel width / absent
	//
	void set_width(String label){
		if     (label=="large") { width = Vessel.LARGE; }
		else if(label=="normal"){ width = Vessel.NORMAL;}
		else if(label=="small") { width = Vessel.SMALL; }
		else if(label=="absent"){ absent = absent ? false : true; width = Vessel.ZERO;}
		
		// These names change only this vessel. Others pass the width along the whole
		// predecessor/successor chain.
		if("GEA".equals(name) || "LITA".equals(name) || "RITA".equals(name)){
			set_constant_radius(this,width);
		}else{
			set_width(this, width);
		}
		
		// redraw vessel
		DrawPanel panel = DrawPanel.getInstance();
		// Radii are then rebuilt from width for all arteries, which overrides what was just set.
		ArrayList vessels = panel.record.getArteries();
		adjust_vessel_radius(vessels);
	}

	//
	// set vessel width / absent
	//
	void set_width(Vessel vessel, int size){
		// Follows predecessor/successor links in both directions but never enters branches.
		vessel.width = size;
		Vessel descendant = vessel.successor;
		while(descendant != null){
			descendant.width = size; // set successor's width
			descendant = descendant.successor;
		}
		Vessel ancestor = vessel.predecessor;		
		while(ancestor != null){
			ancestor.width = size; // set predecessor's width
			ancestor = ancestor.predecessor;
 		}
	}

	//
	// set tapered radius
	//
	static void set_tapered_radius(Vessel vessel, double radius){
		int n = vessel.points.size();
		for(int i=0;i<n;i++){
			// Radius falls from the full width toward 1 along i. Example n=10, radius=10: i=0
			// gives 10, i=5 gives 7.75, i=9 gives 2.71.
			double t = 1-1.0*i*i/(n*n);
			vessel.original_radius[i] = 1+(radius-1)*t;
		}
	}

	//
	// set const radius
	//
	static void set_constant_radius(Vessel vessel, double radius){
		int n = vessel.points.size();
		for(int i=0;i<n;i++){
			vessel.original_radius[i] = radius;
		}
	}

	//
	// set original radius v.original_radius[i] to v.radius for i-th vertex
	//
	double BypassRadius = 6.0; // Bypass の描画幅
	/**
	 * Bypass instances always draw at BypassRadius, ignoring original_radius.
	 */
	void set_original_radius(){
		int n = points.size();
		for(int i=0;i<n;i++){
			Vertex2D v = getPoint(i);
			if(isBypass()){
			 	v.radius = BypassRadius;
			}else{
				v.radius = original_radius[i];
			}
		}
	}
    //    
	// set rendering radius for all vessels depending on the CP ratio
	//
	static void compute_rendering_radius(ArrayList vessels){
		// set original radius to avoid multiple update
		for(int i=0;i<vessels.size();i++){
			Vessel vessel = (Vessel)vessels.get(i);
			vessel.set_original_radius();
		}
		// close vessel by stenosis ratio
		for(int i=0;i<vessels.size();i++){
			Vessel vessel = (Vessel)vessels.get(i);
			for(int j=0;j<vessel.stenoses.size();j++){
				Stenosis stenosis = (Stenosis)vessel.stenoses.get(j);
				if(100 <= stenosis.ratio){
					close_descendent_vessels(vessel,stenosis.start_index);
				}
			}
		}
		// open bypass if exists
		ArrayList  bypasses = DrawPanel.getInstance().record.getBypasses();
		for(int j = 0; j<bypasses.size(); j++){
			Bypass bypass = (Bypass)bypasses.get(j);
			for(int i=0;i<vessels.size();i++){
				Vessel vessel = (Vessel)vessels.get(i);
				if(bypass.is_bypassLastPointOnVessel(vessel)){	
					int index     = bypass.bypassLastPointOnVessel(vessel);
					open_descendent_vessels(vessel,index);
				}
			}
		}
	}
	
	//
	// close all descendent vessels of vessel[start_index]
	//
	static void close_descendent_vessels(Vessel vessel,int start_index){
		
		// case:close this vessel
		for(int i=start_index;i<vessel.points.size();i++){
			vessel.getPoint(i).radius = 0;
		}
		// case:close successor vessels
		if(vessel.successor != null){
			close_descendent_vessels(vessel.successor,0);
		}
		// case:close branch vessels
		for(int i=0;i<vessel.branches.size();i++){
			Vessel branch = (Vessel)vessel.branches.get(i);
			if(start_index <= branch.parent_index){
				close_descendent_vessels(branch,0);
			}
		}
	}
	
	//
	// open all descendent vessels of vessel[start_index]
	// branch on 100% stenosis would not be opened.
	//
	static void open_descendent_vessels(Vessel vessel,int start_index){
						
		// Restores stored radii up to the first total occlusion. It continues into the successor
		// only when no occlusion was found (end_index equals size). It reopens branches attached
		// between start_index and end_index inclusive.
		int end_index = find_first_100_stenosis_after_start_index(vessel,start_index);
		
		// open this vessel up to the first 100% stenosis
		for(int i=start_index;i<end_index;i++){
			Vertex2D v = vessel.getPoint(i);
			v.radius   = vessel.original_radius[i]; // set stored original radius
		}
		
		// open successor vessels if no 100% stenosis remains
		if(vessel.successor != null){
			if(end_index == vessel.points.size()){
				open_descendent_vessels(vessel.successor,0);
			}
		}

		// open branch vessels before the 100% stenosis
		for(int i=0;i<vessel.branches.size();i++){
			Vessel branch = (Vessel)vessel.branches.get(i);
			if( start_index <=branch.parent_index &&
				branch.parent_index <= end_index     ){
				open_descendent_vessels(branch,0);
			}
		}
	}

	//
	// find first 100% ratio stenosis after the start_index
	//
	static int find_first_100_stenosis_after_start_index(Vessel vessel, int start_index){
		// Returns points.size() when no 100% stenosis ends after start_index, and start_index when
		// one already covers it. Example with stenoses [3,6] and [8,9]: start 5 gives 5, start 7
		// gives 8.
		int min = vessel.points.size();
		for(int i=0;i<vessel.stenoses.size();i++){
			Stenosis stenosis = (Stenosis)vessel.stenoses.get(i);
			if(stenosis.ratio == 100 && stenosis.end_index > start_index){	
				if(stenosis.start_index <= start_index){
					if(start_index < min){
						min = start_index; // set first start_index of 100% stenosis
					}
				}else if(stenosis.start_index < min){
					min = stenosis.start_index; // set first start_index of 100% stenosis
				}
			}
		}
		return min;
	}

	//
	// get root vessel of this
	//
	Vessel get_root(){
		if(predecessor == null) return this;
		return predecessor.get_root();
	}

	//
	// collect descendant branches of this
	//
	ArrayList collect_descendants(){
		// Depth-first order: this vessel, then the successor chain, then branches, recursively.
		ArrayList descendants = new ArrayList();

		// collect itself
		descendants.add(this);
		
		// collect successor branches
		if(successor != null){
			descendants = Util.appendArrayList(descendants,successor.collect_descendants());
		}
		
		// collect branches of this vessel
		for(int i=0;i<branches.size();i++){
			Vessel branch = (Vessel)branches.get(i);
			descendants = Util.appendArrayList(descendants,branch.collect_descendants());
		}
		return descendants;
	}
	
	
	//
	// move relative including descendants by vec
	//
	void move_relative_with_descendants(Vector2D vec){
		// move points of this vessel
		for(int i=0;i<points.size();i++){
			Vertex2D v1 = getPoint(i);
			v1.move_relative(vec);
		}
		// move successor vessels
		if(successor != null){
			successor.move_relative_with_descendants(vec);
		}
		// move branche vessels
		for(int i=0;i<branches.size();i++){
			Vessel branch = (Vessel)branches.get(i);
			branch.move_relative_with_descendants(vec);
		}
	}
	
	//
	// make merged vessel by copy
	// recursively merge successors of this vessel
	//
	Vessel make_merged_vessel(Vessel merged_vessel, int n){
		// Each vessel's last point is left out because its successor's first point was warped onto
		// it. This also replaces this vessel's own last point with the successor's first point.
		// Only the final vessel contributes its last point.
		for(int i=0;i<points.size()-1;i++){
			merged_vessel.addPoint(getPoint(i));
		}
		if(successor != null){
			removePointAt(points.size()-1);
			addPoint(successor.firstPoint());
			successor.make_merged_vessel(merged_vessel, n+1);
		}else{
			merged_vessel.addPoint(lastPoint());
		}
		return merged_vessel;
	}
	
	//
	// delete this vessel
	//
	void delete(){
		DrawPanel panel = DrawPanel.getInstance();
		panel.record.remove(this);
		// Rebuilds the links of all remaining vessels from scratch, so none still point to the
		// removed vessel.
		update_connectivity(panel.record.getVessels());
	}
}
