/*
 * A single Swing panel keeps the current drawing in a Record, paints it, and turns mouse gestures
 * into edits according to the selected tool. Toolbar buttons, radio buttons and background menu
 * labels all go through string dispatch (buttonPressed, click_background) that either runs a file
 * action or sets current_tool. MouseDispatcher picks an operation_status on press from
 * current_tool, and later drag and release events dispatch on that status to the
 * start/extend/finish methods here or to static helpers of the shape classes. The stroke field
 * holds the shape being drawn until it is finished, while pull, smoother, timer and travel_length
 * carry state from the press through the drags to the release of pull and smoothing gestures.
 * Every left-button release ends in save_for_undo, which keeps the last saved drawing in
 * ./temp1.dat and the one before a real change in ./temp.dat, which undo reloads.
 */
package board;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class DrawPanel extends JPanel implements ButtonsInterface {
	private JFileChooser chooser = new JFileChooser(); // ファイル選択用ダイアログ
    /**
     * Segment position of the vessel under the cursor, rewritten by mouseMoved and turned into
     * text by get_label for the popup line.
     */
    private int label = -1;
    //ポップアップ用座標
    int paint_vessel_id = -1;
    String paintVesselName;
    /**
     * Last pointer position, updated by every mouse event; the text tool places its annotation at
     * these coordinates on release.
     */
    int mouse_x, mouse_y;

    /**
     * Created eagerly when the class loads, so the constructor's disk reads and writes happen on
     * first use of DrawPanel.
     */
    private final static DrawPanel INSTANCE = new DrawPanel();
    public static DrawPanel getInstance(){ return INSTANCE; } 

    /**
     * The whole drawing; clear, load and undo replace it with a new object, so a reference kept
     * across those calls still points at the old drawing.
     */
    Record record;
    /**
     * Tool label to radio button map, filled by initializeButtons; click_background looks buttons
     * up here, so it needs initializeButtons to have run.
     */
    Hashtable name_to_cbox;
    /**
     * First stroke of default.dat, kept outside record and painted first on every paint as the
     * main stroke.
     */
    public Stroke rootArtery;
    
    /**
     * One dispatcher serves both listener kinds, so press, drag, release and click share its
     * right_button flag.
     */
    private DrawPanel(){
        MouseDispatcher mouseDispatcher = new MouseDispatcher();
        addMouseListener(mouseDispatcher);
        addMouseMotionListener(mouseDispatcher);

        init_record();
		// Both undo files start with the same default drawing, so an undo before any change
		// reloads that drawing.
		Serialization.save("./temp.dat", record); 
		Serialization.save("./temp1.dat", record);

  		setDoubleBuffered(true);
		setBackground(Color.white);
    }

	/**
	 * Builds a fresh drawing from default.dat: its strokes become arteries in a new Record and its
	 * first stroke becomes rootArtery, so the file needs at least one stroke. Locked vertices and
	 * the smoother are reset so no gesture state from the old drawing survives.
	 */
	private void init_record() {
		Record tmp_record = new Record();
		tmp_record.load("./default.dat");

		ArrayList vessels = Vessel.convert_strokes_to_arteries( tmp_record.getStrokes());
		rootArtery = (Stroke)tmp_record.getStrokes().get(0);
		
		record = new Record();
		record.addAll(vessels);
		Pull.clear_locked_vertices();
		smoother = null;

		repaint_all();
	}

	// ボタンとツール選択を追加する
    public void initializeButtons(Buttons buttons){
        buttons.addButton("quit");
        buttons.addButton("clear");
        buttons.addButton("save");
        buttons.addButton("load");
        buttons.addButton("undo");
		buttons.addButton("table");
		buttons.addButton("capture");
		buttons.addButton("export XML");

		// One group for every tool button, so selecting one deselects the others; the labels must
		// match the strings tested in buttonPressed and click_background.
		ButtonGroup cbg = new ButtonGroup();
		String [] toolnames = {"Pull","Move","狭窄","ステント","血管","バイパス","側副血行路","arrow","text"};
		name_to_cbox = new Hashtable();
		for(int i=0; i < toolnames.length; i++) {
			String name = toolnames[i];
			MyCheckbox cbox = new MyCheckbox(name,cbg,false);
			buttons.add(cbox);
			name_to_cbox.put(name, cbox);
		 }
		// 狭窄ツールに設定
		((MyCheckbox)name_to_cbox.get("狭窄")).setSelected(true);
    }

	/**
	 * Radio button that joins the shared group and forwards its own text to buttonPressed on mouse
	 * press; setSelected from code fires no mouse event, so it checks the button without switching
	 * tools.
	 */
	private class MyCheckbox extends JRadioButton {
		MyCheckbox(String label, ButtonGroup group, boolean selected) {
            super(label, selected);
			group.add(this);
			addMouseListener(new MouseAdapter() {
                        public void mousePressed(MouseEvent e) {
                            buttonPressed(getText());
                        }   
                    });
		}
	}

    /**
     * Dispatches on the exact label text; a label not listed does nothing.
     */
    public void buttonPressed(String label){
        if( label.equals("quit")) {
            System.exit(0);
        } else if( label.equals("clear") ){
        	// レコードを初期化
            init_record();
            // The reset drawing becomes the new undo base, and the drawing before the clear is
            // kept in temp.dat if it differed.
            save_for_undo();
        } else if( label.equals("save")){
        	// 保存
			int returnVal = chooser.showSaveDialog(this);
			// Cancelling the dialog changes nothing; a failing save shows the exception message
			// instead of ending the program.
			try {
				if(returnVal == JFileChooser.APPROVE_OPTION) {
					File file = chooser.getSelectedFile();
					Serialization.save(file.getAbsolutePath(), record);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(this, ex.getMessage());
			} 
        } else if( label.equals("load")){
        	// 読み込み
			int returnVal = chooser.showOpenDialog(this);
			try {
				if(returnVal == JFileChooser.APPROVE_OPTION) {
					File file = chooser.getSelectedFile();
					// The loaded drawing replaces the current one and is then saved for undo, so
					// undo returns to the drawing shown before the load.
					record = (Record)Serialization.load(file.getAbsolutePath());
					save_for_undo();
					repaint_all();
				}
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this, e.getMessage());
			}
        } else if( label.equals("undo")){
			undo();
        } else if( label.equals("table")){
        	// 評価表の表示
			Table.show();

		} else if( label.equals("capture")) {
			// store_image wraps an IOException in IllegalStateException, which this catch turns
			// into a message dialog.
			int returnVal = chooser.showSaveDialog(this);
			
			try {
				if(returnVal == JFileChooser.APPROVE_OPTION) {
					File file = chooser.getSelectedFile();
					store_image(file);
				}
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this, e.getMessage());
			}

		} else if( label.equals("export XML")) {
			int returnVal = chooser.showSaveDialog(this);
			try {
				if(returnVal == JFileChooser.APPROVE_OPTION) {
					File file = chooser.getSelectedFile();
					// Only the arteries of the record are written.
					XML.save(file.toString(), record.getArteries());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(this, ex.getMessage());
			} 

		} else if( label.equals("Pull")) {
            // Toolbar labels map to tool constants here; SMOOTH_TOOL has no toolbar button and is
            // reachable only through click_background.
            switch_tool(PULL_TOOL);
        } else if( label.equals("Move")) {
            switch_tool(DRAG_TOOL);
        } else if( label.equals("狭窄")) {
            switch_tool(DRAW_STENOSIS);
		} else if( label.equals("ステント")) {
            switch_tool(DRAW_STENT);
        } else if( label.equals("血管")) {
            switch_tool(DRAW_VESSEL);
        } else if( label.equals("バイパス")) {
            switch_tool(DRAW_BYPASS);
        } else if( label.equals("側副血行路")) {
            switch_tool(DRAW_CORATERAL);
        } else if( label.equals("text")) {
			switch_tool(TEXT);
		} else if( label.equals("arrow")) {
			switch_tool(ARROW);
        }
    }

    public void repaint_all(){
        repaint(); // クラスDrawPanelのメソッドpaint()の呼び出し
    }
	
    /**
     * Cursors are built on the first paint because image loading waits on a MediaTracker bound to
     * this component; switch_tool then applies the cursor for the current tool. Layers go bottom
     * to top: drawing, locked vertices, pull preview, stenosis and stent drafts, popup text at a
     * fixed spot, then the stroke being drawn.
     */
    public void paint(Graphics g) { 
        super.paint(g);
		if(defaultCursor==null) {
			init_cursors();
			switch_tool(current_tool);
		}
		paint_strokes(g);
		Pull.display_locked_vertices(g);
		// The pull preview appears only after a drag has reached the pull, not on the press alone.
		if(pull!=null && pull_started) pull.display(g);

		Stenosis.paint_new_stenosis(g);
		Stent.paint_new_stent(g);

		//ポップアップ表示
		g.setFont(new Font("Helvetica", Font.PLAIN, 20));
		g.setColor(Color.blue);
        // Popup line such as the hovered vessel name followed by its segment label in parentheses.
        if (paint_vessel_id !=-1) {g.drawString(paintVesselName + " (" + get_label() + ")", 400,30);
		}
		if(stroke!=null) stroke.paint(g, false);

    }

    /**
     * Rendering radii are recomputed from the arteries before drawing, because the vessel,
     * stenosis and stent painters draw at those radii. save_for_undo also calls this on a
     * throwaway image only to update the radii.
     */
    public void paint_strokes(Graphics g){
		Vessel.compute_rendering_radius(record.getArteries());
		paint_main_stroke(g);
		paint_vessels(g);
        paint_bypasses(g);
        paint_stenoses(g);
		paint_stents(g);
		paint_corateral(g);
		paint_annotate_arrows(g);
		paint_texts(g);
		paint_vesselID(g);
		if(border_line == true) {
			//セグメント境界線の呼び出し
			BorderLine.paint_border_lines(g,record);
		}
    }

    /**
     * Every text is drawn in black at its stored baseline position with the same 20-point font.
     */
    public void paint_texts(Graphics g) {
        ArrayList texts = record.getTexts();
		Text text;
		g.setFont(new Font("Helvetica", Font.PLAIN, 20));
        for(int i = 0; i < texts.size(); i++){
            text = (Text)texts.get(i);
            g.setColor(Color.black);
			g.drawString(text.s, text.x, text.y);
		}
	}

    public void paint_main_stroke(Graphics g){
		rootArtery.paint(g, true);
    }
    

	/**
	 * Arrows are drawn after vessels and stenoses so they lie on top of them.
	 */
	public void paint_annotate_arrows(Graphics g){
		ArrayList annotate_arrows  =  record.getAnnotateArrows();
		AnnotateArrow annotate_arrow;
		for(int i=0;i<annotate_arrows.size();i++){
			annotate_arrow = (AnnotateArrow)annotate_arrows.get(i);
			annotate_arrow.paint(g);
		}
	}   


    public void paint_corateral(Graphics g){
		ArrayList coraterals = record.getCoraterals();
		Corateral corateral;
		for(int i=0;i<coraterals.size();i++){
			corateral = (Corateral)coraterals.get(i);
			corateral.paint(g);
		}
	}

    /**
     * All outlines come first so that the insides, drawn next, cover the outlines where vessels
     * overlap and joined vessels look merged; absent vessels keep only their outline. Arteries
     * flagged as bypass are drawn once more, outline then inside, so they lie on top of the rest.
     */
    public void paint_vessels(Graphics g){
		ArrayList vessels = record.getArteries();
		Artery vessel;
		for(int i=0;i<vessels.size(); i++){
			vessel = (Artery)vessels.get(i);
			vessel.paint_outside(g);
		}
		for(int i=0;i<vessels.size(); i++){
			vessel = (Artery)vessels.get(i);
			if(vessel.absent==false) vessel.paint_inside(g);
		}

		for(int i=0;i<vessels.size(); i++){
			vessel = (Artery)vessels.get(i);
			if(vessel.bypass==true) vessel.paint_outside(g);
		}
		for(int i=0;i<vessels.size(); i++){
			vessel = (Artery)vessels.get(i);
			if(vessel.bypass==true) vessel.paint_inside(g);
		}
	}

    /**
     * The id label sits at the middle point of each vessel; with 9 points, index 9/2 = 4 is used.
     */
    public void paint_vesselID(Graphics g){
		ArrayList vessels = record.getVessels();
		Vessel vessel;
		for(int i=0;i<vessels.size(); i++){
			vessel = (Vessel)vessels.get(i);
			g.setFont(new Font("Helvetica", Font.PLAIN, 20));
            g.setColor(Color.black);
			Vertex2D centerPoint = vessel.getPoint( vessel.points.size() / 2);
			g.drawString("#" + vessel.id, (int)centerPoint.x, (int)centerPoint.y);
		}
	}

    public void paint_bypasses(Graphics g){
		ArrayList bypasses = record.getBypasses();
		Bypass bypass;
		for(int i=0;i<bypasses.size(); i++){
			bypass = (Bypass)bypasses.get(i);
			bypass.paint_outside(g);
			bypass.paint_inside(g);
		}
	}

    /**
     * Stenoses of all vessels are gathered first so that every outline is drawn before any inside,
     * as paint_vessels does for vessels.
     */
    public void paint_stenoses(Graphics g){
		ArrayList vessels = record.getVessels();
		Vessel vessel;
		ArrayList stenoses = new ArrayList();
		Stenosis stenosis;
		for(int i=0;i<vessels.size(); i++){
			vessel = (Vessel)vessels.get(i);
			stenoses = Util.appendArrayList(stenoses, vessel.stenoses);
		}

		// まず外側のみ描画
        for(int i = 0; i < stenoses.size(); i++){
            stenosis = (Stenosis)stenoses.get(i);
            stenosis.paint_outside(g);
		}
		// 内側を描画して完成
		for(int i = 0; i < stenoses.size(); i++){
            stenosis = (Stenosis)stenoses.get(i);
            stenosis.paint_inside(g);
        }
	}

	/**
	 * Stents are collected from all vessels and painted in vessel order, after the stenoses.
	 */
	public void paint_stents(Graphics g){
		ArrayList vessels = record.getVessels();
		Vessel vessel;
		ArrayList stents = new ArrayList();
		Stent stent;
		for(int i=0;i<vessels.size(); i++){
			vessel = (Vessel)vessels.get(i);
			stents = Util.appendArrayList(stents, vessel.stents);
		}

		for(int i = 0; i < stents.size(); i++) {
			stent = (Stent)stents.get(i);
			stent.paint(g);
		}
	}

 	/**
 	 * Any label other than the four segment constants, such as the initial -1, gives an empty
 	 * string.
 	 */
 	public String get_label() {
	  switch (label) {
	  case Stroke.OSTIUM: return "Ostium";
	  case Stroke.PROXIMAL: return "PROXIMAL";
	  case Stroke.MIDDLE: return "MIDDLE";
	  case Stroke.DISTAL: return "DISTAL";
	  }

	  return "";
	}

	/**
	 * Picking priority is stenosis, then stent, then any stroke; the result is null when nothing
	 * is within range.
	 */
	public Visual pick(Vertex2D v){
		ArrayList vessels = record.getVessels();
		Stenosis picked_stenosis = Stenosis.pick_stenosis(v, vessels);
		if(picked_stenosis!=null) return picked_stenosis; 
		Stent picked_stent = Stent.pick_stent(v, vessels);
		if(picked_stent!=null) return picked_stent;
		return pick_stroke(v);
	}

    public Vessel pick_vessel(Vertex2D v){
        return (Vessel)pick_stroke(v, Vessel.class);
    }

    public Bypass pick_bypass(Vertex2D v){
        return (Bypass)pick_stroke(v, Bypass.class);
    }

    public Stroke pick_stroke(Vertex2D v){
        return pick_stroke(v, Stroke.class);
    }

    /**
     * Distance is measured to the drawn edge, distance minus radius, and only values below 10
     * count. A point 14 px from a stroke of radius 8 gives 6 and is picked; at 20 px it gives 12
     * and is not. On a tie the earlier stroke in the list stays.
     */
    public Stroke pick_stroke(Vertex2D v, Class classname){
		ArrayList strokes = record.get(classname);
		double min = 10, d;
		Stroke stroke = null, s;
        for(int i = 0; i < strokes.size(); i++){
			s = (Stroke)strokes.get(i);
			d = s.distance(v) - s.radius;
			if(d < min){
				stroke=s;
				min = d;
			}
		}
		return stroke;
	}

	ArrayList strokes = new ArrayList();
    /**
     * Shape being drawn by the current gesture, shared by the start, extend and finish methods and
     * painted last by paint; null when no drawing gesture is active.
     */
    Stroke stroke = null;
    DrawPanel drawPanel;
    
// 血管描画時の処理
    public void start_artery(Vertex2D v){
		Pull.clear_locked_vertices();
		stroke = new Stroke();
		stroke.color = Color.red;
        stroke.radius = 8;
		stroke.index = record.getArteries().size() + 1;
        stroke.type = Stroke.VESSEL;
        extend_artery(v);
    }
    
    public void extend_artery(Vertex2D v){
        stroke.addPoint(v);
        repaint();
    }

    /**
     * The raw stroke is resampled to UNIT_LENGTH spacing and smoothed before use. A single-point
     * stroke (a click without drag) is dropped. After adding, connectivity and radii are
     * recomputed over all arteries, since the new vessel can join others.
     */
    public void finish_artery(Vertex2D v){
		stroke = stroke_filter(stroke);
		Smoother.smooth_all(stroke, 3);

		if(stroke.points.size()>1) {
			Artery vessel = new Artery(stroke);
			vessel.name="no_name";
			VesselProperty.Annotate(this, vessel, (int)v.x, (int)v.y);
			record.add(vessel);
			ArrayList vessels = record.getArteries();
			Vessel.update_connectivity(vessels);
			Vessel.adjust_vessel_radius(vessels);
		 }
		 stroke = null;
		 repaint_all();
    }

    // バイパス描画時の処理
    public void start_bypass(Vertex2D v){
		Pull.clear_locked_vertices();
		stroke = new Stroke();
		stroke.color = Color.magenta;
        stroke.radius = 8;
		// Unlike arteries, a bypass gets the current bypass count as its index: with 2 bypasses it
		// gets 2.
		stroke.index = record.getBypasses().size();
        stroke.type = Stroke.VESSEL;
        extend_bypass(v);
    }
    
    public void extend_bypass(Vertex2D v){
        stroke.addPoint(v);
        repaint();
    }

    /**
     * The end point is snapped to the point on a vessel that Bypass.findOnVessel finds for the
     * release position, and this happens before resampling so the snapped end is smoothed with the
     * rest. set_live runs after connectivity is updated.
     */
    public void finish_bypass(Vertex2D v){
		VertexOnStroke vertexOnStroke = Bypass.findOnVessel(v);
		stroke.addPoint(vertexOnStroke.v);
		stroke = stroke_filter(stroke);
		Smoother.smooth_all(stroke, 3);		
		 
		if( stroke.points.size() > 1 ) {
			Bypass bypass = new Bypass(stroke);
			bypass.name = "bypass";
			record.add(bypass);
			ArrayList vessels = record.getArteries();
			Vessel.update_connectivity(vessels);
			Vessel.adjust_vessel_radius(vessels);
			bypass.set_live();
		}
		 
		stroke = null;
		repaint_all();
	}

	public void start_annotate_arrow(Vertex2D v){
		Pull.clear_locked_vertices();
		stroke = new Stroke();
		stroke.color = Color.black;
		stroke.radius = 2;
		stroke.index = record.getAnnotateArrows().size();
		stroke.type = Stroke.ARROW;
		extend_annotate_arrow(v);
	}

	public void extend_annotate_arrow(Vertex2D v){
		stroke.addPoint(v);
		repaint();
	}
	
	/**
	 * Arrows keep their raw points: no resampling, smoothing or minimum length.
	 */
	public void finish_annotate_arrow(Vertex2D v){
		AnnotateArrow arrow = new AnnotateArrow(stroke);
		record.add(arrow);
		stroke = null;
		repaint_all();
	}

    public void start_corateral(Vertex2D v){
		Pull.clear_locked_vertices();
		stroke = new Stroke();
		stroke.color = Color.blue;
        stroke.radius = 2;
		stroke.index = record.getCoraterals().size();
        stroke.type = Stroke.CORATERAL;
        extend_corateral(v);
    }
    
    public void extend_corateral(Vertex2D v){
        stroke.addPoint(v);
        repaint();
    }
    
    /**
     * Collaterals are resampled and smoothed like arteries, but kept even with a single point.
     */
    public void finish_corateral(Vertex2D v){
		stroke = stroke_filter(stroke);
		Smoother.smooth_all(stroke, 3);
		Corateral corateral = new Corateral(stroke);
		record.add(corateral);
		stroke = null;
		repaint_all();
    }
    
    /**
     * The stroke taken from the record is replaced at once by a new empty stroke, which receives
     * v; the index argument goes to extend_stroke, which does not use it.
     */
    public void start_stroke(Vertex2D v, int index){
		Pull.clear_locked_vertices();
		ArrayList strokes = record.getStrokes();
        stroke = (Stroke)strokes.get(strokes.size() - 1);
		stroke = new Stroke();
        extend_stroke(v, index);
    }
    
    public void extend_stroke(Vertex2D v){
        stroke.addPoint(v);
        repaint();
    }

    public void extend_stroke(Vertex2D v, int index){
        stroke.addPoint(v);
        repaint();
    }
    
    /**
     * Scans the record from last stroke to first, only strokes of radius 8, and returns the
     * nearest point on any of them; with strict less-than, a tie keeps the stroke met first, which
     * is the later one in the list. With no radius-8 stroke the default Vertex2D is returned.
     */
    public Vertex2D most_closest_VertexOnStroke(Vertex2D vec){
		ArrayList strokes = record.getStrokes();
        double min = Double.MAX_VALUE;
        VertexOnStroke closest_vertex;
        Vertex2D v, new_vec = new Vertex2D();
        Stroke stroke;
        
        double distance;
        for(int i = 0; i < strokes.size(); i++){
			stroke = (Stroke)strokes.get(strokes.size() - i - 1);
			if(stroke.radius!=8) continue;
            closest_vertex = stroke.find_closest_VertexOnStroke(vec);
            v = closest_vertex.v;
            distance = Vertex2D.distance(v, vec);
            if(distance < min){
                new_vec = v;
                min = distance;
            }
        }
        return new_vec;
    }        
    
    /**
     * Same scan as most_closest_VertexOnStroke but returns the index of the stroke owning the
     * nearest point; with no candidate it returns the index of a freshly made Stroke.
     */
    public int most_closest_VertexOnStrokeID(Vertex2D vec){
		ArrayList strokes = record.getStrokes();
        double min = Double.MAX_VALUE;
        VertexOnStroke closest_vertex;
        Vertex2D v;
        Stroke s = new Stroke(), stroke;
        
        double distance;
        for(int i = 0; i < strokes.size(); i++){
			stroke = (Stroke)strokes.get(strokes.size() - i - 1);
			if(stroke.radius!=8) continue;
            closest_vertex = stroke.find_closest_VertexOnStroke(vec);
            v = closest_vertex.v;
            distance = Vertex2D.distance(v, vec);
            if(distance < min){
                s = closest_vertex.stroke;
                min = distance;
            }
        }
        return s.index;
    }        
    
    /**
     * Spacing in pixels between points after stroke_filter resamples a finished stroke.
     */
    public static int UNIT_LENGTH = 5;

    Stroke stroke_filter(Stroke stroke){
		return StrokeAnalyzer.resample_by_length(stroke, UNIT_LENGTH );
    }

    /**
     * True after save_for_undo, false after undo.
     */
    boolean positive_undo = false;
    /**
     * Path length of the current pull or smoothing gesture; under 10 px the release counts as a
     * click that toggles or clears locked vertices.
     */
    double travel_length;

    /**
     * Reloads the drawing kept in temp.dat and copies it to temp1.dat so the next save_for_undo
     * compares against it. temp.dat itself is not changed, so a second undo in a row reloads the
     * same drawing: one level only.
     */
    public void undo(){
		positive_undo = false;
		System.out.println("undo");
		record = (Record)Serialization.load("./temp.dat");
		Serialization.save("./temp1.dat", record);
		repaint_all();
	}
    
    public void save_for_undo(){
		System.out.println("save_for_undo");
		// painting sets the drawn radii: paint first, so that a gesture that changed nothing saves the same bytes
		paint_strokes(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics());
		try {
			// The previous bytes must be read before temp1.dat is overwritten; a missing or
			// unreadable file ends in IllegalStateException.
			byte[] last = Files.readAllBytes(Paths.get("./temp1.dat"));
			Serialization.save("./temp1.dat", record);
			// the drawing before the last change, for undo (a gesture that changed nothing keeps it)
			if(!Arrays.equals(last, Files.readAllBytes(Paths.get("./temp1.dat")))) Files.write(Paths.get("./temp.dat"), last);
		} catch (IOException e) {
			throw new IllegalStateException("cannot keep the drawing for undo", e);
		}
		// Marks that the last operation saved rather than undid.
		positive_undo = true;
	}

    
// スムージング

	Vessel find_closest_vessel(Vertex2D v){
		// Only vessels closer than 10 px qualify, measured to the centre line with no radius
		// subtracted, unlike pick_stroke; null when none does.
		double min = 10, d;
		Vessel closest=null;
		Vessel vessel;
		ArrayList vessels = record.getVessels();
		for(int i=0; i < vessels.size(); i++){
			vessel = (Vessel)vessels.get(i);
			d = vessel.distance(v);
			if( d < min ){
				closest = vessel;
				min = d;
			}
		}
		return closest;
	}
	
	/**
	 * Set once a drag event reaches an active pull, so paint shows the pull preview only after
	 * motion.
	 */
	boolean pull_started = false;

    Smoother smoother;
    Pull pull;

    Vertex2D prev_v;

	/**
	 * A press on a pull handle starts a pull plus a 200 ms timer; a drag before the timer fires
	 * drops the pull and smooths instead, and a drag after it pulls. Otherwise smoothing starts at
	 * once.
	 */
	public void start_smoothing(Vertex2D v){
	  travel_length = 0;
	  prev_v = v;
	  pull = Pull.start_pulling(this, v);
	  if(pull != null) {      
		pull_started = false;
		timer = new MyTimer();
		timer.start();
		return;
	  }

	  // A new list replaces the locked vertices, so smoothing starts with none locked.
	  Pull.locked_vertices = new ArrayList();

	  smoother = new Smoother(v,this);
	  repaint_all();
	}

    public void smoothing(Vertex2D v){
	  travel_length += Vertex2D.distance(prev_v, v);
	  prev_v = v;
	  if(pull != null) {      
		// A non-null timer means the 200 ms have not passed yet, so this drag is treated as
		// smoothing.
		if(timer != null) {
		  pull = null;
		  timer = null;
		  smoother = new Smoother(v,this);
		  Pull.locked_vertices = new ArrayList();
		  return;
		}
		pull_started = true;
		pull.pulling(v);
		repaint_all();
		return;
	  }
	  // A smoother that found no stroke under the press ignores the drag.
	  if(smoother.stroke==null) return;
	  smoother.smooth(v);
	  repaint_all();
    }

    /**
     * A pull released after under 10 px of travel counts as a click and toggles the lock on the
     * grabbed vertex; otherwise the smoother finishes its edit.
     */
    public void finish_smoothing(){
	  Main._setCursor(fingerCursor);
	  if(pull != null) {      
		pull.finish_pulling(this);
		if(travel_length < 10) Pull.add_or_remove_locked_vertex(pull.stroke, pull.index);
		pull = null;
		repaint_all();
		smoother = null;
		return;
	  }
	  smoother.finish_smoothing();
	  smoother = null;
	  repaint_all();
    }

// 引っ張り処理

    public void start_pulling(Vertex2D v){
		// The pulling cursor is shown only if the press actually grabbed a stroke vertex.
		pull = Pull.start_pulling(this, v);
		travel_length = 0;
		prev_v = v;
		if(pull != null) Main._setCursor(pullingCursor);
	}

    public void pulling(Vertex2D v){
		travel_length += Vertex2D.distance(prev_v, v);
		prev_v = v;
		if(pull == null) return;
		pull_started = true;
		pull.pulling(v);
		repaint_all();
	}

    /**
     * A short release (under 10 px) with nothing grabbed clears all locks; with a grab it toggles
     * the lock on that vertex, so a 4 px jitter still counts as a click. Either way the pull ends
     * and the cursor returns to the pull tool's.
     */
    public void finish_pulling(){
		if(pull == null) {
			if(travel_length < 10) Pull.clear_locked_vertices();
			repaint_all();
			return;
		}
		pull.finish_pulling(this);
		if(travel_length < 10) Pull.add_or_remove_locked_vertex(pull.stroke, pull.index);
		pull_started = false;
		pull = null;
		Main._setCursor(pullCursor);
		repaint_all();
    }
    
    /**
     * Non-null from a smoothing press that grabbed a handle until either the timer fires or the
     * first drag clears it; smoothing reads it to choose between pulling and smoothing.
     */
    MyTimer timer;
    
    /**
     * Sleeps 200 ms off the event thread, then hands the rest back to it. If a drag has already
     * cleared timer nothing happens; otherwise timer is cleared so later drags pull, and the
     * pulling cursor is shown.
     */
    class MyTimer extends Thread {
		public void run(){
			try{
				sleep(200);
			} catch (InterruptedException e){System.out.println(e + "");}
			java.awt.EventQueue.invokeLater(() -> { // on the event thread, as smoothing() that reads timer
			if(timer == null) return;
			timer = null;
			stroke = null;
			Main._setCursor(pullingCursor);
			repaint_all();
			});
		}
    }

	// ツールの切り替え
    public void switch_tool(int tool) {
        // A tool without a case below, such as DRAW_STENT, keeps the current cursor; every switch
        // clears the locked vertices.
        current_tool = tool;
		switch(tool) {
		case PULL_TOOL: Main._setCursor(pullCursor); break;
		case DRAG_TOOL: Main._setCursor(fingerCursor); break;
		case DRAW_STENOSIS: Main._setCursor(brushCursor); break;
		case DRAW_VESSEL: Main._setCursor(brushCursorRed); break;
		case DRAW_BYPASS: Main._setCursor(brushCursorPurple); break;
		case ARROW: Main._setCursor(brushCursor); break;
		case DRAW_CORATERAL: Main._setCursor(brushCursorBlue); break;
		case SMOOTH_TOOL: Main._setCursor(fingerCursor); break;
		//テキスト
		case TEXT: Main._setCursor(Cursor.getDefaultCursor()); break;
		}
		Pull.clear_locked_vertices();
		repaint_all();
    }

	//セグメントの境界線描画の有無
	boolean border_line = false;

	// セグメントの境界線のフラグを変える
    public boolean border_line_on_off(){
		// Flips the flag and returns the new value; paint_strokes draws the segment borders only
		// while it is true.
		border_line = !border_line;
		return border_line;
    }

// 変数

    public int current_tool = DRAW_STENOSIS;
    public final static int PULL_TOOL = 0;
    public final static int SMOOTH_TOOL = 1;
    public final static int DRAG_TOOL = 2;
    public final static int DRAW_STENOSIS = 3;
    public final static int DRAW_VESSEL = 4;
    public final static int DRAW_BYPASS = 5;
	public final static int ARROW = 6;
	public final static int DRAW_CORATERAL = 7;
	//テキスト
	public final static int TEXT = 9;
	public final static int DRAW_STENT = 10;

    /**
     * Chosen on press and read by drag and release; nothing here resets it after a release, so it
     * keeps its value until something sets it again.
     */
    public int operation_status;
    public final static int NONE = 0;
    public final static int DRAWING = 1;
    public final static int DRAGGING = 2;
    public final static int SMOOTHING = 3;
    public final static int PULLING = 4;
    public final static int DRAWING_STENOSIS = 5;
    public final static int DRAWING_ARTERY = 6;
    public final static int DRAWING_BYPASS = 7;
	public final static int DRAWING_ARROW = 8;
	public final static int DRAWING_CORATERAL = 9;
	//テキスト
	public final static int DRAWING_TEXT = 10;
	public final static int DRAGGING_STENOSIS = 11;
	public final static int DRAWING_STENT = 12;
	public final static int DRAGGING_STENT = 13;

  	Visual picked_visual;

	/**
	 * Built by init_cursors on the first paint; paint uses a null defaultCursor to tell that they
	 * are not loaded yet.
	 */
	public static Cursor fingerCursor;
	public static Cursor defaultCursor;
	public static Cursor pullingCursor;
	public static Cursor pullCursor;
	public static Cursor pullCursorEdge;
	public static Cursor brushCursor;
	public static Cursor brushCursorRed;
	public static Cursor brushCursorPurple;
	public static Cursor brushCursorBlue;
    
    public class MouseDispatcher extends MouseAdapter implements MouseMotionListener {
		/**
		 * Recorded on press; drag and release ignore a gesture that started with the right button,
		 * and a click uses it to show the popup menu.
		 */
		boolean right_button;
// マウスカーソルが動いたときの処理
		public void mouseMoved(MouseEvent e){

        mouse_x = e.getX();
        mouse_y = e.getY();
		Point p = e.getPoint();
        Vertex2D v = new Vertex2D(p);
        // Reset on every move, so the popup label is cleared when the pointer leaves all vessels.
        label = 0;

		paint_vessel_id = -1;

        ArrayList vessels = record.getVessels();
        for(int i = 0; i < vessels.size(); i++){
            // Scan runs from the last vessel to the first without stopping, so when several
            // vessels are under the pointer the values left belong to the one earliest in the
            // list.
            Vessel vessel = (Vessel)vessels.get(vessels.size() - i - 1);
            VertexOnStroke closest_vertex = vessel.find_closest_VertexOnStroke(v);
            double d = Vertex2D.distance(closest_vertex.v, v);

            // The pointer counts as on a vessel only within the drawn radius at its closest point.
            if(d > vessel.getPoint(closest_vertex.index).radius) continue;

            int n = closest_vertex.stroke.points.size();
		   paint_vessel_id = i;
		   paintVesselName = closest_vertex.stroke.name;
            // Integer quarter split of point indices: with 20 points, index below 5 is proximal,
            // above 15 is distal, the rest middle.
            if( closest_vertex.index < n/4)
				label = Stroke.PROXIMAL;
            else if( closest_vertex.index > n*3/4)
				label = Stroke.DISTAL;
			else label = Stroke.MIDDLE;

            // Cursor changes apply only to the pull tool.
            if(current_tool!=PULL_TOOL) continue;

            // The edge cursor shows at the first point and at index n-2; other points get the
            // normal pull cursor.
            if(closest_vertex.index == 0)
			  Main._setCursor(pullCursorEdge);
            else if(closest_vertex.index == n-2)
			  Main._setCursor(pullCursorEdge);
            else Main._setCursor(pullCursor);
        }
		// Repaints on every move so the popup follows the pointer.
		repaint_all();
    }
// マウスの押されたときの判定処理
		public void mousePressed (MouseEvent e){
			mouse_x = e.getX();
			mouse_y = e.getY();
			Point p = e.getPoint();
			Vertex2D v = new Vertex2D(p);
			// Right-button presses start nothing; the click handler shows the popup menu for them
			// instead.
			right_button = (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0;
			if(right_button) return;
			
			switch(current_tool) {
			case PULL_TOOL:
				operation_status = PULLING;
				start_pulling(v);
				break;
			case SMOOTH_TOOL:
				operation_status = SMOOTHING;
				start_smoothing(v);
				break;
			case DRAG_TOOL:
				operation_status = DRAGGING;
				VesselDrag.start_dragging(DrawPanel.this,v);
				break;
			case DRAW_STENOSIS:
				// The stenosis tool does not set operation_status here and hands the press to
				// Stenosis.classification.
				Stenosis.classification(DrawPanel.this, v);
				break;
			case DRAW_VESSEL:
				operation_status = DRAWING_ARTERY;
				start_artery(v);
				break;
			case DRAW_BYPASS:
				operation_status = DRAWING_BYPASS;
				start_bypass(v);
				break;
			case ARROW:
				operation_status = DRAWING_ARROW;
				start_annotate_arrow(v);
				break;
			case DRAW_CORATERAL:
				operation_status = DRAWING_CORATERAL;
				start_corateral(v);
				break;
			case DRAW_STENT:
				operation_status = DRAWING_STENT;
				Stent.classification(DrawPanel.this, v);
				break;
			//テキスト
			case TEXT: 
				// Text waits for the release, which opens the text entry at the release point.
				operation_status = DRAWING_TEXT; 
				break;
			}
		}
		
		public void mouseDragged(MouseEvent e){
        mouse_x = e.getX();
        mouse_y = e.getY();
		Point p = e.getPoint();
        Vertex2D v = new Vertex2D(p);
		// A gesture started with the right button is ignored throughout its drag.
		if(right_button) return;
		switch(operation_status){
        case DRAWING:
          extend_stroke(v);
          break;
        case DRAGGING:
          VesselDrag.dragging(DrawPanel.this,v);
          break;
        case SMOOTHING:
          smoothing(v);
          break;
        case PULLING:
          pulling(v);
          break;
        case DRAWING_STENOSIS:
          Stenosis.drawing_stenosis(DrawPanel.this, v);
          break;
        case DRAWING_ARTERY:
          extend_artery(v);
          break;
		case DRAWING_BYPASS:
          extend_bypass(v);
          break;
		case DRAWING_ARROW:
		  extend_annotate_arrow(v);
		  break;
		case DRAWING_CORATERAL:
		  extend_corateral(v);
		  break;
		case DRAGGING_STENOSIS:
		  Stenosis.dragging_stenosis(DrawPanel.this, v);
		  break;
		case DRAGGING_STENT:
		  Stent.dragging_stent(DrawPanel.this, v);
		  break;
		case DRAWING_STENT:
		  Stent.drawing_stent(DrawPanel.this, v);
          break;
		}
    }
		
    public void mouseReleased(MouseEvent e){
        mouse_x = e.getX();
        mouse_y = e.getY();
		Point p = e.getPoint();
        Vertex2D v = new Vertex2D(p);
		if(right_button) return;
		switch(operation_status){
        case DRAGGING:
          VesselDrag.finish_dragging(DrawPanel.this);
          break;
        case SMOOTHING:
          finish_smoothing();
          break;
        case PULLING:
          finish_pulling();
          break;
        case DRAWING_STENOSIS:
          Stenosis.finish_drawing_stenosis(DrawPanel.this, v);
		  break;
        case DRAWING_ARTERY:
          finish_artery(v);
          break;
		case DRAWING_BYPASS:
          finish_bypass(v);
          break;
		case DRAWING_ARROW:
		  finish_annotate_arrow(v);
		  break;
		case DRAWING_CORATERAL:
		  finish_corateral(v);
		  break;
		case DRAWING_STENT:
          Stent.finish_drawing_stent(DrawPanel.this, v);
		  break;
		case DRAGGING_STENT:
          Stent.finish_dragging_stent(DrawPanel.this, v);
		  break;

		case DRAGGING_STENOSIS:
			Stenosis.finish_dragging_stenosis(DrawPanel.this, v);
			break;

		case DRAWING_TEXT:
	 		// The text entry opens at the release position kept in mouse_x and mouse_y.
	 		AnnotateTextPanel.AnnotateText(DrawPanel.this, mouse_x, mouse_y);
	   		break;

		}
		// Runs after every left release, even one that changed nothing; the byte comparison in
		// save_for_undo keeps the undo step in that case.
		save_for_undo();
    }
// ダブルクリック処理
	public void mouseClicked (MouseEvent e){
        // An open annotation or vessel property window is closed first and the click ends there,
        // so a dismissing click never picks or opens anything else.
        mouse_x = e.getX();
        mouse_y = e.getY();
		// 文字入力中にパネルをクリックした場合、テキストフィールドを画面から消去
		if(AnnotatePanel.objFrm != null && AnnotatePanel.objFrm.isVisible() ) {
			AnnotatePanel.objFrm.setVisible( false);
			repaint_all();
			return;
        }
        // VesselProperty
        if(VesselProperty.objFrm != null && VesselProperty.objFrm.isVisible() ) {
			VesselProperty.objFrm.setVisible( false);
			repaint_all();
			return;
        }

        int n = e.getClickCount();
		Point p = e.getPoint();
        Vertex2D v = new Vertex2D(p);
		// Picking happens before the right-button check so the popup menu gets the object under
		// the pointer, or null on the background.
		picked_visual = pick(v);
// 右クリックを処理
		if(right_button) {
		    MyPopupMenu.show_popup(picked_visual,e.getComponent(),p);
	    	return;
		}
		// A double click on a stenosis opens its annotation window; the click position is turned
		// into screen coordinates by adding the panel's screen origin.
		if( (n==2) && (picked_visual instanceof Stenosis) ) {
			Point screenOrigin = getLocationOnScreen();
			AnnotatePanel.Annotate(DrawPanel.this, (Stenosis)picked_visual, e.getX() + screenOrigin.x, e.getY() + screenOrigin.y);
		}
	}
    }

    // Click on a background menu
	void click_background(String label){
		// Maps background menu labels to tools the same way buttonPressed maps toolbar labels,
		// then selects the matching radio button so the toolbar shows the change.
		System.out.println("click_background");
		String selected_tool_name = "";
		if( label.equals("Pull")) {
			selected_tool_name = "Pull";
            switch_tool(PULL_TOOL);
        } else if( label.equals("Smooth")) {
			selected_tool_name = "Smooth";
            switch_tool(SMOOTH_TOOL);
        } else if( label.equals("Move")) {
            switch_tool(DRAG_TOOL);
			selected_tool_name = "Move";
        } else if( label.equals("狭窄")) {
            switch_tool(DRAW_STENOSIS);
			selected_tool_name = "狭窄";
		} else if( label.equals("ステント")) {
            switch_tool(DRAW_STENT);
			selected_tool_name = "ステント";
        } else if( label.equals("血管")) {
			selected_tool_name = "血管";
            switch_tool(DRAW_VESSEL);
        } else if( label.equals("バイパス")) {
			selected_tool_name = "バイパス";
            switch_tool(DRAW_BYPASS);
        } else if( label.equals("側副血行路")) {
			selected_tool_name = "側副血行路";
            switch_tool(DRAW_CORATERAL);
		} else if( label.equals("arrow")) {
            switch_tool(ARROW);
		} else if( label.equals("text")) {
			switch_tool(TEXT);
		} else if( label.equals("セグメント境界線ON/OFF")) {
			border_line_on_off();
		}

		// Only labels that have a radio button reach the lookup; arrow, text, Smooth and the
		// border toggle are skipped.
		if(!label.equals("arrow") && !label.equals("セグメント境界線ON/OFF") && !label.equals("text") && !label.equals("Smooth")){
		((MyCheckbox)name_to_cbox.get(selected_tool_name)).setSelected(true);
		}
    }

    // Delete picked object
	void delete_picked_object() {
		// Deletes by the first matching type; any other picked object, or null, is left alone.
		if(picked_visual instanceof Stenosis) ((Stenosis)picked_visual).delete();
		else if(picked_visual instanceof Artery) ((Artery)picked_visual).delete();
		else if(picked_visual instanceof Bypass) ((Bypass)picked_visual).delete();
		else if(picked_visual instanceof Corateral) ((Corateral)picked_visual).delete();
		else if(picked_visual instanceof AnnotateArrow) ((AnnotateArrow)picked_visual).delete();
		else if(picked_visual instanceof Text) ((Text)picked_visual).delete();
	}

	/**
	 * Renders the whole panel, popup and drafts included, through paint into an image the panel's
	 * size and writes it as PNG; a panel of zero width or height makes the BufferedImage
	 * constructor throw. The RGB type has no alpha, and super.paint fills the white background.
	 */
	public void store_image(File file){
		Dimension size = getSize();
		BufferedImage bufferedImage = new BufferedImage(size.width, size.height,
														BufferedImage.TYPE_INT_RGB);
		Graphics g = bufferedImage.getGraphics();
		paint(g);
		g.dispose();
		try {
			ImageIO.write(bufferedImage, "png", file);

		} catch (IOException e) {
			throw new IllegalStateException("cannot write " + file, e);
		}
	}

	/**
	 * Hot spots are given in pixels of each cursor image.
	 */
	public void init_cursors(){
		defaultCursor = Cursor.getDefaultCursor();
		fingerCursor = init_cursor("images/c_finger.gif",new Point(0,0));
		pullingCursor = init_cursor("images/c_pulling.gif",new Point(5,3));
		pullCursor = init_cursor("images/c_pull.gif",new Point(5,3));
		pullCursorEdge = init_cursor("images/c_pull_edge.gif",new Point(5,3));
		brushCursor = init_cursor("images/c_brush.gif",new Point(3,4));
		brushCursorRed = init_cursor("images/c_brush_red.gif",new Point(3,4));
		brushCursorPurple = init_cursor("images/c_brush_p.gif",new Point(3,4));
		brushCursorBlue = init_cursor("images/c_brush_blue.gif",new Point(3,4));
	}

	public Cursor init_cursor(String filename, Point hotSpot){
		return Toolkit.getDefaultToolkit().createCustomCursor(loadImage(filename),hotSpot,"");
	}

	/**
	 * Waits until the image is fully loaded so the cursor is built from complete pixels; an
	 * interrupt ends the wait early and the image is returned as far as it got.
	 */
	protected Image loadImage(String pathname){
		Image image =  Main.loadImage(pathname);
		if(image == null) return null;
		MediaTracker mt = new MediaTracker(this);
		try{
			mt.addImage(image,0);
			mt.waitForAll();
		} catch(InterruptedException e){}
		return image;
	}
}
