/*
 * A thread that reads the sound section at the end of a model stream, after the frames. Each sound
 * is decrypted with the owner panel's cipher and kept in memory so that playSound can play it by
 * index. playSound stops the current clip before it starts a new one.
 */
import java.io.EOFException;
import java.io.InputStream;

import sun.audio.AudioData;
import sun.audio.AudioDataStream;
import sun.audio.AudioPlayer;
import sun.audio.AudioStream;

public class SoundLoader extends Thread {

    RealViewPanel owner;
    AudioData[] sounds;
    InputStream input;
    InputStream currentStream;
    public int bytesRead;
    public int totalBytes;
    AudioPlayer audioPlayer;

    public void playSound(int soundIndex) {
        stopSound();
        try {
            currentStream = new AudioStream(new AudioDataStream(sounds[soundIndex]));
        }
        catch (Exception e) {
            owner.reportError(e, "playSound");
            return;
        }
        audioPlayer.start(currentStream);
    }

    public SoundLoader(RealViewPanel owner, InputStream input) {
        this.owner = owner;
        this.input = input;
        totalBytes = RealViewPanel.readInt(input, 3);
        // A total of zero means the file has no sounds, so the stream is closed without starting
        // the thread.
        if (totalBytes > 0) start();
        else {
            try { input.close(); } catch (Exception e) {}
        }
    }

    public void run() {
        try {
            int nLength = RealViewPanel.readInt(input, 1);
            if (nLength > 0) {
                owner.repaint();
                audioPlayer = AudioPlayer.player;
                // The data is read in chunks of one hundredth of the total, but at least 1024
                // bytes; for a total of 50000 that gives 500, which is raised to 1024.
                int chunk = totalBytes / 100;
                if (chunk < 1024) chunk = 1024;
                bytesRead = 0;
                sounds = new AudioData[nLength];
                for (int i = 0; i < nLength; i++) {
                    int nOffset = 0;
                    int count = RealViewPanel.readInt(input, 3);
                    byte[] buf = new byte[count];
                    while (nOffset < count) {
                        owner.drawProgress(owner.getGraphics(), "Loading sounds", bytesRead, totalBytes);
                        int nDelta = count - nOffset;
                        if (nDelta > chunk) nDelta = chunk;
                        int nRead = input.read(buf, nOffset, nDelta);
                        if (nRead < 0) throw new EOFException();
                        // Decryption continues from the owner's shared cipher position, so the
                        // sounds must be read in stream order, right after the frames.
                        owner.decrypt(buf, nOffset, nRead);
                        nOffset += nRead;
                        bytesRead += nRead;
                    }
                    sounds[i] = new AudioData(buf);
                    owner.repaint();
                }
            }
            input.close();
        }
        catch (Exception e) {
            try { input.close(); } catch (Exception x) {}
            owner.reportError(e, "Load Sound");
        }
    }

    public void stopSound() {
        // Nothing is stopped until run has set audioPlayer.
        if (audioPlayer != null) {
            audioPlayer.stop(currentStream);
        }
    }

}
