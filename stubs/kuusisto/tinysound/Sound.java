// Stand-in for the TinySound library's Sound (see TinySound.java): plays decoded PCM data on a
// javax.sound.sampled Clip. Where the machine has no audio line it plays nothing.
package kuusisto.tinysound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineEvent;

public class Sound {

    private static boolean noAudioLine = false;
    private final AudioFormat format;
    private final byte[] data;

    Sound(AudioFormat format, byte[] data) {
        this.format = format;
        this.data = data;
    }

    public void play(double volume) {
        play(volume, 0.0);
    }

    /** Volume 1 is the recorded level; pan runs from -1 (left) to 1 (right). */
    public void play(double volume, double pan) {
        if (!TinySound.running || noAudioLine || data == null) {
            return;
        }
        Clip clip;
        try {
            clip = AudioSystem.getClip();
        } catch (Exception e) {
            // No audio device: the game goes on silently.
            noAudioLine = true;
            return;
        }
        try {
            clip.open(format, data, 0, data.length);
            if (clip.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
                FloatControl gain = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
                double dB = volume > 0 ? 20 * Math.log10(volume) : gain.getMinimum();
                gain.setValue((float) Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), dB)));
            }
            FloatControl.Type panType = clip.isControlSupported(FloatControl.Type.PAN)
                    ? FloatControl.Type.PAN : FloatControl.Type.BALANCE;
            if (clip.isControlSupported(panType)) {
                FloatControl side = (FloatControl) clip.getControl(panType);
                side.setValue((float) Math.max(side.getMinimum(), Math.min(side.getMaximum(), pan)));
            }
            clip.addLineListener(e -> {
                if (e.getType() == LineEvent.Type.STOP) {
                    clip.close();
                }
            });
            clip.start();
        } catch (Exception e) {
            // The line could not be opened this time: this play is skipped.
            clip.close();
        }
    }
}
