/*
 * Shows a Swing window that lists, for each vessel with at least one stenosis, its first stenosis:
 * the vessel id, the ratio as a percentage, and ○ in the column matching the stenosis type with ×
 * in the others. All state is static, so there is one shared window. show builds it on first use,
 * then refills the rows from DrawPanel's record on every call, keeping row_vessels aligned with
 * the rows. Edits to the ratio column flow back through a model listener into each row's stenosis
 * and trigger a repaint of Main.drawPanel.
 */
package board;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class Table {
    public static JFrame objFrm;
    public static DefaultTableModel objModel;
    public static Container objCnt;
    public static JTable objTbl;
    public static JScrollPane objScr;
    public static ArrayList row_vessels = new ArrayList(); // the vessel of each row, in row order

    /**
     * Must run before show reads objModel or objTbl. The values 20 and 30 are the Swing constants
     * for vertical and horizontal scrollbars shown as needed.
     */
    public static void prepare_Table(){
        objFrm = new JFrame("Stenosis Status");
        //Container
        objCnt = objFrm.getContentPane();
        objCnt.setLayout(new BorderLayout());
        //add title to the model
        objModel = new DefaultTableModel();
        objModel.addColumn("Segment");
        objModel.addColumn("Pre PCI");
        objModel.addColumn("Irregular");
        objModel.addColumn("Calcification");
        objModel.addColumn("Diffuse");
        objModel.addColumn("Segmental");
        objModel.addColumn("Undefined");
        //JTable & JscrollPanel
        objTbl = new JTable(objModel);
        objScr = new JScrollPane(objTbl, 20, 30);
        objCnt.add(objScr);
    }

    public static void show(){
        boolean first = objFrm == null; // the listeners below are added once
        if (first)
            prepare_Table();
        int rowCount = objModel.getRowCount();
        System.out.println(rowCount+"");
        //Remove all rows
        while (objModel.getRowCount() > 0) {
            objModel.removeRow(0);
        }
        // Cleared together with the rows so that row i and entry i of row_vessels still name the
        // same vessel.
        row_vessels.clear();

        // One array is reused for every row. DefaultTableModel.addRow copies it into a new row
        // vector, so overwriting it later does not touch earlier rows.
        String[] aryStr = new String[7];
        ArrayList vessels = DrawPanel.getInstance().record.getVessels();
        // Vessels are listed last to first, and vessels without stenoses get no row.
        for(int i = vessels.size() - 1; i >= 0; i--){
            Vessel vessel = (Vessel) vessels.get(i);
            if (vessel.stenoses==null || vessel.stenoses.size()==0)
                continue;
            Stenosis t = (Stenosis) vessel.stenoses.get(0);
            aryStr[0] = "#"+t.vessel.id;
            aryStr[1] = (int)t.ratio+"%";
            // The Irregular column is filled from the ECCENTRIC type.
            if (t.type==AnnotatePanel.ECCENTRIC)
                aryStr[2] = "○";
            else
                aryStr[2] = "×";
            if (t.type==AnnotatePanel.CALCIFICATION)
                aryStr[3] = "○";
            else
                aryStr[3] = "×";
            if (t.type==AnnotatePanel.DIFFUSE)
                aryStr[4] = "○";
            else
                aryStr[4] = "×";
            if (t.type==AnnotatePanel.SEGMENTAL)
                aryStr[5] = "○";
            else
                aryStr[5] = "×";
            if (t.type==AnnotatePanel.GENERIC)
                aryStr[6] = "○";
            else
                aryStr[6] = "×";
            //add row
            objModel.addRow(aryStr);
            row_vessels.add(vessel);
        }
        // 1. get the model of the table
        TableModel tableModel = objTbl.getModel();

        // 2. add the table listener to the table model
        if (first) tableModel.addTableModelListener(new TableModelListener() {
            // Update the model based on the changes we've made
            public void tableChanged(TableModelEvent e) {
                System.out.println("table changed");
                if (e.getType() != TableModelEvent.UPDATE) return; // rows removed or added while refilling
                // Every row is re-read and pushed to its stenosis, not just the edited cell, so a
                // single edit reapplies all visible ratios.
                for(int i=0; i<Table.objModel.getRowCount(); i++){
                    //the row's own vessel (a bypass's id counts bypasses, not vessels)
                    Vessel v = (Vessel)row_vessels.get(i);
                    if (v.stenoses==null || v.stenoses.size()==0) {
                        System.out.println("do not have stenosis");
                    }
                    else {
                        Stenosis t = (Stenosis) v.stenoses.get(0);
                        //pre PCI
                        String str_ratio = (String) objModel.getValueAt(i, 1);
                        str_ratio = str_ratio.replace("%", "");
                        int ratio;
                        try {
                            ratio = Integer.parseInt(str_ratio);
                        } catch (NumberFormatException ex) {
                            continue; // not a whole number: the row keeps its ratio
                        }
                        t.set_ratio(ratio);
                    }
                }
                Main.drawPanel.repaint();
            }
        });

        // 3. make the table frame visible
        if (first) objFrm.addWindowListener(new WindowAdapter() {
            // Does nothing. With JFrame's default close operation the window is only hidden, and
            // the next show makes it visible again with fresh rows.
            public void windowClosing(WindowEvent e) {
            }
        });

        objFrm.setSize(345, 200);
        objFrm.setVisible(true);
    }

}
