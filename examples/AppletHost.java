// A short stand-in for a browser's Java plug-in, which no registry serves for Java 17: it does the
// host's part for board.Main as an applet and no more. It gives the applet a stub whose code base is
// the working directory and a context that loads images, calls init() and shows the applet in a window.
// Run it from the repository root after the build (see README.md).

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class AppletHost {
    public static void main(String[] args) throws Exception {
        URL codeBase = new File(".").getCanonicalFile().toURI().toURL();
        board.Main applet = new board.Main();
        AppletContext context = new AppletContext() {
            public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
            public AudioClip getAudioClip(URL url) { return null; }
            public Applet getApplet(String name) { return null; }
            public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }
            public void showDocument(URL url) {}
            public void showDocument(URL url, String target) {}
            public void showStatus(String status) {}
            public void setStream(String key, InputStream stream) {}
            public InputStream getStream(String key) { return null; }
            public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
        };
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return codeBase; }
            public URL getCodeBase() { return codeBase; }
            public String getParameter(String name) { return null; }
            public AppletContext getAppletContext() { return context; }
            public void appletResize(int width, int height) {}
        });
        SwingUtilities.invokeAndWait(() -> {
            applet.init();
            JFrame frame = new JFrame("シェーマ");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(applet);
            frame.setSize(700, 550);
            frame.setVisible(true);
            applet.start();
        });
    }
}
