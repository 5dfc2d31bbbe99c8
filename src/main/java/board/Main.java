/*
 * Starts the drawing board either as an applet, through init, or as a standalone window, through
 * main, and in both cases lays out the shared DrawPanel with a Buttons panel on its right. The
 * static applet and f fields record which mode is live: init sets applet, while the window path
 * builds a Main and calls commonInit without init, so isApplet stays false and loadImage and
 * _setCursor go through the frame.
 */
package board;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class Main extends JApplet {

    private static final String TITLE = "シェーマ";
    public static DrawPanel drawPanel;
    public static Applet applet;
    private static Frame f;

    public Main() {
        getRootPane().setDoubleBuffered(true);
    }

    static {
        // Runs once at class load, before any component is built, so Swing parts use the platform
        // look and feel; a failure only prints a stack trace.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void init() {
        applet = this; // for Applet
        commonInit();
    }

    private void commonInit() {
        Container c = getContentPane();
        c.setLayout(new BorderLayout());
        // The popup menu actions fetch DrawPanel.getInstance too, so both work on the same panel.
        drawPanel = DrawPanel.getInstance();
        c.add("Center", drawPanel);
        c.add("East", new Buttons(drawPanel));
    }

    private static class BoardFrame extends JFrame {
        private static final KeyListener KEY_LISTENER = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Pressing C in the standalone window ends the program.
                if (e.getKeyCode() == KeyEvent.VK_C) {
                    System.exit(0);
                }
            }
        };

        public BoardFrame(String name) {
            super(name);
            setDefaultCloseOperation(EXIT_ON_CLOSE);
            addKeyListener(KEY_LISTENER);
            // the frame hears keys only while it owns the focus itself: hand it those of its drawing and buttons too
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(e -> {
                if (e.getID() == KeyEvent.KEY_PRESSED && SwingUtilities.getWindowAncestor(e.getComponent()) == this)
                    KEY_LISTENER.keyPressed(e);
                // Returning false lets the key event go on to its normal target.
                return false;
            });
            Main main = new Main();
            main.commonInit();
            getContentPane().add(main);
            setSize(700, 550);
        }
    }

    public static void main(String[] args) {
        f = new BoardFrame(TITLE);
        f.setVisible(true);
    }

    public static boolean isApplet() {
        // True only once init has run, that is, in applet mode.
        if (applet != null) {
            return true;
        } else {
            return false;
        }
    }

    public static Image loadImage(String pathname) {
        return isApplet()
                ? applet.getImage(applet.getCodeBase(), pathname)
                : f.getToolkit().getImage(pathname);
    }

    public static void _setCursor(Cursor cursor) {
        if (isApplet()) {
            applet.setCursor(cursor);
        } else {
            f.setCursor(cursor);
        }
    }
}
