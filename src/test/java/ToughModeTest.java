/*
 * Drives one shared game from the title screen through two ordered tests of the tough-mode warning
 * and its onset. The first test fakes elapsed play time by setting TimeStart and TotalSeconds
 * while the game is frozen. It then waits for a warning in the scenery texts, and then for
 * ToughMode to become nonzero. The second test reuses the same game, resets the tough-mode fields
 * and calls changeDifficulty directly at scores on each side of 50000.
 */
import java.awt.event.KeyEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ToughModeTest {

    /**
     * Created once in start, so the second test depends on the state the first one leaves.
     */
    static neptune game;

    @BeforeAll
    static void start() {
        game = Games.atTitle();
    }

    /**
     * Scans the parallel SceneryCnt and SceneryStr arrays and returns the first live text starting
     * with "Warning", or null if none is showing.
     */
    static String warning(neptune game) {
        for (int i = 0; i < game.SceneryCnt.length; i++) {
            if (game.SceneryCnt[i] > 0 && game.SceneryStr[i].startsWith("Warning")) {
                return game.SceneryStr[i];
            }
        }
        return null;
    }

    @Test
    @Order(1)
    void aMediumGameIsWarnedThenTurnsToughAsWarned() {
        Games.tap(game, KeyEvent.VK_DOWN);
        assertEquals(2, neptune.PlayMode);
        Games.play(game);

        // 110 seconds of play: the warning comes, naming the mode due at 120
        Games.freeze(game);
        neptune.TimeStart = System.currentTimeMillis();
        game.TotalSeconds = 110;
        Games.thaw(game);
        Games.waitFor("the warning", () -> warning(game) != null);
        String warned = warning(game);
        // The warning comes before the mode, so ToughMode is still 0 here.
        assertEquals(0, game.ToughMode);

        // a normal bubble in the water, then 120 seconds: the mode warned of comes
        Games.freeze(game);
        // The bubble's index is kept so its subtype can be checked once the mode starts.
        int bubble = (int) Games.call(game, "addThing", 0, 8, false);
        assertTrue((boolean) Games.call(game, "isInWater", bubble));
        neptune.TimeStart = System.currentTimeMillis();
        game.TotalSeconds = 120;
        Games.thaw(game);
        Games.waitFor("tough mode", () -> game.ToughMode != 0);
        Games.freeze(game);

        // The warning text is the ToughModes entry itself, so the mode taken is exactly the one
        // named.
        assertEquals(warned, game.ToughModes[game.ToughMode]);
        assertEquals("Warning Empty bubbles", warned);
        // Subtype 6 is what the bubble holds after emptying.
        assertEquals(6, game.ThingSubType[bubble], "the bubble in the water is emptied");
        assertTrue(game.ToughModeCnt > 0);
    }

    @Test
    @Order(2)
    void anEasyGameTurnsToughOnlyFrom50000Points() {
        Games.freeze(game);
        // These resets give changeDifficulty a fresh easy game at 115 seconds with no warning
        // shown yet.
        neptune.PlayMode = neptune.PM_EASY;
        game.ToughMode = 0;
        game.ToughModeCnt = -1;
        neptune.TimeStart = System.currentTimeMillis();
        game.TotalSeconds = 115;
        game.LastMadeReallyTough = -1;
        game.ToughModeWarningShown = false;
        Games.call(game, "initMovingText");

        // 49999 stays below the threshold, while 50000 on its own is enough to bring the warning.
        neptune.Score = 49999;
        Games.call(game, "changeDifficulty");
        assertFalse(game.ToughModeWarningShown);

        neptune.Score = 50000;
        Games.call(game, "changeDifficulty");
        assertTrue(game.ToughModeWarningShown);
        assertEquals("Warning Empty bubbles", warning(game));
        Games.thaw(game);
    }
}
