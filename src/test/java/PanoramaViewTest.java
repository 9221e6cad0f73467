/*
 * Opens the panorama model and, by decoding sampled pixels back into strip columns, checks which
 * part of the strip the view shows at the start, after a drag and after a slider press.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PanoramaViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Host host;
    PanoramaView view;

    @After
    public void closeFrame() {
        if (host != null) host.frame.dispose();
    }

    /** Checks that view column x shows the strip column (two a degree) that pan and field of view select. */
    void assertShows(double pan, int fieldOfView, int x) {
        int rgb = Host.pixel(view, x, 100);
        // Reverses the strip's colouring: red 88 with green 240 gives 88 + 256 * 2 = 600.
        int stripColumn = ((rgb >> 16) & 0xFF) + 256 * (((rgb >> 8) & 0xFF) / 120);
        // The view is 200 wide, so column x lies x * fieldOfView / 200 degrees past pan; the
        // tolerance of 2 columns is measured either way round the 720-column seam.
        double expected = (pan * 2 + x * fieldOfView * 2.0 / 200) % 720;
        double off = Math.abs(stripColumn - expected);
        assertTrue("column " + x + " shows " + stripColumn + ", not " + expected, Math.min(off, 720 - off) <= 2);
    }

    @Test
    public void showsDragsAndZoomsThePanorama() throws Exception {
        ModelWriter.panorama().writeTo(folder.getRoot(), "panorama.rv3d");
        host = new Host(folder.getRoot(), "panorama.rv3d");
        view = (PanoramaView) host.run(new RealEngine()).getComponent(0);
        assertShows(0, 70, 0);
        assertShows(0, 70, 150);

        Host.mouse(view, MouseEvent.MOUSE_PRESSED, 100, 100, InputEvent.BUTTON1_MASK);
        Host.mouse(view, MouseEvent.MOUSE_DRAGGED, 150, 100, InputEvent.BUTTON1_MASK);
        // A 50-pixel drag right at field of view 70 turns pan back by 50 * 70 / 200 = 17.5
        // degrees, which wraps to 342.5.
        assertShows(342.5, 70, 0);
        assertShows(342.5, 70, 150);

        ImageSlider slider = (ImageSlider) view.getComponent(0);
        // The slider is expected to sit at the view's right edge, 16 pixels in from 200.
        assertEquals(200 - 16, slider.getX());
        Host.mouse(slider, MouseEvent.MOUSE_PRESSED, 8, 100, InputEvent.BUTTON1_MASK);
        assertShows(342.5, 87, 0);
        assertShows(342.5, 87, 150);
    }
}
