/*
 * Checks how RealEngine opens a model: by its type it shows ImageViewer3D or PanoramaView, it
 * draws the reason when a file cannot be opened, it reports the scale when the mouse enters, and
 * stop() removes and frees its view. Files are written to a temporary folder and served through
 * Host.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics;
import java.awt.Robot;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RealEngineTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Host host;

    @After
    public void closeFrame() {
        if (host != null) host.frame.dispose();
    }

    RealEngine start(ModelWriter model) throws Exception {
        model.writeTo(folder.getRoot(), "model.rv3d");
        host = new Host(folder.getRoot(), "model.rv3d");
        return host.run(new RealEngine());
    }

    @Test
    public void opensTheViewerOfTheModelType() throws Exception {
        RealEngine applet = start(ModelWriter.object());
        ImageViewer3D view = (ImageViewer3D) applet.getComponent(0);
        assertEquals(0xFFC800, Host.pixel(view, 100, 100));
        host.frame.dispose();

        applet = start(ModelWriter.panorama());
        assertTrue(applet.getComponent(0) instanceof PanoramaView);
    }

    /** Runs the applet on the file and returns what it drew with its own Graphics. */
    BufferedImage drawnFor(String file) {
        BufferedImage screen = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
        host = new Host(folder.getRoot(), file);
        // Returning a Graphics on screen captures text the applet draws on itself rather than in a
        // view's buffer.
        host.run(new RealEngine() {
            public Graphics getGraphics() { return screen.getGraphics(); }
        });
        host.frame.dispose();
        return screen;
    }

    @Test
    public void drawsWhyAModelDoesNotOpen() throws Exception {
        // A fresh Graphics supplies the default font and colour that the expected text is compared
        // in.
        Graphics pen = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
        // The page is long enough to be read past the header, so the failure is the unknown
        // format, named with the file's URL.
        Files.write(new File(folder.getRoot(), "page.html").toPath(), "<html><body>Not a model, but a page long enough for the header.</body></html>".getBytes());
        assertTrue(Host.shows(drawnFor("page.html"), pen, "Unknown file format " + host.getCodeBase() + "page.html", 10, 20));

        ModelWriter model = ModelWriter.second();
        // An unknown model type is expected to fail with the module-not-found message.
        model.type = "Hologram";
        model.writeTo(folder.getRoot(), "hologram.rv3d");
        assertTrue(Host.shows(drawnFor("hologram.rv3d"), pen, "RV3D module not found in Lib", 10, 20));

        File missing = new File(folder.getRoot(), "missing.rv3d");
        // For a missing file the text is its path followed by the system's reason.
        assertTrue(Host.shows(drawnFor("missing.rv3d"), pen, missing + " (No such file or directory)", 10, 20));

        model = ModelWriter.second();
        // An older version still opens a view, which draws the message into its own buffer.
        model.version = "RV3D2.2";
        ImageViewer3D view = (ImageViewer3D) start(model).getComponent(0);
        assertTrue(Host.shows(view.bufferImage, view.bufferGraphics, "Incompatible file version", 10, 20));
    }

    @Test
    public void mouseEnterShowsTheScaleAndStopFreesTheView() throws Exception {
        RealEngine applet = start(ModelWriter.object());
        ImageViewer3D view = (ImageViewer3D) applet.getComponent(0);
        Host.mouse(view, MouseEvent.MOUSE_ENTERED, 100, 100, 0);
        // With the default scale of 100 the status is expected to read 1.0; focus moves through
        // the event queue, hence the wait before checking it.
        assertEquals("1.0", host.status);
        new Robot().waitForIdle();
        assertTrue(view.isFocusOwner());

        applet.stop();
        // After stop() the applet has no components and the view's frames are gone; a mouse entry
        // afterwards must not throw.
        assertEquals(0, applet.getComponentCount());
        assertEquals(null, view.getFrame(0));
        Host.mouse(applet, MouseEvent.MOUSE_ENTERED, 100, 100, 0);
    }
}
