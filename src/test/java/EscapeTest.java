/*
 * Sets the static modes on fresh neptune panels, taps Escape, and checks where each case leads:
 * tutorial play goes back to the title and clears the ship, and any other case sets GameMode 2.
 */
import java.awt.event.KeyEvent;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** On panels whose loop is not running: in a running game GameMode 2 ends the program. */
class EscapeTest {

    @Test
    void escapeInTheTutorialReturnsToTheTitle() {
        neptune game = new neptune();
        neptune.PlayMode = neptune.PM_TUTORIAL;
        neptune.GameMode = neptune.GAME;
        // ShipId and the type of slot 3 are set by hand so the test can see both reset to -1 when
        // the tutorial is left.
        game.ShipId = 3;
        game.ThingType[3] = game.SHIP;
        Games.tap(game, KeyEvent.VK_ESCAPE);
        assertEquals(1, neptune.GameMode);
        assertEquals(1, neptune.PlayMode);
        assertEquals(0, neptune.AbsLoopCnt);
        assertEquals(-1, game.ShipId);
        assertEquals(-1, game.ThingType[3]);
    }

    @Test
    void escapeElsewhereEndsTheGame() {
        neptune game = new neptune();
        neptune.PlayMode = neptune.PM_TUTORIAL;
        neptune.GameMode = neptune.SPLASH;
        Games.tap(game, KeyEvent.VK_ESCAPE);
        assertEquals(2, neptune.GameMode);

        neptune.PlayMode = neptune.PM_EASY;
        neptune.GameMode = neptune.GAME;
        game.ShipId = 3;
        Games.tap(game, KeyEvent.VK_ESCAPE);
        assertEquals(2, neptune.GameMode);
    }
}
