// Stand-in for sun.audio.AudioStream, which left the JDK after Java 8: reads a sound's format
// through javax.sound.sampled and streams its samples; data that isn't a sound throws IOException.
package sun.audio;

import java.io.IOException;
import java.io.InputStream;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class AudioStream extends AudioInputStream {
    public AudioStream(InputStream in) throws IOException {
        this(open(in));
    }

    private AudioStream(AudioInputStream audio) {
        super(audio, audio.getFormat(), audio.getFrameLength());
    }

    private static AudioInputStream open(InputStream in) throws IOException {
        try {
            return AudioSystem.getAudioInputStream(in);
        }
        catch (UnsupportedAudioFileException e) {
            throw new IOException(e.getMessage());
        }
    }
}
