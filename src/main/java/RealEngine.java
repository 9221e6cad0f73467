/*
 * An applet that starts a loader thread to read the "File" parameter, check the model file's
 * header and pick a viewer panel for the model type it names, then size, add and set up that
 * panel. The loaderThread and view fields are shared by start, run and stop: stop halts any
 * running load, removes the components and frees the panel. If loading fails, the message goes to
 * an existing view or is drawn straight onto the applet.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.Graphics;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class RealEngine extends Applet implements Runnable {
    private String modelType;
    private RealViewPanel view = null;
    private Thread loaderThread = null;

    @Override
    public void stop() {
        if (loaderThread != null) {
            // Halts a load that is still running so that it cannot add a panel after the applet
            // has stopped.
            loaderThread.stop();
            loaderThread = null;
        }
        removeAll();
        if (view != null) {
            view.release();
            view.dispose();
            view = null;
        }
    }

    @Override
    public boolean mouseEnter(Event e, int x, int y) {
        if (view == null) return true;
        // The status line shows the view's current zoom scale.
        getAppletContext().showStatus("" + view.scale);
        view.requestFocus();
        return true;
    }

    @Override
    public void start() {
        modelType = null;
        loaderThread = new Thread(this);
        loaderThread.start();
    }

    @Override
    public String getAppletInfo() {
        return "Name: RealEngine\r\n" +
            "Author: Acme Studio\r\n";
    }

    public void run() {
        setLayout(new BorderLayout());
        view = loadModel(getParameter("File"));
        if (view != null) {
            // initBuffers comes after add, because AWT can only create an off-screen image and a
            // graphics context for a component that is being displayed.
            view.setSize(size().width, size().height);
            add(view);
            view.initBuffers();
            view.initialize();
        }
    }

    public RealViewPanel loadModel(String sFileName) {
        RealViewPanel viewer = null;
        InputStream in = null;
        String errorMessage = "";
        if (!sFileName.startsWith("http://")) {
            sFileName = getCodeBase() + sFileName;
        }
        try {
            URL url = new URL(sFileName);
            URLConnection conn = url.openConnection();
            conn.setDefaultUseCaches(true);
            in = url.openStream();
            // The header is a string with a 1-byte length prefix and must start with "RV3D".
            String header = RealViewPanel.readString(in);
            if (header.startsWith("RV3D")) {
                // A 2-byte length, least significant byte first, comes before a block that holds
                // four encoded strings; the second string gives the model type.
                int methodLen = RealViewPanel.readInt(in, 2);
                byte[] methodData = RealViewPanel.readBytes(in, methodLen);
                // The stream is closed here because the chosen viewer is given only the file name
                // and works from that.
                in.close();
                in = null;
                String[] methodStrings = RealViewPanel.decodeStrings(methodData);
                modelType = methodStrings[1];
                if ((modelType.compareTo("Interactive") == 0) || (modelType.compareTo("Animation") == 0)) {
                    viewer = new ImageViewer3D(this, sFileName);
                }
                else if (modelType.compareTo("Panorama") == 0) {
                    viewer = new PanoramaView(this, sFileName);
                }
                else {
                    errorMessage = "RV3D module not found in Lib";
                }
            }
            else {
                errorMessage = "Unknown file format " + sFileName;
            }
        }
        catch (Exception e) {
            // Some exceptions have no message, so their toString is used instead.
            errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
        }
        if (in != null) {
            try { in.close(); } catch (Exception e) {}
            in = null;
        }

        if (viewer != null) return viewer;
        // While run is loading, view is still null, so errors from run go onto the applet's own
        // graphics.
        if (view != null) view.showError(errorMessage);
        else {
            Graphics g = this.getGraphics();
            if (g != null) g.drawString(errorMessage, 10, 20);
        }
        return null;
    }
}
