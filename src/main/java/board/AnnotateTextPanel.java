/*
 * Lets the user type a text label at a clicked point of the drawing panel. AnnotateText stores the
 * point and builds the shared frame on first use. It then places the frame at that point in screen
 * coordinates, clears the field and shows it. Pressing OK adds a Text with the typed string at the
 * stored point to the panel's record, then hides the frame and repaints.
 */
package board;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AnnotateTextPanel extends JPanel {

	public static JFrame objFrm = null;

	public static String textLabel;
	public static JTextField textField;

	/**
	 * Panel-relative coordinates of the latest click; the OK listener reads them when it commits
	 * the text.
	 */
	private static int position_x;
	private static int position_y;

	private static void prepare_AnnotateTextPanel(DrawPanel panel) {
		objFrm = new JFrame("Text Panel");
		Container objCnt = objFrm.getContentPane();
		objCnt.setLayout(new FlowLayout());
		JPanel fieldPanel = new JPanel();
		objCnt.add(fieldPanel);
		textField = new JTextField(10);
		textField.setText("");
		fieldPanel.add(textField);
		JButton okButton = new JButton("OK");
		objCnt.add(okButton);

		objFrm.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				panel.save_for_undo();
				panel.repaint_all();
			}
		});
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String string = textField.getText();
				// Empty input adds nothing, but the frame still closes and the panel repaints.
				if (string != null && !string.isEmpty()) {
					Text t = new Text();
					t.s = string;
					t.x = position_x;
					t.y = position_y;
					panel.record.add(t);
				}
				objFrm.setVisible(false);
				panel.repaint_all();
			}
		});
	}

	public static void AnnotateText(DrawPanel panel, int x, int y) {
		position_x = x;
		position_y = y;
		if (objFrm == null) {
			prepare_AnnotateTextPanel(panel);
		}
		Point p = panel.getLocationOnScreen();
		// Converts panel coordinates to screen coordinates. For example, a click at (10,20) on a
		// panel whose screen origin is (100,200) opens the frame at (110,220).
		int posX = x + p.x;
		int posY = y + p.y;

		objFrm.setLocation(posX, posY);
		textField.setText("");
		objFrm.setSize(223, 70);
		objFrm.setVisible(true);
	}
}
