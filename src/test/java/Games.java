import java.awt.Component;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Wires the games as their main methods do, and plays keys into them. */
class Games {

    /** A Frame holding the panel, shown, then init(): the game loop runs. */
    static neptune start() {
        Frame frame = new Frame();
        neptune game = new neptune();
        game.setSize(neptune.ScreenWidth, neptune.ScreenHeight);
        frame.add(game);
        frame.pack();
        frame.setSize(neptune.ScreenWidth, neptune.ScreenHeight);
        frame.setVisible(true);
        frame.addWindowListener(new FrameListener());
        game.init();
        return game;
    }

    /** A running game that has reached the title screen. */
    static neptune atTitle() {
        neptune game = start();
        waitFor("title screen", () -> neptune.GameMode == 1);
        return game;
    }

    static void press(Component game, int key) {
        KeyEvent e = new KeyEvent(game, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED);
        ((java.awt.event.KeyListener) game).keyPressed(e);
    }

    static void release(Component game, int key) {
        KeyEvent e = new KeyEvent(game, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED);
        ((java.awt.event.KeyListener) game).keyReleased(e);
    }

    static void tap(Component game, int key) {
        press(game, key);
        release(game, key);
    }

    /** Waits at most 15 seconds for the condition. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
