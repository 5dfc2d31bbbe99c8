/*
 * Shows one shared frame of radio buttons that edits the type and ratio of one Stenosis at a time.
 * Annotate builds the frame on its first call. It then points the static target at the given
 * stenosis and preselects the buttons for its current type and ratio. The listeners write each
 * choice straight into that target. Ratio choices also repaint, and closing the window saves an
 * undo step and repaints. All state is static, so the listeners keep using the DrawPanel passed on
 * the first call.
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

public class AnnotatePanel extends JPanel {

	public static int stenosis_status = 0;
	/**
	 * Type codes equal positions in stenosis_types, so a type value is also an index into buttons.
	 */
	public static final int GENERIC = 0;
	public static final int CALCIFICATION = 1;
	public static final int DIFFUSE = 2;
	public static final int ECCENTRIC = 3;
	public static final int SEGMENTAL = 4;

	private static final String[] stenosis_types = { "Generic", "Calcification", "Diffuse", "Eccentric", "Segmental" };

	public static JFrame objFrm = null;

	/**
	 * Each value becomes a radio button labelled with a trailing percent sign, such as "75%".
	 */
	public static int[] slider_values = { 0, 25, 50, 75, 90, 99, 100 };

	private static JRadioButton[] buttons;
	private static JRadioButton[] buttons2;

	private static Stenosis target_stenosis;

	static void prepare_AnnotatePanel(DrawPanel panel) {
		objFrm = new JFrame("Annotate Panel");

		Container objCnt = objFrm.getContentPane();
		objCnt.setLayout(new FlowLayout());

		Panel leftPanel = new Panel();
		Panel rightPanel = new Panel();
		objCnt.add(leftPanel);
		objCnt.add(rightPanel);
		leftPanel.setLayout(new GridLayout(5, 1));
		rightPanel.setLayout(new GridLayout(8, 1));

		ButtonGroup group = new ButtonGroup();

		buttons = new JRadioButton[stenosis_types.length];

		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String label = ((JRadioButton) e.getSource()).getText();
				System.out.println(label);
				// The button text maps back to its position in stenosis_types, which is the type
				// code; for example, "Diffuse" gives 2.
				target_stenosis.set_type(indexOf(label, stenosis_types));
			}
		};

		for (int i = 0; i < stenosis_types.length; i++) {
			String type = stenosis_types[i];
			JRadioButton button = new JRadioButton(type);
			group.add(button);
			leftPanel.add(button);
			button.addActionListener(listener);
			buttons[i] = button;
		}

		ButtonGroup group2 = new ButtonGroup();

		ActionListener listener2 = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String label = ((JRadioButton) e.getSource()).getText();
				// Drops the trailing '%' before parsing, so the label "90%" sets a ratio of 90.
				target_stenosis.set_ratio(Integer.parseInt(label.substring(0,
						label.length() - 1)));
				System.out.println("target_stenosis.ratio"
						+ target_stenosis.ratio);
				panel.repaint_all();
			}
		};

		buttons2 = new JRadioButton[slider_values.length];
		for (int i = 0; i < slider_values.length; i++) {
			int v = slider_values[i];
			JRadioButton button = new JRadioButton(v + "%");
			group2.add(button);
			rightPanel.add(button);
			button.addActionListener(listener2);
			buttons2[i] = button;
		}

		objFrm.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				panel.save_for_undo();
				panel.repaint_all();
			}
		});
	}

	public static void Annotate(DrawPanel panel, Stenosis stenosis, int x, int y) {
		if (objFrm == null) {
			prepare_AnnotatePanel(panel);
		}

		objFrm.setLocation(x, y);
		target_stenosis = stenosis;
		// Requires a stenosis type in 0..4, because it indexes buttons directly.
		buttons[target_stenosis.type].setSelected(true);
		// The ratio is truncated before lookup, so 75.9 selects the 75% button. The truncated
		// value must appear in slider_values, because indexOf returns -1 otherwise.
		buttons2[indexOf((int) target_stenosis.ratio, slider_values)]
				.setSelected(true);

		objFrm.pack();
		objFrm.setVisible(true);
	}

	/**
	 * Linear search that returns the first matching position, or -1 when the value is absent.
	 */
	private static int indexOf(String x, String[] xs) {
		for (int i = 0; i < xs.length; i++)
			if (x.equals(xs[i]))
				return i;
		return -1;
	}

	private static int indexOf(int x, int[] xs) {
		for (int i = 0; i < xs.length; i++)
			if (x == xs[i])
				return i;
		return -1;
	}

}
