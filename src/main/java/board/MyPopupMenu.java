/*
 * Provides context menus for the drawing panel: show_popup picks one of six shared menus by the
 * type of the clicked item and remembers that item, and the menu's action listener then sends the
 * chosen label to the item or, for a background click, to DrawPanel. Each menu keeps only its last
 * target, so an action applies to the item that menu was last shown for. After every action the
 * panel is repainted at once and again about 100 ms later from a separate thread.
 */
package board;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class MyPopupMenu extends JPopupMenu
{
 private static final String[] stenosis_labels =
   {
     "delete",
     "property"
   };
 private static final String[] stent_labels =
   {
     "delete"
     };
 private static final String[] bypass_labels =
   {
     "delete"
     };
 private static final String[] artery_labels =
   {
     "delete",
     "property"
   };
 private static final String[] absent_labels =
   {
     "delete",
   };
 private static final String[] background_labels =
   {
     "Pull",
     "Smooth",
     "Move",
     "狭窄",
     "ステント",
     "血管",
     "バイパス",
     "側副血行路",
     "arrow", 
     "text",
     "セグメント境界線ON/OFF",
   };

  /**
   * Built once at class load and reused for every click, so a menu's labels are the same for every
   * item it is shown on.
   */
  static MyPopupMenu stenosis_menu  = new MyPopupMenu(stenosis_labels);
  static MyPopupMenu bypass_menu    = new MyPopupMenu(bypass_labels);
  static MyPopupMenu artery_menu    = new MyPopupMenu(artery_labels);
  static MyPopupMenu absent_menu    = new MyPopupMenu(absent_labels);
  static MyPopupMenu background_menu=new MyPopupMenu(background_labels);
  static MyPopupMenu stent_menu     =new MyPopupMenu(stent_labels);

  static void show_popup(Visual target, Component c, Point p)
  {
    // The first matching test wins; a non-null target of any other type gets no menu.
    if(target instanceof Stenosis){
      stenosis_menu.show(target, c, p);
    } else if(target instanceof Stent){
      stent_menu.show(target, c, p);
    } else if(target instanceof Bypass){
      bypass_menu.show(target, c, p);
    } else if(target instanceof Artery){
     // An artery marked absent gets the reduced menu, which offers only delete.
     if (((Artery)(target)).absent==false) {
      artery_menu.show(target, c, p);	  
	} else {
      absent_menu.show(target, c, p);
	}
    } else if(target==null){
      background_menu.show(target, c, p);
    }
  }

  // target is Stenosis, Stent, Bypass, Artery, or null
  private Visual target;
  public void show(Visual target, Component c, Point p){
    // Set before showing, so the action listener, an inner class that reads this field, knows what
    // was clicked.
    this.target = target;
    super.show(c, p.x, p.y);
  }

  MyPopupMenu(String[] labels) {
    MyPopupMenuAction action = new MyPopupMenuAction();
    for (int i = 0; i < labels.length; i++) {
      JMenuItem menuItem = new JMenuItem(labels[i]);
      menuItem.addActionListener(action);
      add(menuItem);
    }
  }

  // to execute DrawPanel method, make action as inner class
  class MyPopupMenuAction implements ActionListener
  {
    public void actionPerformed(ActionEvent e){
      JMenuItem source = (JMenuItem)e.getSource();
      String label = source.getText();
      DrawPanel panel = DrawPanel.getInstance();

      //  calculate pop-up menu location on screen
      Point p = panel.getLocationOnScreen();
      // Screen position of the last mouse point on the panel, used to place the property dialogs.
      int posX = p.x + panel.mouse_x;
      int posY = p.y + panel.mouse_y;

      if(target instanceof Stenosis){
        Stenosis stenosis = (Stenosis)target;
        if(label.equals("delete")){
          stenosis.delete();
        } else if(label.equals("property")){
          AnnotatePanel.Annotate(panel, stenosis, posX, posY);
        }
      } else if (target instanceof Stent){
        Stent stent = (Stent)target;
        if(label.equals("delete")){
          stent.delete();
        }
      } else if (target instanceof Bypass){
        if(label.equals("delete")){
          ((Bypass)target).delete();
        }
      } else {
        if(target instanceof Artery){
          Artery artery = (Artery)target;
          if(artery.absent==false){
            if(label.equals("delete")){
              artery.delete();
            } else if(label.equals("absent")){
			  artery.absent=true;
            } else if(label.equals("property")){
              VesselProperty.Annotate(panel, artery, posX, posY);
            }
          } else { // absent
            if(label.equals("delete")){
              artery.delete();
            } else if(label.equals("not absent")){
			  artery.absent=false;
            }
          }
        } else {
		  if(target==null){
			// The label text is all DrawPanel receives, so changing a string in background_labels
			// changes what it is asked to do.
			panel.click_background(label);
		  }
		}
      }
      panel.repaint_all();  // to be sure 

      new SleepThread(panel).start();  // repaint once more after a short delay
    }
  }


  private static class SleepThread extends Thread {
    private final DrawPanel panel;

    private SleepThread(DrawPanel panel) {
      this.panel = panel;
    }

    public void run() {
      try {
        // An interrupted sleep is ignored and the repaint still happens.
        sleep(100);
      } catch (Exception e) {
      }
        panel.repaint_all();
    }
  }
}
