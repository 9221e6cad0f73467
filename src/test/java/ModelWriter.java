/*
 * Writes RV3D model files for the tests and for an example folder. Its fields hold every header
 * setting, frame, hotspot and sound, with defaults that make a working object model, and toBytes
 * lays them out in one fixed order. The four encoded header strings also serve as a running key
 * that block() adds to every image and sound byte, so toBytes sets the key before any block is
 * written. Hotspot types are serialised as they are declared; numbers of several bytes go out low
 * byte first.
 */
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/** Writes RV3D streams the way RealViewPanel.loadFile and RealEngine.loadModel read them. */
class ModelWriter {
    String version = "RV3D2.4";
    String registeredName = "Jane Doe";
    String type = "Interactive";
    String company = "Example Ltd";
    /** rotateButton, hotspotButton (hover), zoomButton, panButton, resetButton */
    int[] buttons = {1, 0, 2, 3, 2};
    /** settings byte 0: 1 zoom, 2 pan, 4 no extra rotate step, 8 background image, 16 loop, 64 mirrored */
    int flags0 = 1 | 2;
    /** settings byte 1: 1 colour key, 2 transparency, 4 outline, 8 flood fill */
    int flags1;
    int frameOffset;
    Color background = Color.white;
    int backgroundMode;
    int pause = 20;
    int zoomMin = 50;
    int zoomMax = 200;
    int scale = 100;
    /**
     * Written as its three low bytes, low first, so 0x00C800 goes out as 00, C8, 00.
     */
    int keyColor;
    int tolerance;
    BufferedImage backgroundImage;
    BufferedImage preview = solid(40, 40, Color.gray);
    final List<BufferedImage> frames = new ArrayList<>();
    final List<Integer> frameTypes = new ArrayList<>();
    final List<int[][]> hotspots = new ArrayList<>();
    /**
     * Holds the declared types already serialised; hotspotTypeCount goes out as a single byte
     * before them.
     */
    final ByteArrayOutputStream hotspotTypes = new ByteArrayOutputStream();
    int hotspotTypeCount;
    final List<byte[]> sounds = new ArrayList<>();

    private byte[] key;
    /**
     * Index of the next key byte; it carries over from one block to the next within one toBytes
     * call.
     */
    private int keyPosition;

    static BufferedImage solid(int width, int height, Color color) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        return image;
    }

    /** One second of a tone as WAV data; the pitch tells sounds apart. */
    static byte[] wav(int pitch) throws IOException {
        byte[] samples = new byte[8000];
        // 8000 signed 8-bit samples of amplitude 100; the phase grows by pitch / 8000 radians a
        // sample, so at 8000 samples a second the tone turns pitch radians a second, about 95 Hz
        // for 600.
        for (int i = 0; i < samples.length; i++) samples[i] = (byte) (100 * Math.sin(i * pitch / 8000.0));
        AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AudioSystem.write(new AudioInputStream(new java.io.ByteArrayInputStream(samples), format, samples.length), AudioFileFormat.Type.WAVE, out);
        return out.toByteArray();
    }

    static final Color[] COLORS = {Color.orange, Color.green, Color.blue, Color.yellow};

    /** The object model: four horizontal frames; frame 0 has a link, a model and a sound hotspot. */
    static ModelWriter object() throws IOException {
        // Types 0, 1 and 2 all have an outline and a title; type 0 links to a target in a new
        // frame, type 1 loads the second model, type 2 plays sound 1.
        ModelWriter m = new ModelWriter()
            .hotspotType(1 | 2 | 4, "Go to link", "example.org/page", "_blank", null, 0)
            .hotspotType(1 | 2 | 8, "Next model", null, null, "example/second.rv3d", 0)
            .hotspotType(1 | 2 | 16, "Play sound", null, null, null, 1);
        // Each hotspot is x1, y1, x2, y2 and a type index: three full-height bands across frame 0,
        // at columns 0 to 24, 28 to 52 and 56 to 80, each using its own type.
        m.frame(solid(80, 80, COLORS[0]), 1, new int[] {0, 0, 24, 80, 0}, new int[] {28, 0, 52, 80, 1}, new int[] {56, 0, 80, 80, 2});
        for (int i = 1; i < 4; i++) m.frame(solid(80, 80, COLORS[i]), 1);
        m.sounds.add(wav(300));
        m.sounds.add(wav(600));
        return m;
    }

    static ModelWriter second() {
        return new ModelWriter().frame(solid(80, 80, Color.magenta), 1);
    }

    /** A panorama strip whose columns tell where they are: red is x % 256, green 120 * (x / 256). */
    static ModelWriter panorama() {
        // 720 columns make two a degree; column 600, for instance, gets red 88 and green 240, with
        // blue fixed at 60.
        BufferedImage strip = new BufferedImage(720, 90, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 720; x++)
            for (int y = 0; y < 90; y++) strip.setRGB(x, y, new Color(x % 256, 120 * (x / 256), 60).getRGB());
        ModelWriter m = new ModelWriter().frame(strip, 1);
        m.type = "Panorama";
        return m;
    }

    /** Writes the example models into the folder given; the object model has a tiled background. */
    public static void main(String[] args) throws IOException {
        File dir = new File(args[0]);
        ModelWriter object = object();
        object.flags0 |= 8;
        object.backgroundMode = 1;
        object.backgroundImage = solid(20, 20, Color.lightGray);
        object.backgroundImage.getGraphics().fillRect(0, 0, 10, 10);
        object.writeTo(dir, "object.rv3d");
        second().writeTo(dir, "second.rv3d");
        panorama().writeTo(dir, "panorama.rv3d");
    }

    ModelWriter frame(BufferedImage image, int frameType, int[]... frameHotspots) {
        frames.add(image);
        frameTypes.add(frameType);
        hotspots.add(frameHotspots);
        return this;
    }

    /** A hotspot type: flags 1 outline, 2 title, 4 link (target, frame), 8 model, 16 sound. */
    ModelWriter hotspotType(int flags, String title, String target, String frame, String model, int sound) {
        // The flags byte comes first, then only the fields its bits call for, in the order title,
        // target and frame, model, sound; bit 1 adds no data.
        hotspotTypes.write(flags);
        if ((flags & 2) != 0) string(hotspotTypes, title);
        if ((flags & 4) != 0) { string(hotspotTypes, target); string(hotspotTypes, frame); }
        if ((flags & 8) != 0) string(hotspotTypes, model);
        if ((flags & 16) != 0) hotspotTypes.write(sound);
        hotspotTypeCount++;
        return this;
    }

    File writeTo(File dir, String name) throws IOException {
        File file = new File(dir, name);
        Files.write(file.toPath(), toBytes());
        return file;
    }

    byte[] toBytes() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        string(out, version);
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        // Each header string is encoded and prefixed with its 2-byte length; the fourth names the
        // writer.
        for (String s : new String[] {registeredName, type, company, "ModelWriter"}) {
            byte[] encoded = encode(s);
            number(header, encoded.length, 2);
            header.write(encoded);
        }
        // The key is the whole header block, length prefixes included, and it restarts at position
        // 0 so each call produces the same bytes.
        key = header.toByteArray();
        keyPosition = 0;
        number(out, key.length, 2);
        out.write(key);
        out.write(hotspotTypeCount);
        hotspotTypes.writeTo(out);
        // Five button codes, the two flag bytes and a zero byte, then frame count and frame offset
        // in 2 bytes each.
        for (int button : buttons) out.write(button);
        out.write(flags0);
        out.write(flags1);
        out.write(0);
        number(out, frames.size(), 2);
        number(out, frameOffset, 2);
        // Background colour as red, green and blue bytes, followed by the background mode.
        out.write(background.getRed());
        out.write(background.getGreen());
        out.write(background.getBlue());
        out.write(backgroundMode);
        number(out, pause, 2);
        number(out, zoomMin, 2);
        number(out, zoomMax, 2);
        number(out, scale, 2);
        number(out, keyColor, 3);
        out.write(tolerance);
        // Two zero bytes close the settings before the image section.
        out.write(0);
        out.write(0);
        ByteArrayOutputStream images = new ByteArrayOutputStream();
        // imageBytes counts only the PNG data, not the 3-byte lengths or the frame records, and is
        // written ahead of them.
        int imageBytes = 0;
        List<BufferedImage> all = new ArrayList<>();
        // Order: the background image only when flag 8 is set, then the preview, then the frames.
        if ((flags0 & 8) != 0) all.add(backgroundImage);
        all.add(preview);
        all.addAll(frames);
        for (int i = 0; i < all.size(); i++) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(all.get(i), "png", png);
            imageBytes += png.size();
            block(images, png.toByteArray());
            // The one or two leading images give a negative index and get no frame record; with a
            // background image, i 2 is frame 0.
            int frame = i - (all.size() - frames.size());
            if (frame >= 0) {
                // Each frame's PNG is followed by its type byte, a hotspot count byte and, per
                // hotspot, four 2-byte coordinates and a type byte; these bytes are not shifted by
                // the key.
                images.write(frameTypes.get(frame));
                images.write(hotspots.get(frame).length);
                for (int[] h : hotspots.get(frame)) {
                    for (int j = 0; j < 4; j++) number(images, h[j], 2);
                    images.write(h[4]);
                }
            }
        }
        number(out, imageBytes, 3);
        images.writeTo(out);
        int soundBytes = 0;
        // The total counts raw sound data only; the count byte and the blocks follow only when it
        // is above 0, so an empty sound list writes just three zero bytes.
        for (byte[] sound : sounds) soundBytes += sound.length;
        number(out, soundBytes, 3);
        if (soundBytes > 0) {
            out.write(sounds.size());
            for (byte[] sound : sounds) block(out, sound);
        }
        return out.toByteArray();
    }

    /** The header strings' encoding, which RealViewPanel.decodeStrings reverses. */
    static byte[] encode(String s) {
        // Each character becomes its code minus 32 as three decimal digits, with a 0 added if the
        // digit count is odd; each pair of digits then becomes one byte of 32 plus ten times the
        // second digit plus the first. For A, 33 gives 033, padded 0330, and bytes 62 and 35.
        StringBuilder digits = new StringBuilder();
        for (char c : s.toCharArray()) digits.append(String.format("%03d", c - 32));
        if (digits.length() % 2 != 0) digits.append('0');
        byte[] encoded = new byte[digits.length() / 2];
        for (int i = 0; i < encoded.length; i++) {
            encoded[i] = (byte) (32 + (digits.charAt(2 * i + 1) - '0') * 10 + digits.charAt(2 * i) - '0');
        }
        return encoded;
    }

    /** A 3-byte length and the data, which decrypt() takes back with the running key. */
    private void block(ByteArrayOutputStream out, byte[] data) {
        // The length goes out plain; each data byte is added to the next key byte, keeping the low
        // 8 bits, and the key wraps after its last byte, so blocks must be read back in the order
        // written.
        number(out, data.length, 3);
        for (byte b : data) {
            out.write(b + key[keyPosition]);
            keyPosition = (keyPosition + 1) % key.length;
        }
    }

    private static void string(ByteArrayOutputStream out, String s) {
        // One length byte, then the string's bytes; the char count equals the byte count only for
        // one-byte characters such as ASCII.
        out.write(s.length());
        out.write(s.getBytes(), 0, s.length());
    }

    private static void number(ByteArrayOutputStream out, int value, int size) {
        // Low byte first, each write keeping 8 bits; 720 in 2 bytes is D0 then 02.
        for (int i = 0; i < size; i++) out.write(value >> (8 * i));
    }
}
