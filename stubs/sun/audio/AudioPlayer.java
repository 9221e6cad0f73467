// Stand-in for sun.audio.AudioPlayer, which left the JDK after Java 8: plays an AudioStream
// through a javax.sound.sampled Clip. Where no line can be had (no sound device), it stands in
// for that device and plays nothing.
package sun.audio;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

public class AudioPlayer {
    public static final AudioPlayer player = new AudioPlayer();

    private final Map<InputStream, Clip> clips = new HashMap<>();

    public synchronized void start(InputStream stream) {
        try {
            Clip clip = AudioSystem.getClip();
            // Non-AudioInputStream streams play nothing here; the JDK player played any stream.
            clip.open((AudioInputStream) stream);
            clip.start();
            clips.put(stream, clip);
        }
        catch (Exception e) {
            // no line to play on
        }
    }

    public synchronized void stop(InputStream stream) {
        Clip clip = clips.remove(stream);
        if (clip != null) {
            clip.stop();
            clip.close();
        }
    }
}
