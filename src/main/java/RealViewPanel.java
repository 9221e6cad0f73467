import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.EOFException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;

/**
* The RealViewPanel is the base class for all models.
* This is the core class used to download, decrypt and process files.
*/

class RealViewPanel extends Panel {

    /** Version number of this applet */
    protected static final double VERSION = 2.4;
    /** Minimum file version accepted when loading */
    protected static final double MIN_VERSION = 2.3;
    protected static final int LENGTH_BYTES = 3;

    /** Object used to load and play the sounds stored in the model file */
    protected SoundLoader soundLoader;
    /** Reference to the applet in which the object is included */
    protected Applet applet;
    /** Frames encoded in the current model file */
    protected Image[] frames;
    /** Buffer image used for double buffering */
    protected Image bufferImage;
    /** Background image for the current model file */
    protected Image backImage;
    /** The first frame to be displayed when loading a model */
    protected Image firstFrame;
    /** Flags for each frame encoded in the current model file */
    protected byte[] frameTypes;
    /** The mode used for the background image in the current model file */
    protected byte backgroundMode;
    /** Hotspots recorded for each frame in the current model file */
    protected Rectangle[][] hotspots;
    /** Hotspot types recorded for each frame in the current model file */
    protected byte[][] hotspotTypes;
    /** Graphics context for the buffer image */
    protected Graphics bufferGraphics;
    /** Graphics context for this panel on screen */
    protected Graphics screenGraphics;
    /** Total bytes that have to be loaded for all content */
    protected int totalBytes;
    /** Bytes loaded to do the loading progress bar */
    protected int bytesLoaded;
    /**
        AutoRotation mode loaded from model file
        @see ImageViewer3D
    */
    protected int autoRotate;
    /**
        Largest zoom loaded from model file
        @see ImageViewer3D
    */
    protected double zoomMax;
    /**
        Smallest zoom loaded from model file
        @see ImageViewer3D
    */
    protected double zoomMin;
    /**
        Zoom value loaded from model file
        @see ImageViewer3D
    */
    protected double scale;
    /** Version of the file type loaded for the current file */
    protected double fileVersion;
    /** Total number of frames in the current model */
    protected int frameCount;
    /** Frame offset loaded from the model file */
    protected int frameOffset;
    /** frameCount - frameOffset */
    protected int frameDelta;
    /** Maximum width of any frame in the current model */
    protected int maxWidth;
    /** Maximum height of any frame in the current model */
    protected int maxHeight;
    /** Boolean flag loaded from the model file */
    protected boolean zoomEnabled;
    /** Boolean flag loaded from the model file */
    protected boolean panEnabled;
    /** Boolean flag loaded from the model file */
    protected boolean loopPlayback;
    /** Boolean flag loaded from the model file */
    protected boolean hasBackgroundImage;
    /** Boolean flag loaded from the model file */
    protected boolean mirrored;
    /** Boolean flag set while the model is loading */
    protected boolean loading;
    /** Boolean flag loaded from the model file */
    protected boolean showProgress;
    /** Boolean flag loaded from the model file */
    protected boolean hasTransparency;
    /** Boolean flag loaded from the model file */
    protected boolean showHotspots;
    /** Boolean flag loaded from the model file */
    protected boolean keyOutline;
    /** Boolean flag loaded from the model file */
    protected boolean keyFill;
    /** Boolean flag loaded from the model file */
    protected boolean colorKeyed;
    /** Boolean flag */
    protected boolean paused;

    /** Pause between frames in playback, in milliseconds */
    protected int frameDelay;
    /** Colour that the colour key clears */
    protected int keyColor;
    /** Colour distance within which a pixel matches the key */
    protected int keyTolerance;
    /** Index of the next frame to be loaded */
    protected int currentFrame;
    /** Background color for the current model file */
    protected Color backgroundColor;

    protected int rotateButton;
    protected int hotspotButton;
    protected int zoomButton;
    protected int panButton;
    protected int resetButton;

    protected byte[]   frameFlagsArray;
    protected byte[]   soundIndexes;
    protected String[] linkUrls;
    protected String[] frameTitles;
    protected String[] modelUrls;
    protected String[] linkFrames;
    protected String   creator;
    protected String   registeredName;
    protected String   registeredCompany;

    protected String fileUrl;
    protected byte[] cipherKey;
    protected int cipherPosition;
    protected int selectedFrame;
    protected int hotspotCount;
    protected boolean hasCursor;

    /**
        Least significant byte first
    */
    public static int readInt(InputStream in, int size) {
        // Least significant byte first: bytes 0x34, 0x12 with size 2 give 0x1234 = 4660. Size 3
        // gives at most 16,777,215. If the stream ends early, readBytes returns null and the loop
        // below throws NullPointerException.
        int buffer = 0;
        byte[] buf = readBytes(in, size);
        for (int i = size-1; i>=0; i--) {
            buffer = buffer * 256 + unsignedByte(buf[i]);
        }
        return buffer;
    }

    protected static int unsignedByte(byte b) {
        if (b < 0) {
            return 256 + b;
        }
        else {
            return b;
        }
    }

    /**
        Decrypt a block of data using the current cipherKey.
    */
    public void decrypt(byte[] data, int offset, int nCount) {
        // Subtracts the key bytes cyclically. cipherPosition carries over between calls, so blocks
        // must be decrypted in exactly the order they appear in the stream. Image and sound data
        // share one running position.
        for (int i = offset; i < offset + nCount; i++) {
            data[i] -= cipherKey[cipherPosition];
            cipherPosition ++;
            if (cipherPosition >= cipherKey.length) cipherPosition = 0;
        }
    }

    /**
        Read a block of data from an input stream.
    */
    public static byte[] readBytes(InputStream in, int count) {
        byte[] data = new byte[count];
        int offset = 0;
        try {
            // InputStream.read may return fewer bytes than asked for, so this loops until all
            // count bytes arrive. Returns null on end of stream or on any read error, never a
            // short array.
            while (count != 0) {
                int n = in.read(data, offset, count);
                if (n < 0) return null;
                count -= n;
                offset += n;
            }
        }
        catch (Exception e) {return null;}
        return data;
    }

    /**
        Read a 1-byte length followed by an ASCII string.
    */
    public static String readString(InputStream in) {
        // The length is one unsigned byte, so at most 255 characters. The deprecated constructor
        // with high byte 0 maps each byte to the char of the same value.
        int iLength = readInt(in, 1);
        byte[] data = readBytes(in, iLength);
        return new String(data, 0, 0, iLength);
    }

    /**
        Show an error message and dispose the panel
    */
    public void reportError(Exception e, String sContext) {
        sContext += " : " + e.toString();
        showError(sContext);
        dispose();
    }

    /**
        Print an error message on the screen
    */
    public void showError(String sError) {
        bufferGraphics.setColor(Color.red);
        bufferGraphics.drawString(sError, 10, 20);
        drawBuffer();
        applet.getAppletContext().showStatus(sError);
    }

    protected void drawFirstFrame() {
        int left = (size().width - firstFrame.getWidth(null)) / 2;
        int top = (size().height - firstFrame.getHeight(null)) / 2;
        // Centered only when the frame is strictly smaller than the panel in both directions.
        // Otherwise it is stretched, leaving the bottom 12 pixels for the progress bar.
        if ((left > 0) && (top > 0)) { // centered
            bufferGraphics.drawImage(firstFrame, left, top, firstFrame.getWidth(null), firstFrame.getHeight(null), null);
        }
        else { // full screen
            bufferGraphics.drawImage(firstFrame, 0, 0, size().width, size().height - 12, null);
        }
        drawProgress(bufferGraphics, "Loading graphics", bytesLoaded, totalBytes);
        drawBuffer();
    }

    protected void drawBuffer() {
         if (bufferImage != null) screenGraphics.drawImage(bufferImage, 0, 0, this);
    }

    public void paint(Graphics g) {
        drawBuffer();
    }

    public void waitForImage(Image image) {
        MediaTracker mt = new MediaTracker(applet);
        mt.addImage(image, 0);
        try { mt.waitForAll(); }
        catch (Exception e) {
            reportError(e, "WaitForImage");
        }
    }

    /**
        Decode the four length-prefixed strings stored in a header block.
    */
    protected static String[] decodeStrings(byte[] ba) {
        // Four blocks, each a 2-byte little-endian length followed by that many bytes. Each byte
        // becomes the two-digit decimal of its value minus 32, and the digits of each pair are
        // swapped. The digit string is then read in groups of three, each group plus 32 giving one
        // character. Digits beyond a multiple of three are dropped.
        String sResult[] = new String[4];
        String sByteArray;
        String sAsciiCode;
        int iLength;
        int iDigits;
        int iOffset = 0;
        for (int i = 0; i < 4; i++) {
            iLength = unsignedByte(ba[iOffset]) + (unsignedByte(ba[iOffset + 1]) << 8);
            sByteArray = "";
            sAsciiCode = "";
            for (int j = iOffset + 2; j < iOffset + 2 + iLength; j++) {
                String sByte = "" + (unsignedByte(ba[j]) - 32);
                for (int iLen = sByte.length(); iLen < 2; iLen++) {
                    sByte = "0" + sByte;
                }
                sByteArray = sByteArray + sByte;
            }
            iDigits = sByteArray.length();
            iDigits = iDigits - iDigits % 3;
            for (int j = 0; j < iDigits; j += 2) {
                sAsciiCode = sAsciiCode + sByteArray.charAt(j + 1);
                sAsciiCode = sAsciiCode + sByteArray.charAt(j);
            }
            String sItem = "";
            for (int j = 0; j < iDigits; j = j + 3) {
                sItem = sItem + (char)(Integer.parseInt(sAsciiCode.substring(j, j + 3)) + 32);
            }
            iOffset = iOffset + 2 + iLength;
            sResult[i] = sItem;
        }
        return sResult;
    }

    protected boolean readHeader(InputStream in) {
        // The header block bytes double as the cipher key for all later image and sound data. The
        // key position restarts at zero here.
        int iLength = readInt(in, 2);
        cipherKey = readBytes(in, iLength);
        String s[] = decodeStrings(cipherKey);
        registeredName = s[0];
        String registeredCodes = s[1];
        registeredCompany = s[2];
        creator = s[3];
        cipherPosition = 0;
        // checkUrl accepts every URL, so this returns true.
        return checkUrl(applet.getDocumentBase()) &&
               checkUrl(applet.getCodeBase());
    }

    protected void readHotspotTypes(InputStream in) {

        // One unsigned count byte, then for each entry a flag byte followed by optional fields in
        // fixed order. Bit 2 adds a title, bit 4 a link URL and link frame, bit 8 a model URL, and
        // bit 16 a sound index. A zero count leaves all these arrays null.
        byte[] byteArray = readBytes(in, 1);
        int iLength = unsignedByte(byteArray[0]);
        if (iLength > 0) {
            frameFlagsArray = new byte[iLength];
            linkUrls        = new String[iLength];
            linkFrames      = new String[iLength];
            frameTitles     = new String[iLength];
            modelUrls       = new String[iLength];
            soundIndexes    = new byte[iLength];
            for (int i = 0; i < iLength; i++) {
                byteArray = readBytes(in, 1);
                frameFlagsArray[i] = byteArray[0];
                if ((frameFlagsArray[i] & 2) != 0) frameTitles[i]   = readString(in);
                if ((frameFlagsArray[i] & 4) != 0) linkUrls[i]      = readString(in);
                if ((frameFlagsArray[i] & 4) != 0) linkFrames[i]    = readString(in);
                if ((frameFlagsArray[i] & 8) != 0) modelUrls[i]     = readString(in);
                if ((frameFlagsArray[i] & 16) != 0) soundIndexes[i] = (byte) readInt(in, 1);
            }
        }
    }

    protected void drawMessage(String sMessage, int iCenterX, int iBottom) {
        // iBottom is the bottom of the area, and the label box sits 16 pixels above it. Width is
        // measured on the low byte of each character.
        iBottom -= 16;
        byte[] b = new byte[sMessage.length()];
        sMessage.getBytes(0, sMessage.length(), b, 0);
        int iWidth = bufferGraphics.getFontMetrics().bytesWidth(b, 0, sMessage.length());
        int iHeight = screenGraphics.getFont().getSize();
        bufferGraphics.setColor(new Color(255, 255, 225));
        bufferGraphics.fillRect(iCenterX - iWidth / 2 - 2, iBottom - iHeight - 2, iWidth + 4, iHeight + 2);
        bufferGraphics.setColor(Color.black);
        bufferGraphics.drawRect(iCenterX - iWidth / 2 - 2, iBottom - iHeight - 2, iWidth + 4, iHeight + 2);
        bufferGraphics.drawString(sMessage, iCenterX - iWidth / 2, iBottom - 2);
    }

    protected void readMouseButtons(InputStream in) {
        // Five one-byte button codes, read in the order the file stores them.
        rotateButton  = readInt(in, 1);
        hotspotButton = readInt(in, 1);
        zoomButton    = readInt(in, 1);
        panButton     = readInt(in, 1);
        resetButton   = readInt(in, 1);
    }

    /**
        Load a single frame from the input stream
    */
    protected Image loadImage(InputStream in) {
        // Reads in chunks of about one percent of the total so the progress bar advances, but
        // never under 1024 bytes. For example, 500,000 total gives 5,000 per read and 50,000 gives
        // 1,024.
        int chunkSize = totalBytes / 100;
        if (chunkSize < 1024) chunkSize = 1024;
        byte[] data = readImageData(in, chunkSize);
        if (data != null) { // created from inputStream
            Image image = Toolkit.getDefaultToolkit().createImage(data);
            waitForImage(image);
            return image;
        }
        return null;
    }

    protected byte[] readImageData(InputStream in, int chunkSize) {
        byte[] data;
        int offset = 0;
        int count = 0;
        int nDelta;
        try {
            // A 3-byte length, so one image is at most 16,777,215 bytes. Each chunk is decrypted
            // as soon as it is read, keeping the cipher position in step with the stream.
            count = RealViewPanel.readInt(in, 3);
            data = new byte[count];
            while (offset < count) {
                drawProgress(screenGraphics, "Loading graphics", bytesLoaded, totalBytes);
                nDelta = count - offset;
                if (nDelta > chunkSize) nDelta = chunkSize;
                int nRead = in.read(data, offset, nDelta);
                if (nRead < 0) throw new EOFException();
                decrypt(data, offset, nRead);
                offset += nRead;
                bytesLoaded += nRead;
            }
            return data;
        }
        catch (Exception e) { reportError(e, "GetNextImageData"); }
        return null;
    }

    protected void resetState() {
        maxWidth = 0;
        backImage = null;

        // Defaults hold until readSettings overrides them. The button codes stay -1 unless the
        // file assigns them.
        autoRotate = 1;
        zoomMax = 1.5;
        zoomMin = 0.5;
        scale = 1.0;

        frameCount = frameOffset = frameDelta = 0;
        fileVersion = 0;
        showHotspots = zoomEnabled = false;
        panEnabled = true;
        loopPlayback = false;
        colorKeyed = mirrored = false;
        backgroundMode = 0;
        rotateButton = -1;
        hotspotButton = -1;
        zoomButton = -1;
        panButton = -1;
        resetButton = -1;
        loading = false;
        firstFrame = null;
        currentFrame = 0;
        showProgress = false;
        paused = false;
        selectedFrame = 0;
        frameDelay = 0;
    }

    public void drawProgress(Graphics g, String sMessage, int iStart, int iEnd) {
        // iEnd must be positive or this divides by zero. With 3-byte totals, 100 * iStart stays
        // below int overflow. For example, 250 of 1,000 on a 401-pixel panel gives 25 percent and
        // a 100-pixel blue bar.
        int iPercent = 100 * iStart / iEnd;
        int iBase = 12;
        int iWidth = size().width - 1;
        int iHeight = size().height - 1;
        int iFree = iWidth * iPercent / 100;
        g.setColor(Color.white);
        g.fillRect(iFree, iHeight - iBase, iWidth - iFree, iBase);
        g.setColor(Color.blue);
        g.fillRect(0, iHeight - iBase, iFree, iBase);
        g.setColor(Color.black);
        g.drawLine(0, iHeight - iBase, iWidth, iHeight - iBase);
        g.drawLine(iWidth, iHeight - iBase, iWidth, iHeight);
        g.drawLine(iWidth, iHeight, 0, iHeight);
        g.drawLine(0, iHeight, 0, iHeight - iBase);
        g.drawString(sMessage + "... " + iPercent + "%", 10, iHeight - 1);
    }

    /** Add a frame to the list of loaded images */
    protected void addFrame(Image image) {
        // The masked copy replaces the decoded image. It is waited on so that its size is known
        // for the maximum width and height below.
        if (colorKeyed) {
            ColorMasker cm = new ColorMasker(keyColor, keyTolerance, keyFill, keyOutline);
            frames[currentFrame] = cm.createMaskedImage(applet, image);
            waitForImage(frames[currentFrame]);
        }
        else {
            frames[currentFrame] = image;
        }
        if (frames[currentFrame].getWidth(null) > maxWidth)
            maxWidth = frames[currentFrame].getWidth(null);
        if (frames[currentFrame].getHeight(null) > maxHeight)
            maxHeight = frames[currentFrame].getHeight(null);
        currentFrame ++;
        // Repaints after every frame when frames are transparent; otherwise repaints only once,
        // for the first frame, while progress is shown.
        if (hasTransparency || (showProgress && (currentFrame == 1))) {
            repaint();
        }
    }

    public Image getFrame(int frameIndex) {
        return frames[frameIndex];
    }

    protected int getMouseButton(Event event) {
        // Compares the whole modifier mask, so any combination of modifiers counts as button 1.
        if (event.modifiers == Event.META_MASK) return 2;
        if (event.modifiers == Event.ALT_MASK) return 3;
        return 1;
    }

    /**
        Open a new URL for mouse clicks in the related zone
    */
    public void openUrl(String mUrl, String mTarget) {
        if (mUrl == null) return;
        // A bare host name gets the http scheme so URL parsing accepts it.
        if (!mUrl.startsWith("http://")) mUrl = "http://" + mUrl;
        try {
            applet.getAppletContext().showDocument(new URL(mUrl), mTarget);
        }
        catch (Exception e) { reportError(e, "GoToURL"); }
    }

    protected void readSettings(InputStream in) {
        // Each flag byte is a bit set in file order. Unlike the others, autoRotate is on when bit
        // 4 is clear.
        byte flagByte0 = (byte)RealViewPanel.readInt(in, 1);
        zoomEnabled = ((flagByte0 & 1) != 0);
        panEnabled = ((flagByte0 & 2) != 0);
        autoRotate = ((flagByte0 & 4) == 0) ? 1 : 0;
        hasBackgroundImage = ((flagByte0 & 8) != 0);
        loopPlayback = ((flagByte0 & 16) != 0);
        showProgress = ((flagByte0 & 32) != 0);
        mirrored = ((flagByte0 & 64) != 0);
        showHotspots = ((flagByte0 & 128) != 0);
        byte flagByte1 = (byte)RealViewPanel.readInt(in, 1);
        colorKeyed = ((flagByte1 & 1) != 0);
        hasTransparency = ((flagByte1 & 2) != 0);
        keyOutline = ((flagByte1 & 4) != 0);
        keyFill = ((flagByte1 & 8) != 0);
        byte flagByte2 = (byte)RealViewPanel.readInt(in, 1);
        hasCursor = ((flagByte2 & 1) != 0);
        frameCount = RealViewPanel.readInt(in, 2);
        frameOffset = RealViewPanel.readInt(in, 2);
        frameDelta = frameCount - frameOffset;
        int iRed   = RealViewPanel.readInt(in, 1);
        int iGreen = RealViewPanel.readInt(in, 1);
        int iBlue  = RealViewPanel.readInt(in, 1);
        int iColor = (iRed << 16) + (iGreen << 8) + iBlue;
        backgroundMode = (byte)RealViewPanel.readInt(in, 1);
        frameDelay = RealViewPanel.readInt(in, 2);
        // Zoom values are stored in hundredths: 150 gives 1.5.
        zoomMin = ((double) RealViewPanel.readInt(in, 2)) / 100;
        zoomMax = ((double) RealViewPanel.readInt(in, 2)) / 100;
        scale     = ((double) RealViewPanel.readInt(in, 2)) / 100;
        keyColor = RealViewPanel.readInt(in, 3);
        keyTolerance = RealViewPanel.readInt(in, 1);
        selectedFrame = RealViewPanel.readInt(in, 1);
        hotspotCount = RealViewPanel.readInt(in, 1);
        frames = new Image[frameCount];
        frameTypes = new byte[frameCount];
        // Rows start empty rather than null, so frames without hotspots read as zero-length
        // arrays.
        hotspots = new Rectangle[frameCount][0];
        hotspotTypes = new byte[frameCount][0];
        backgroundColor = new Color(iColor);
        setBackground(backgroundColor);
        // Uses bufferGraphics, so initBuffers must already have run.
        bufferGraphics.clearRect(0, 0, size().width, size().height);
        drawBuffer();
    }

    /** Put the panel in its starting state */
    public void initialize() {
        resetState();
    }

    /** Load the model file given to the constructor */
    public boolean load() {
        return loadFile(fileUrl);
    }

    /** Load a model file: header, settings, background, frames, hotspots and sounds */
    public boolean loadFile(String sFile) {
        // Names that are neither http nor file URLs are taken relative to the applet's code base.
        if (!sFile.startsWith("http://") && !sFile.startsWith("file")) {
            sFile = applet.getCodeBase() + sFile;
        }
        resetState();
        loading = true;
        bytesLoaded = 0;
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        URL url;
        InputStream in;
        try {
            url = new URL(sFile);
            url.openConnection().setDefaultUseCaches(true);
            in = url.openStream();
        }
        catch (Exception e) {
            reportError(e, "openConnection");
            return false;
        }
        try {
            String sAppletVersion = "RV3D" + VERSION;
            String sFileVersion = readString(in);
            // The version number follows the four-letter tag. A string that is too short or not
            // numeric throws here and is reported by the catch below. Accepted versions run from
            // MIN_VERSION to VERSION inclusive.
            fileVersion = Double.valueOf(sFileVersion.substring(4)).doubleValue();
            if (!sFileVersion.startsWith("RV3D") || fileVersion < MIN_VERSION || fileVersion > VERSION) {
                bufferGraphics.drawString("Incompatible file version", 10, 20);
                bufferGraphics.drawString("RealApplet version : " + sAppletVersion, 10, 35);
                bufferGraphics.drawString("RV3D file version : " + sFileVersion, 10, 50);
                in.close();
                dispose();
                return false;
            }
            // These reads must follow the file layout in this order; each one consumes its bytes
            // from the same stream.
            if (!readHeader(in)) return false;
            readHotspotTypes(in);
            readMouseButtons(in);
            readSettings(in);
            checkUrl(url);
            boolean firstFramePending = true;
            // when set, the first image in the stream is the background
            boolean backgroundPending = hasBackgroundImage;
            totalBytes = readInt(in, 3);
            // The stream holds, in order, an optional background image, then a preview image shown
            // while loading but not stored as a frame. Next come frameCount frames, each followed
            // by its type byte and hotspots. With frameCount 0 only the preview is read.
            while (backgroundPending || firstFrame == null || currentFrame < frameCount) {
                Image image = loadImage(in);
                if (image == null) {
                    bufferGraphics.drawString("Error in File (Code 103 + " + currentFrame + ")", 10, 35);
                    in.close();
                    dispose();
                    return false;
                }
                if (backgroundPending) {
                    backgroundPending = false;
                    drawStaticImage(image);
                    continue;
                }
                if (firstFramePending) {
                    firstFramePending = false;
                    if (firstFrame == null) {
                        firstFrame = image;
                        drawFirstFrame();
                    }
                    continue;
                }
                // readHotspots fills the slot at currentFrame, so it must run before addFrame
                // advances it.
                frameTypes[currentFrame] = (byte) readInt(in, 1);
                readHotspots(in);
                addFrame(image);
            }
            // The stream stays open here. SoundLoader reads the sounds that follow the images and
            // closes it.
            soundLoader = new SoundLoader(this, in);
        }
        catch (Exception e) {
            try { in.close(); } catch (Exception x) {}
            reportError(e, "LoadFile");
            return false;
        }
        loading = false;
        setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        return true;
    }

    protected String getHostAddress(URL ulLocation) {
        try {
            // InetAddress.toString gives "name/address", so the text after the last slash is the
            // numeric address. Returns an empty string when the lookup fails.
            String sServerName = InetAddress.getByName(ulLocation.getHost()).toString();
            int iChar = sServerName.lastIndexOf("/");
            return sServerName.substring(iChar + 1);
        }
        catch (Exception e) {}
        return "";
    }

    /** Create the buffer image and the graphics contexts */
    public void initBuffers() {
        // Needs a displayed panel with a non-zero size; createImage returns null otherwise.
        bufferImage = createImage(size().width, size().height);
        screenGraphics = getGraphics();
        bufferGraphics = bufferImage.getGraphics();
    }

    protected boolean readHotspots(InputStream in) {
        int iItems = readInt(in, 1);
        if (iItems > 0) {
            hotspots[currentFrame] = new Rectangle[iItems];
            hotspotTypes[currentFrame] = new byte[iItems];
            for (int i = 0; i < iItems; i++) {
                int iLeft   = RealViewPanel.readInt(in, 2);
                int iTop    = RealViewPanel.readInt(in, 2);
                int iRight  = RealViewPanel.readInt(in, 2);
                int iBottom = RealViewPanel.readInt(in, 2);
                // Stored as left, top, right, bottom: 10, 20, 50, 60 gives a 40 by 40 rectangle at
                // 10, 20.
                hotspots[currentFrame][i] = new Rectangle(iLeft, iTop, iRight - iLeft, iBottom - iTop);
                hotspotTypes[currentFrame][i] = (byte) RealViewPanel.readInt(in, 1);
            }
        }
        return true;
    }

    protected void drawStaticImage(Image image) {
        // Background mode 1 tiles the image and 2 stretches it. Mode 0 or any other value centers
        // it over the background color. The result is kept in backImage.
        backImage = applet.createImage(applet.size().width, applet.size().height);
        waitForImage(backImage);
        int iWidth = image.getWidth(null);
        int iHeight = image.getHeight(null);
        int i;
        int j;
        Graphics bg = backImage.getGraphics();
        switch(backgroundMode) {
        case 1: // tile
            for (i = 0; i < size().width; i += iWidth)
                for (j = 0; j < size().height; j += iHeight)
                    bg.drawImage(image, i, j, iWidth, iHeight, null);
            break;
        case 2: // stretch to fit window
            bg.drawImage(image, 0, 0, size().width, size().height, null);
            break;
        case 0: // center in window
        default:
            bg.setColor(backgroundColor);
            bg.fillRect(0, 0, size().width, size().height);
            bg.drawImage(image,
                   size().width / 2 - iWidth / 2,
                   size().height / 2 - iHeight / 2,
                   iWidth, iHeight, null);
            break;
        }
        bufferGraphics.drawImage(backImage, 0, 0, size().width, size().height, null);
        drawProgress(bufferGraphics, "Loading graphics", bytesLoaded, totalBytes);
        drawBuffer();
    }

    public void pause(int time) {
        try { Thread.sleep(time); }
        catch (Exception e) {
            reportError(e, "ThreadSleep");
        }
    }

    protected boolean checkUrl(URL urlPage) {
        return true;
    }

    protected void drawRegistration() {
        bufferGraphics.setColor(new Color(212, 208, 200));
        bufferGraphics.fill3DRect(0, 0, size().width, size().height, true);
        bufferGraphics.setColor(Color.black);
        bufferGraphics.drawString("Acme Studio" + " version " + VERSION, 10, 20);
        bufferGraphics.drawString("Registered to :", 10, 50);
        bufferGraphics.drawString(registeredName, 10, 70);
        bufferGraphics.drawString(registeredCompany, 10, 85);
        bufferGraphics.drawString("http://www.acme-studio.example", 10, size().height - 10);
        drawBuffer();
    }

    /**
        Redraw the buffer and stop any sound being played
    */
    public void dispose() {
        // Only redraws and stops sound; images stay until release.
        drawBuffer();
        if (soundLoader != null) {
            soundLoader.stopSound();
            soundLoader = null;
        }
    }

    /**
        Free the frames, images and sound loader
    */
    public void release() {
        // Dropping the references lets the images be collected; System.gc only requests a
        // collection.
        for (int i = 0; i < frames.length; i++) frames[i] = null;
        soundLoader  = null;
        bufferImage  = null;
        backImage    = null;
        firstFrame   = null;
        System.gc();
    }

    /**
        Create a panel for the given applet and model file
    */
    public RealViewPanel(Applet applet, String sFile) {
        this.applet = applet;
        fileUrl = sFile;
    }

}
