package board;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/** Starts the program as board.Main.main does and feeds its DrawPanel the user's gestures on the event thread. */
class Program {
    static DrawPanel panel;

    static DrawPanel start() {
        if (panel == null) {
            run(() -> Main.main(new String[0]));
            panel = DrawPanel.getInstance();
        }
        return panel;
    }

    static void run(Runnable job) {
        get(() -> { job.run(); return null; });
    }

    static <T> T get(Callable<T> job) {
        AtomicReference<T> result = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(job.call());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return result.get();
    }

    static void mouse(int id, int x, int y, int clicks, boolean right) {
        int modifiers = right ? InputEvent.BUTTON3_MASK : InputEvent.BUTTON1_MASK;
        MouseEvent e = new MouseEvent(panel, id, System.currentTimeMillis(), modifiers, x, y, clicks, false,
                right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1);
        DrawPanel.MouseDispatcher dispatcher = (DrawPanel.MouseDispatcher) panel.getMouseListeners()[0];
        run(() -> {
            switch (id) {
            case MouseEvent.MOUSE_PRESSED: dispatcher.mousePressed(e); break;
            case MouseEvent.MOUSE_DRAGGED: dispatcher.mouseDragged(e); break;
            case MouseEvent.MOUSE_RELEASED: dispatcher.mouseReleased(e); break;
            case MouseEvent.MOUSE_CLICKED: dispatcher.mouseClicked(e); break;
            default: dispatcher.mouseMoved(e);
            }
        });
    }

    /** Press at the first point, drag through the others and release at the last. */
    static void drag(double[]... points) {
        mouse(MouseEvent.MOUSE_PRESSED, (int) points[0][0], (int) points[0][1], 1, false);
        for (int i = 1; i < points.length; i++)
            mouse(MouseEvent.MOUSE_DRAGGED, (int) points[i][0], (int) points[i][1], 1, false);
        double[] last = points[points.length - 1];
        mouse(MouseEvent.MOUSE_RELEASED, (int) last[0], (int) last[1], 1, false);
    }

    static void click(int x, int y, int clicks, boolean right) {
        mouse(MouseEvent.MOUSE_PRESSED, x, y, clicks, right);
        mouse(MouseEvent.MOUSE_RELEASED, x, y, clicks, right);
        mouse(MouseEvent.MOUSE_CLICKED, x, y, clicks, right);
    }

    static Artery artery(String name) {
        for (Object o : panel.record.getArteries())
            if (name.equals(((Artery) o).name)) return (Artery) o;
        return null;
    }
}
