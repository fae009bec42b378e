// Stand-in for the TinySound audio library, which no package registry serves. It holds only the
// members the game calls and plays the WAVs through javax.sound.sampled.
package kuusisto.tinysound;

import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class TinySound {

    static boolean running = false;

    public static void init() {
        running = true;
    }

    /** Reads and decodes the named WAV from the classpath root. */
    public static Sound loadSound(String name) {
        try (InputStream in = TinySound.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                System.err.println("TinySound: no such sound " + name);
                return new Sound(null, null);
            }
            AudioInputStream audio = AudioSystem.getAudioInputStream(new BufferedInputStream(in));
            return new Sound(audio.getFormat(), audio.readAllBytes());
        } catch (Exception e) {
            System.err.println("TinySound: cannot read " + name + ": " + e);
            return new Sound(null, null);
        }
    }

    public static void shutdown() {
        running = false;
    }
}
