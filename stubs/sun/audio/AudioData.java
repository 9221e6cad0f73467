// Stand-in for sun.audio.AudioData, which left the JDK after Java 8: holds one sound's bytes.
package sun.audio;

public class AudioData {
    final byte[] buffer;

    public AudioData(byte[] buffer) {
        this.buffer = buffer;
    }
}
