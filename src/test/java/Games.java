import java.awt.Component;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Wires the games as their main methods do, and plays keys into them. */
class Games {

    /** The game's store, emptied: a first start. */
    static Preferences store() {
        Preferences prefs = Preferences.userRoot().node("neptune");
        try {
            prefs.clear();
        } catch (BackingStoreException e) {
            throw new AssertionError(e);
        }
        return prefs;
    }

    /** A Frame holding the panel, shown, then init(): the game loop runs. */
    static neptune start() {
        store();
        return startWithStore();
    }

    static neptune startWithStore() {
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
        waitFor("title screen", () -> neptune.GameMode == neptune.SPLASH);
        return game;
    }

    /** From the title screen (or on the way back to it), Fire starts a game. */
    static void play(neptune game) {
        waitFor("title screen", () -> neptune.GameMode == neptune.SPLASH);
        tap(game, KeyEvent.VK_SPACE);
        waitFor("a ship", () -> neptune.GameMode == neptune.GAME && game.ShipId >= 0);
    }

    /** Plays a game that ends on the given score, up to the name entry it earns. */
    static void reachNameEntry(neptune game, int score) {
        play(game);
        endGame(game, score);
        waitFor("name entry", () -> neptune.GameMode == neptune.HIGH_SCORE);
    }

    /** Empties the ship's shields with the given score and skips the wait on the end stats. */
    static void endGame(neptune game, int score) {
        freeze(game);
        game.TotalSeconds = 60;
        neptune.Score = score;
        game.RechargeAll = -1;
        game.ShipShields = 0;
        thaw(game);
        waitFor("end of game", () -> neptune.GameMode == neptune.END && game.EndCnt > 0);
        freeze(game);
        game.EndCnt = 0;
        thaw(game);
        waitFor("the game's end", () -> neptune.GameMode == neptune.SPLASH || neptune.GameMode == neptune.HIGH_SCORE);
    }

    /** Holds the loop's game logic (it only counts PauseCnt down and paints), so state can be set. */
    static void freeze(neptune game) {
        game.PauseCnt = Integer.MAX_VALUE;
        try {
            Thread.sleep(150);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void thaw(neptune game) {
        game.PauseCnt = -1;
    }

    /** Calls a private method of the game by name and argument count. */
    static Object call(Object target, String name, Object... args) {
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    /** Whether a moving text now on screen starts with the given words. */
    static boolean showing(neptune game, String start) {
        for (int i = 0; i < game.SceneryCnt.length; i++) {
            if (game.SceneryCnt[i] > 0 && game.SceneryStr[i] != null && game.SceneryStr[i].startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    static void press(Component game, int key) {
        ((KeyListener) game).keyPressed(new KeyEvent(game, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED));
    }

    static void release(Component game, int key) {
        ((KeyListener) game).keyReleased(new KeyEvent(game, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED));
    }

    static void tap(Component game, int... keys) {
        for (int key : keys) {
            press(game, key);
            release(game, key);
        }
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
