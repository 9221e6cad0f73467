/*
 * Drives the object viewer through models built by ModelWriter: each test writes model.rv3d into a
 * temporary folder, runs a RealEngine on it through Host, then sends mouse and key events and
 * checks pixels of the view's buffer, the links and status Host recorded, and fields of the view.
 * Expected colours follow ModelWriter.COLORS, so 0xFFC800 is orange frame 0, 0x00FF00 frame 1,
 * 0x0000FF frame 2 and 0xFFFF00 frame 3.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import javax.sound.sampled.AudioSystem;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import sun.audio.AudioDataStream;

public class ImageViewer3DTest {
    /**
     * With ModelWriter's default button codes the tests rotate with LEFT, zoom and reset with
     * RIGHT, and pan with MIDDLE.
     */
    static final int LEFT = InputEvent.BUTTON1_MASK, RIGHT = InputEvent.BUTTON3_MASK, MIDDLE = InputEvent.BUTTON2_MASK;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Host host;
    RealEngine applet;

    @After
    public void closeFrame() {
        if (host != null) host.frame.dispose();
    }

    /**
     * Runs the loader on this thread, takes the viewer as the applet's first component, joins the
     * background sound loader when there is one, and waits for the event queue to empty so queued
     * repaints reach the buffer before pixels are read.
     */
    ImageViewer3D open(ModelWriter model) throws Exception {
        model.writeTo(folder.getRoot(), "model.rv3d");
        host = new Host(folder.getRoot(), "model.rv3d");
        applet = host.run(new RealEngine());
        ImageViewer3D view = (ImageViewer3D) applet.getComponent(0);
        if (view.soundLoader != null) view.soundLoader.join();
        new Robot().waitForIdle();
        return view;
    }

    /**
     * A single drag event jumps straight to the end point, so the view sees no intermediate
     * positions.
     */
    static void drag(ImageViewer3D view, int button, int x1, int y1, int x2, int y2) {
        Host.mouse(view, MouseEvent.MOUSE_PRESSED, x1, y1, button);
        Host.mouse(view, MouseEvent.MOUSE_DRAGGED, x2, y2, button);
        Host.mouse(view, MouseEvent.MOUSE_RELEASED, x2, y2, button);
    }

    static void click(ImageViewer3D view, int button, int x, int y) {
        drag(view, button, x, y, x, y);
    }

    @Test
    public void rotateDragShowsTheFrameForThePosition() throws Exception {
        ImageViewer3D view = open(ModelWriter.object());
        // The 80-pixel frames sit centred in the 200-pixel view at 60 to 140; a 45-pixel drag to
        // the right is expected to bring up yellow frame 3.
        drag(view, LEFT, 65, 100, 110, 100);
        assertEquals(0xFFFF00, Host.pixel(view, 100, 100));
        host.frame.dispose();

        ModelWriter vertical = new ModelWriter();
        // Three frames of type 2 with a frame offset of 3 make a model expected to turn on a
        // vertical drag, here 35 pixels down to blue frame 2.
        for (int i = 0; i < 3; i++) vertical.frame(ModelWriter.solid(80, 80, ModelWriter.COLORS[i]), 2);
        vertical.frameOffset = 3;
        view = open(vertical);
        drag(view, LEFT, 100, 65, 100, 100);
        assertEquals(0x0000FF, Host.pixel(view, 100, 100));
    }

    @Test
    public void zoomAndPanDragsAndTheResetClick() throws Exception {
        ImageViewer3D view = open(ModelWriter.object());
        // A 50-pixel drag down gives zoom 1.5; the 300-pixel and 200-pixel drags stop at 2.0 and
        // 0.5, matching the default zoomMax and zoomMin of 200 and 50 per cent.
        drag(view, RIGHT, 100, 100, 100, 150);
        assertEquals(1.5, view.zoom, 1e-9);
        // At zoom 1.5 the frame spans 120 pixels, 40 to 160, so x 45 is inside it.
        assertEquals(0xFFC800, Host.pixel(view, 45, 100));
        drag(view, RIGHT, 100, 100, 100, 400);
        assertEquals(2.0, view.zoom, 1e-9);
        drag(view, RIGHT, 100, 100, 100, -100);
        assertEquals(0.5, view.zoom, 1e-9);

        // At zoom 0.5 the 40-pixel frame spans 80 to 120; panning by 30, 20 moves it to 110 to 150
        // across and 100 to 140 down, so 145, 135 is orange and 100, 100 shows background like the
        // corner.
        drag(view, MIDDLE, 100, 100, 130, 120);
        assertEquals(0xFFC800, Host.pixel(view, 145, 135));
        assertEquals(Host.pixel(view, 0, 0), Host.pixel(view, 100, 100));

        // A right click resets zoom and pan, bringing the frame back to 60 to 140, which holds 65,
        // 65.
        click(view, RIGHT, 10, 10);
        assertEquals(1.0, view.zoom, 1e-9);
        assertEquals(0xFFC800, Host.pixel(view, 65, 65));
    }

    @Test
    public void hoverShowsTheOutlineTitleAndHand() throws Exception {
        ImageViewer3D view = open(ModelWriter.object());
        // x 72 is frame column 12, inside the first hotspot, columns 0 to 24; its red outline is
        // expected at 84, its right edge, and its title centred over the pointer with baseline 82.
        Host.mouse(view, MouseEvent.MOUSE_MOVED, 72, 100, 0);
        assertEquals(Cursor.HAND_CURSOR, view.getCursor().getType());
        assertEquals(0xFF0000, Host.pixel(view, 84, 100));
        int width = view.bufferGraphics.getFontMetrics().stringWidth("Go to link");
        assertTrue(Host.shows(view.bufferImage, view.bufferGraphics, "Go to link", 72 - width / 2, 82));
        host.frame.dispose();

        ModelWriter outlined = ModelWriter.object();
        // With bit 128 of settings byte 0, dark red outlines are expected without any hover, at x
        // 84 and 116, the right edge of the first hotspot and the left edge of the third.
        outlined.flags0 |= 128;
        view = open(outlined);
        assertEquals(0xB40000, Host.pixel(view, 84, 100));
        assertEquals(0xB40000, Host.pixel(view, 116, 100));
    }

    @Test
    public void hotspotClicksOpenALinkPlayASoundAndLoadAModel() throws Exception {
        // The Next model hotspot type names example/second.rv3d, so the second model is written
        // there.
        ModelWriter.second().writeTo(folder.newFolder("example"), "second.rv3d");
        ImageViewer3D view = open(ModelWriter.object());
        // Frame column 12 is the link hotspot; the recorded request carries its target with a
        // scheme added and its frame _blank.
        click(view, LEFT, 72, 100);
        assertEquals(List.of("http://example.org/page _blank"), host.documents);

        // Column 68 is the sound hotspot, whose type plays sound 1; the decoded samples of
        // wav(600) must equal what the loader's current stream yields.
        click(view, LEFT, 128, 100);
        byte[] tone = AudioSystem.getAudioInputStream(new ByteArrayInputStream(ModelWriter.wav(600))).readAllBytes();
        assertArrayEquals(tone, view.soundLoader.currentStream.readAllBytes());

        // Column 40 is the model hotspot; the magenta one-frame second model replaces the first.
        click(view, LEFT, 100, 100);
        assertEquals(0xFF00FF, Host.pixel(view, 100, 100));
        assertEquals(1, view.frameCount);
        host.frame.dispose();

        ModelWriter untyped = ModelWriter.object();
        // Type indexes 255 and 3 name no declared type, as only 0 to 2 exist, so hovering over and
        // clicking both columns must neither open a link nor load a model.
        untyped.hotspots.set(0, new int[][] {{0, 0, 40, 80, 255}, {40, 0, 80, 80, 3}});
        view = open(untyped);
        for (int x : new int[] {80, 120}) {
            Host.mouse(view, MouseEvent.MOUSE_MOVED, x, 100, 0);
            click(view, LEFT, x, 100);
        }
        assertEquals(List.of(), host.documents);
        assertEquals(0xFFC800, Host.pixel(view, 100, 100));
    }

    @Test
    public void soundsLoadInTheBackgroundAndBadOnesAreReported() throws Exception {
        ModelWriter model = ModelWriter.object();
        // The second sound becomes bytes that are no audio; loading still keeps both as raw data,
        // checked byte for byte, and only playing it reports the IOException on the status line
        // and in the buffer.
        model.sounds.set(1, "not a sound at all".getBytes());
        ImageViewer3D view = open(model);
        SoundLoader loader = view.soundLoader;
        assertEquals(2, loader.sounds.length);
        assertArrayEquals(model.sounds.get(0), new AudioDataStream(loader.sounds[0]).readAllBytes());
        assertArrayEquals(model.sounds.get(1), new AudioDataStream(loader.sounds[1]).readAllBytes());

        click(view, LEFT, 128, 100);
        assertTrue(host.status.startsWith("playSound : java.io.IOException"));
        assertTrue(Host.shows(view.bufferImage, view.bufferGraphics, host.status, 10, 20));
    }

    /**
     * Calls start() instead of running the loader here, waits for the view to appear, then polls
     * shownFrame every 2 ms, recording each change seen while the view is not loading and below 4,
     * the model's frame count; the loop has no time limit and ends after eight entries.
     */
    List<Integer> framesShown(ModelWriter model) throws Exception {
        model.writeTo(folder.getRoot(), "model.rv3d");
        host = new Host(folder.getRoot(), "model.rv3d");
        applet = host.show(new RealEngine());
        applet.start();
        while (applet.getComponentCount() == 0) Thread.sleep(1);
        ImageViewer3D view = (ImageViewer3D) applet.getComponent(0);
        List<Integer> shown = new ArrayList<>();
        while (shown.size() < 8) {
            int frame = view.shownFrame;
            if (frame < 4 && !view.loading && (shown.isEmpty() || shown.get(shown.size() - 1) != frame)) shown.add(frame);
            Thread.sleep(2);
        }
        applet.stop();
        return shown;
    }

    @Test
    public void loopingModelStepsThroughItsFrames() throws Exception {
        ModelWriter model = ModelWriter.object();
        // Flag 16 loops through the frames in order, wrapping from 3 back to 0.
        model.flags0 |= 16;
        model.pause = 40;
        assertEquals(List.of(0, 1, 2, 3, 0, 1, 2, 3), framesShown(model));
        host.frame.dispose();

        // Flag 64 together with 16 runs the frames back and forth, turning at 3 and at 0.
        model.flags0 |= 64;
        assertEquals(List.of(0, 1, 2, 3, 2, 1, 0, 1), framesShown(model));
    }

    @Test
    public void colourKeyClearsColoursWithinTheTolerance() throws Exception {
        // The left half is green 195 and the right half green 180; with key 0x00C800 and tolerance
        // 10, 195 lies 5 from 200 and is cleared to 0, fully transparent, while 180 lies 20 away
        // and stays opaque as 0xFF00B400.
        BufferedImage frame = ModelWriter.solid(80, 80, new Color(0, 195, 0));
        Graphics g = frame.getGraphics();
        g.setColor(new Color(0, 180, 0));
        g.fillRect(40, 0, 40, 80);
        ModelWriter model = new ModelWriter().frame(frame, 1);
        model.flags1 = 1;
        model.keyColor = 0x00C800;
        model.tolerance = 10;
        ImageViewer3D view = open(model);
        // Entries 10 and 50 are row 0, columns 10 and 50, one in each half; view x 70 is frame
        // column 10, so the background shows through there.
        int[] pixels = ColorMasker.grabPixels(view.getFrame(0));
        assertEquals(0, pixels[10]);
        assertEquals(0xFF00B400, pixels[50]);
        assertEquals(Host.pixel(view, 0, 0), Host.pixel(view, 70, 100));
    }

    @Test
    public void f1ShowsTheRegistrationAndAnotherKeyClearsIt() throws Exception {
        ImageViewer3D view = open(ModelWriter.object());
        // Releasing F1 is expected to draw the registered name at baseline 70 and the company at
        // 85; releasing any other key clears them and redraws the frame.
        view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED));
        assertTrue(Host.shows(view.bufferImage, view.bufferGraphics, "Jane Doe", 10, 70));
        assertTrue(Host.shows(view.bufferImage, view.bufferGraphics, "Example Ltd", 10, 85));

        view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
        assertFalse(Host.shows(view.bufferImage, view.bufferGraphics, "Jane Doe", 10, 70));
        assertEquals(0xFFC800, Host.pixel(view, 100, 100));
    }

    @Test
    public void backgroundImageIsDrawnBehindTheFrame() throws Exception {
        ModelWriter model = ModelWriter.object();
        // Flag 8 adds the background image, here 100 pixels of cyan centred at 50 to 150: x 55
        // shows it, x 20 the white background colour and x 100 the frame.
        model.flags0 |= 8;
        model.backgroundImage = ModelWriter.solid(100, 100, Color.cyan);
        ImageViewer3D view = open(model);
        assertEquals(0x00FFFF, Host.pixel(view, 55, 100));
        assertEquals(0xFFFFFF, Host.pixel(view, 20, 100));
        assertEquals(0xFFC800, Host.pixel(view, 100, 100));
    }
}
