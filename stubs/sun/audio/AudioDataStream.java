// Stand-in for sun.audio.AudioDataStream, which left the JDK after Java 8: streams an AudioData's bytes.
package sun.audio;

import java.io.ByteArrayInputStream;

public class AudioDataStream extends ByteArrayInputStream {
    public AudioDataStream(AudioData data) {
        super(data.buffer);
    }
}
