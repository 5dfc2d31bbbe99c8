/*
 * A one-column grid panel of buttons whose labels and actions come from a ButtonsInterface target.
 * The target fills the panel through addButton during construction. Each click then forwards the
 * button's label to the target's buttonPressed.
 */
package board;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.TextField;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

public class Buttons extends JPanel {
	ButtonsInterface target;
	TextField filename;
	public static Font font = new Font("Helvetica", Font.PLAIN, 12);

	public Buttons(ButtonsInterface target) {
		this.target = target;
		setLayout(new GridLayout(18, 1));
		target.initializeButtons(this);
	}

	public void buttonPressed(String name) {
		target.buttonPressed(name);
	}

	public void addButton(String label) {
		add(new MyButton(label));
	}

	class MyButton extends JButton {
		MyButton(String label) {
			setFont(font);
			setText(label);
			addMouseListener(new MouseAdapter() {
				// The label text is the only identifier passed on, so two buttons with the same
				// label are indistinguishable.
				public void mouseClicked(MouseEvent e) {
					buttonPressed(getText());
				}
			});
		}
	}

}
