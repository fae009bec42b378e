import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

import java.io.BufferedInputStream;

/**
 * The sounds of the earlier version (test). Each constant loads the WAV of its own name from the
 * classpath root into a Clip; where there is no audio line the clip stays null and play() is
 * silent.
 */
public enum SoundEffect {
    POP0("pop0.wav"), POP1("pop1.wav"), ALIEN_HIT("alien_hit.wav"), DOH("doh.wav"),
    RESUPPLY("resupply.wav"), SPLASH0("splash0.wav"), SPLASH1("splash1.wav"),
    SPLASH2("splash2.wav"), START("start.wav"), DEAD("dead.wav"), HEARTBEAT("heartbeat.wav"),
    CLICK("click.wav");

    private Clip clip;

    SoundEffect(String name) {
        try {
            AudioInputStream in = AudioSystem.getAudioInputStream(new BufferedInputStream(
                    SoundEffect.class.getClassLoader().getResourceAsStream(name)));
            clip = AudioSystem.getClip();
            clip.open(in);
        } catch (Exception e) {
            clip = null;
        }
    }

    // Restarts the sound from its beginning, cutting off a play still running.
    public void play() {
        if (clip == null)
            return;
        if (clip.isRunning())
            clip.stop();
        clip.setFramePosition(0);
        clip.start();
    }
}
