package board;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Starts the program as board.Main.main does and feeds its DrawPanel the user's gestures on the event thread. */
class Program {
    /**
     * One panel is shared by all tests in the JVM. Main.main runs once, and reset clears the
     * drawing between tests.
     */
    static DrawPanel panel;

    static DrawPanel start() {
        if (panel == null) {
            // main runs on the event thread like every other call into the program here.
            run(() -> Main.main(new String[0]));
            panel = DrawPanel.getInstance();
        }
        return panel;
    }

    /** A fresh drawing (the clear button), no dialog open, and the given tool chosen. */
    static DrawPanel reset(String tool) {
        start();
        run(() -> {
            closeDialogs();
            panel.buttonPressed("clear");
            panel.buttonPressed(tool);
            panel.paintImmediately(panel.getBounds());
        });
        return panel;
    }

    /** Presses a file button (save, load, capture, export XML) and chooses the file in its dialog. */
    static void choose(String label, File file) throws InterruptedException {
        // invokeLater, because the file dialog is modal and blocks its caller until closed. The
        // test thread then finds it and approves it.
        SwingUtilities.invokeLater(() -> panel.buttonPressed(label));
        JFileChooser chooser = (JFileChooser) showing(JFileChooser.class);
        run(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        // The empty job waits until the event thread has handled the events queued so far, so the
        // file work after the dialog has run.
        run(() -> {});
    }

    /** The text of the message box that shows; the box is then closed. */
    static String message() throws InterruptedException {
        JOptionPane pane = (JOptionPane) showing(JOptionPane.class);
        // Disposing the box lets the code that showed it continue.
        run(() -> SwingUtilities.getWindowAncestor(pane).dispose());
        return String.valueOf(pane.getMessage());
    }

    /** The component of this kind in a window that shows, waited for. */
    static Component showing(Class<?> kind) throws InterruptedException {
        // Polls every 50 ms, up to 200 times (about 10 s), before failing.
        for (int tries = 0; tries < 200; tries++) {
            Thread.sleep(50);
            for (Window window : Window.getWindows()) {
                // Only showing windows are searched, so dialogs hidden but kept are skipped.
                Component found = window.isShowing() ? find(window, kind::isInstance) : null;
                if (found != null) return found;
            }
        }
        throw new AssertionError("no " + kind.getSimpleName() + " shows");
    }

    static void closeDialogs() {
        // A frame stays null until its dialog was first opened.
        for (JFrame frame : new JFrame[] {AnnotatePanel.objFrm, VesselProperty.objFrm, AnnotateTextPanel.objFrm, Table.objFrm})
            if (frame != null) frame.setVisible(false);
    }

    static void run(Runnable job) {
        try {
            SwingUtilities.invokeAndWait(job);
        } catch (Exception e) {
            // Wraps the checked exceptions so callers need no throws clause; a failure inside the
            // job fails the test.
            throw new RuntimeException(e);
        }
    }

    static MouseEvent event(int id, double[] at, int clicks, boolean right) {
        int modifiers = right ? InputEvent.BUTTON3_MASK : InputEvent.BUTTON1_MASK;
        // Coordinates are truncated to whole pixels.
        return new MouseEvent(panel, id, System.currentTimeMillis(), modifiers, (int) at[0], (int) at[1], clicks, false,
                right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1);
    }

    static void dispatch(MouseEvent e) {
        // Calls the panel's first mouse listener directly, skipping the AWT queue, so no real
        // mouse or focus is needed.
        DrawPanel.MouseDispatcher dispatcher = (DrawPanel.MouseDispatcher) panel.getMouseListeners()[0];
        switch (e.getID()) {
        case MouseEvent.MOUSE_PRESSED: dispatcher.mousePressed(e); break;
        case MouseEvent.MOUSE_DRAGGED: dispatcher.mouseDragged(e); break;
        case MouseEvent.MOUSE_RELEASED: dispatcher.mouseReleased(e); break;
        case MouseEvent.MOUSE_CLICKED: dispatcher.mouseClicked(e); break;
        // MOUSE_MOVED and any other id go to mouseMoved.
        default: dispatcher.mouseMoved(e);
        }
    }

    static void mouse(int id, double[] at, int clicks, boolean right) {
        MouseEvent e = event(id, at, clicks, right);
        run(() -> dispatch(e));
    }

    /** Press at the first point, drag through the others and release at the last; the first drag follows the press at once. */
    static void drag(double[]... points) {
        run(() -> {
            // At least two points are needed: points[1] is always read.
            dispatch(event(MouseEvent.MOUSE_PRESSED, points[0], 1, false));
            dispatch(event(MouseEvent.MOUSE_DRAGGED, points[1], 1, false));
        });
        for (int i = 2; i < points.length; i++)
            mouse(MouseEvent.MOUSE_DRAGGED, points[i], 1, false);
        mouse(MouseEvent.MOUSE_RELEASED, points[points.length - 1], 1, false);
    }

    static void click(double[] at, int clicks, boolean right) {
        // Press, release, then clicked, as AWT delivers them. A double click is a second call with
        // clicks 2.
        mouse(MouseEvent.MOUSE_PRESSED, at, clicks, right);
        mouse(MouseEvent.MOUSE_RELEASED, at, clicks, right);
        mouse(MouseEvent.MOUSE_CLICKED, at, clicks, right);
    }

    /** The first component inside a window, a dialog or a popup menu that passes the check. */
    static Component find(Container container, Predicate<Component> check) {
        for (Component c : container.getComponents()) {
            if (check.test(c)) return c;
            if (c instanceof Container) {
                Component found = find((Container) c, check);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The button (or menu item) with this text. */
    static AbstractButton button(Container container, String text) {
        return (AbstractButton) find(container, c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()));
    }

    /** Whether the button with this text lies wholly inside the dialog's window, so a user can reach it. */
    static boolean reachable(JFrame frame, String text) {
        AbstractButton b = button(frame, text);
        // The content pane's own bounds start at (0, 0), so the button's bounds are converted into
        // that space first.
        return new Rectangle(frame.getContentPane().getSize())
                .contains(SwingUtilities.convertRectangle(b.getParent(), b.getBounds(), frame.getContentPane()));
    }

    static void press(Container container, String text) {
        run(() -> button(container, text).doClick());
    }

    /** The drawing as the capture button writes it. */
    static BufferedImage capture() {
        try {
            File file = File.createTempFile("schema", ".png");
            file.deleteOnExit();
            run(() -> panel.store_image(file));
            return ImageIO.read(file);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** How many pixels of this colour lie within r of (x, y). */
    static int pixels(BufferedImage image, double[] at, int r, Color color) {
        int count = 0;
        // Counts a square of side 2r + 1 (r = 4 gives 81 pixels) and needs an exact RGB match. A
        // square reaching past the image edge makes getRGB throw.
        for (int x = (int) at[0] - r; x <= at[0] + r; x++)
            for (int y = (int) at[1] - r; y <= at[1] + r; y++)
                if (image.getRGB(x, y) == color.getRGB()) count++;
        return count;
    }

    /** Where the k-th point of an artery lies. */
    static double[] at(String name, int k) {
        // Throws NullPointerException if no artery has this name.
        Vertex2D v = artery(name).getPoint(k);
        return new double[] {v.x, v.y};
    }

    static Artery artery(String name) {
        for (Object o : panel.record.getArteries())
            if (name.equals(((Artery) o).name)) return (Artery) o;
        return null;
    }
}
