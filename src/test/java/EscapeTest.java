import java.awt.event.KeyEvent;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** On panels whose loop is not running: in a running game GameMode 2 ends the program. */
class EscapeTest {

    @Test
    void escapeInTheTutorialReturnsToTheTitle() {
        neptune game = new neptune();
        neptune.PlayMode = 0;
        neptune.GameMode = 0;
        game.ShipId = 3;
        game.ThingType[3] = 2;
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
        neptune.PlayMode = 0;
        neptune.GameMode = 1;
        Games.tap(game, KeyEvent.VK_ESCAPE);
        assertEquals(2, neptune.GameMode);

        neptune.PlayMode = 1;
        neptune.GameMode = 0;
        game.ShipId = 3;
        Games.tap(game, KeyEvent.VK_ESCAPE);
        assertEquals(2, neptune.GameMode);
    }
}
