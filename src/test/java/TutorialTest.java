/*
 * Starts a tutorial from the title screen with the up and space taps, which select play mode 0. It
 * checks that meeting an aim advances TutorialNumber, and that finishing the last step ends the
 * tutorial and returns to the splash screen in easy mode.
 */
import org.junit.jupiter.api.Test;

import static java.awt.event.KeyEvent.VK_SPACE;
import static java.awt.event.KeyEvent.VK_UP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TutorialTest {

    @Test
    void eachAimMetAdvancesTheTutorialAndTheLastReturnsToTheTitle() {
        neptune game = Games.atTitle();
        Games.tap(game, VK_UP, VK_SPACE);
        assertEquals(0, neptune.PlayMode);
        Games.waitFor("the first aim", () -> Games.showing(game, "Shoot 3 aliens") && game.TutorialCnt < 0);
        assertEquals(0, game.TutorialNumber);

        Games.freeze(game);
        // With 3 aliens hit, the rain count decides the outcome: 39 keeps step 0 and 40 advances
        // to step 1.
        game.AliensHit = 3;
        game.RainCnt = 39;
        Games.call(game, "checkTutorial");
        assertEquals(0, game.TutorialNumber, "39 drops are not enough");
        game.RainCnt = 40;
        Games.call(game, "checkTutorial");
        assertEquals(1, game.TutorialNumber);
        Games.thaw(game);
        assertTrue(Games.showing(game, "Well done!"));
        game.TutorialCnt = 2;
        Games.waitFor("the second aim", () -> Games.showing(game, "Get 4 bubbles") && game.TutorialCnt < 0);
        // By the second aim a ship exists.
        assertTrue(game.ShipId >= 0);

        // the last step: stay alive for a minute
        Games.freeze(game);
        // Jumping to step 7 with 61 seconds already passes the one-minute aim, so the running game
        // moves to step 8 by itself.
        game.TutorialNumber = 7;
        game.TotalSeconds = 61;
        Games.thaw(game);
        Games.waitFor("the end of the tutorial", () -> game.TutorialNumber == 8 && Games.showing(game, "Tutorial finished!"));
        Games.waitFor("the title screen", () -> neptune.GameMode == neptune.SPLASH && neptune.PlayMode == neptune.PM_EASY);
    }
}
