/*
 * Plays the browser's part for tests, as both the applet's stub and its context: it serves only
 * the File parameter, uses the folder as code and document base, and keeps the last status line
 * and every showDocument request so tests can assert on them. Its static helpers read pixels from
 * a view's off-screen buffer, send mouse events straight to a component and check that text was
 * drawn in a given font and colour.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/** The applet host for tests: parameters, code and document base (a folder), status line and showDocument calls. */
class Host implements AppletStub, AppletContext {
    final File folder;
    final String file;
    /**
     * Each entry is the URL and the target joined by a space; the one-argument showDocument
     * records the target _self.
     */
    final List<String> documents = new ArrayList<>();
    String status;
    Frame frame;

    Host(File folder, String file) {
        this.folder = folder;
        this.file = file;
    }

    /** Shows the applet in a frame and runs its loader as start() does, on this thread. */
    RealEngine run(RealEngine applet) {
        show(applet).run();
        return applet;
    }

    RealEngine show(RealEngine applet) {
        // The stub must be set first, since the applet's getParameter and getCodeBase go through
        // it.
        applet.setStub(this);
        frame = new Frame();
        frame.setLayout(null);
        frame.add(applet);
        applet.setBounds(0, 0, 200, 200);
        frame.setSize(220, 220);
        frame.setVisible(true);
        return applet;
    }

    static int pixel(RealViewPanel view, int x, int y) {
        // Reads the view's off-screen buffer rather than the screen and drops alpha, so results
        // compare with 0xRRGGBB literals.
        return ((BufferedImage) view.bufferImage).getRGB(x, y) & 0xFFFFFF;
    }

    static void mouse(Component c, int id, int x, int y, int modifiers) {
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, 1, false));
    }

    /** True when, around the text's ink, the image has the colour of like exactly where the text, in like's font, has ink. */
    static boolean shows(Image image, Graphics like, String text, int x, int y) {
        BufferedImage shown = (BufferedImage) image;
        BufferedImage ink = new BufferedImage(shown.getWidth(), shown.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = ink.getGraphics();
        g.setFont(like.getFont());
        g.setColor(Color.white);
        g.drawString(text, x, y);
        Rectangle box = null;
        // Finds the bounding box of the ink by comparing each pixel with corner 0, 0, which the
        // text must not touch; text that inks nothing leaves box null.
        for (int i = 0; i < ink.getWidth(); i++)
            for (int j = 0; j < ink.getHeight(); j++)
                if (ink.getRGB(i, j) != ink.getRGB(0, 0)) {
                    if (box == null) box = new Rectangle(i, j, 1, 1);
                    else box.add(new Rectangle(i, j, 1, 1));
                }
        int color = like.getColor().getRGB() & 0xFFFFFF;
        // Inside the box the match must be exact: the shown image has like's colour on every ink
        // pixel and any other colour everywhere else, so a shifted baseline or a different font
        // fails.
        for (int i = box.x; i < box.x + box.width; i++)
            for (int j = box.y; j < box.y + box.height; j++)
                if ((ink.getRGB(i, j) != ink.getRGB(0, 0)) != ((shown.getRGB(i, j) & 0xFFFFFF) == color)) return false;
        return true;
    }

    public boolean isActive() { return true; }
    public URL getDocumentBase() { return getCodeBase(); }
    public URL getCodeBase() {
        // A URL made from an existing folder ends in a slash, so names such as page.html resolve
        // inside it.
        try { return folder.toURI().toURL(); }
        catch (MalformedURLException e) { throw new IllegalStateException(e); }
    }
    public String getParameter(String name) { return "File".equals(name) ? file : null; }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) {}

    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return null; }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
    public void showDocument(URL url) { showDocument(url, "_self"); }
    public void showDocument(URL url, String target) { documents.add(url + " " + target); }
    public void showStatus(String status) { this.status = status; }
    public void setStream(String key, InputStream stream) {}
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
