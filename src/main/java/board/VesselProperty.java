/*
 * Provides one shared property window for editing a vessel's name and width, built lazily on the
 * first Annotate call and reused afterwards. Annotate stores the chosen vessel in the static
 * target_vessel and preselects the radio buttons that match its current name and width. Both
 * button listeners read target_vessel when they fire, so they always act on the vessel from the
 * latest Annotate call. A name choice renames the vessel, and a width choice calls
 * Vessel.set_width and then repaints. Closing the window turns a vessel named LITA, RITA or GEA
 * into a Bypass.
 */
package board;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class VesselProperty extends JPanel{

  // JFrame Obj
  public static JFrame objFrm;
  static JRadioButton[] buttons; // vessel location name(RCA#1,#2,#3,LMT,...)
  static JRadioButton[] buttons2; // vessel width name（large,normal,small,absent)

  // vessel name(vessel types)
  public static final String[] vessel_types = {
	"no_name",
	"RCA",
	"LMT", "LAD", "LCX",
	"bypass",
	"rca1", "rca2", "rca3", "rca4av", "rca4pd",
	"lmt5", "lad6", "lad7", "lad8", "lad9", "lad10",
	"lcx11", "lcx12", "lcx13", "lcx14", "lcx15",
	"LITA", "RITA", "GEA"
  };
  // vessel width(vessel width types)
  public static final String[] vessel_width = {
	"large", "normal", "small", "absent"};
  // current vessel
  static Vessel target_vessel;



  //
  // prepare JPanel
  //
  static void prepare_VesselProperty(final DrawPanel drawPanel){
	objFrm = new JFrame("Property of Vessel");
	Container objCnt = objFrm.getContentPane();
	objCnt.setLayout(new FlowLayout());
	Panel leftPanel = new Panel();
	Panel rightPanel = new Panel();
	objCnt.add(leftPanel);
	objCnt.add(rightPanel);
	// Ten rows by three columns gives room for all 25 entries of vessel_types; the right grid
	// holds the four width choices in one column.
	leftPanel.setLayout(new GridLayout(10,3));
	rightPanel.setLayout(new GridLayout(4,1));
		
	// add vessel location radiobutton
	ButtonGroup group = new ButtonGroup();
	buttons           = new JRadioButton[vessel_types.length];
	
	// One listener serves every name button; the button's text becomes the vessel's name, so the
	// labels must match the names used elsewhere, such as LITA.
	ActionListener listener = new ActionListener(){
		public void actionPerformed(ActionEvent e){
		  String label = ((JRadioButton)e.getSource()).getText();
		  System.out.println(label);
		  target_vessel.name = label;
		  
		  if(label=="RITA"||label=="LITA"||label=="GEA"){
			Vessel.set_constant_radius(target_vessel, target_vessel.width);
		  }
		  
		}
	  };

	  for(int i=0;i<vessel_types.length;i++){
		String type           = vessel_types[i];
		JRadioButton button   = new JRadioButton(type);
		group.                add(button);
		leftPanel.            add(button);
		button.addActionListener(listener);
		buttons[i] = button;
	  }
	
	// add vessel width radiobutton
	ButtonGroup group2 = new ButtonGroup();
	ActionListener listener2 = 
	  new ActionListener(){
		public void actionPerformed(ActionEvent e){
		  String label = ((JRadioButton)e.getSource()).getText();
		  // Vessel.set_width maps the label to LARGE, NORMAL, SMALL or ZERO, toggles the absent
		  // flag for "absent", and recomputes radii for every artery before this repaint.
		  target_vessel.set_width(label);
		  drawPanel.repaint_all();
		}
	  };
	  buttons2 = new JRadioButton[vessel_width.length];
	  for(int i=0;i<vessel_width.length;i++){
		String value = vessel_width[i];
		JRadioButton button2 = new JRadioButton(value);
		group2.add(button2);
		rightPanel.add(button2);
		button2.addActionListener(listener2);
		buttons2[i] = button2;
	  }

	  // On close, a vessel renamed to a graft is rebuilt as a Bypass added to the record, and the
	  // old vessel is deleted, which recomputes connectivity for the remaining vessels.
	  objFrm.addWindowListener(new WindowAdapter(){
		  public void windowClosing(WindowEvent e){
			// when changing "normal" CA to "RITA or LITA" anastomosis
			if("LITA".equals(target_vessel.name) || "RITA".equals(target_vessel.name) || "GEA".equals(target_vessel.name)){
			  Bypass bypass = new Bypass(target_vessel);
			  drawPanel.record.add(bypass);
			  target_vessel.delete();
			}
		  }
		});
  }
  
  public static void Annotate(DrawPanel drawPanel,Vessel vessel,int x,int y){
	if(objFrm == null) prepare_VesselProperty(drawPanel);
	objFrm.setLocation(x,y);
	
	// update annotation
	target_vessel = vessel;
	// The vessel's name must be one of vessel_types to find its button.
	int id = indexOf(target_vessel.name,vessel_types); // search vessel id by vessel name
	buttons[id].setSelected(true); // update radiobutton
	// width
	int width = target_vessel.width;
	int width_id = -1;
	// The width_id values follow the order of vessel_width; for example, a width of SMALL (5)
	// selects index 2, "small".
	if     (width == Vessel.LARGE){width_id=0;}
	else if(width == Vessel.NORMAL){width_id=1;}
	else if(width == Vessel.SMALL) {width_id=2;}
	if(target_vessel.absent == true){
	  width_id=3;
	}
	buttons2[width_id].setSelected(true);
	
	objFrm.pack();
	objFrm.setVisible(true);
  }
  
  static int indexOf(String label,String[] labels){
	for(int i=0;i<labels.length;i++){
	  if(label.equals(labels[i])){return i;}
	}
	return -1;
  }
  
  static int indexOf(int v,int[] values){
	for(int i=0;i<values.length;i++){
	  if(v == values[i]) return i;
	}
	return -1;
  }
  
  
}
