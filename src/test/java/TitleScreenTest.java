import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static java.awt.event.KeyEvent.VK_DOWN;
import static java.awt.event.KeyEvent.VK_I;
import static java.awt.event.KeyEvent.VK_LEFT;
import static java.awt.event.KeyEvent.VK_RIGHT;
import static java.awt.event.KeyEvent.VK_T;
import static java.awt.event.KeyEvent.VK_UP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TitleScreenTest {

    static neptune game;

    @BeforeAll
    static void start() {
        game = Games.atTitle();
    }

    /** Waits for the screen with the given heading and the given next screen to be set up. */
    static void waitForScreen(int next, String heading) {
        Games.waitFor(heading, () -> game.NextSplash == next && Games.showing(game, heading));
    }

    @Test
    @Order(1)
    void leftAndRightBrowseTheSplashScreens() {
        Games.waitFor("the title screen", () -> game.NextSplash == 595);
        Games.tap(game, VK_RIGHT);
        waitForScreen(1195, "Aim");
        Games.tap(game, VK_RIGHT);
        waitForScreen(1795, "Bubbles");
        Games.tap(game, VK_RIGHT);
        waitForScreen(2395, "High Scores");
        Games.tap(game, VK_RIGHT);
        waitForScreen(2595, "Controls");
        Games.tap(game, VK_LEFT);
        waitForScreen(2395, "High Scores");
        Games.tap(game, VK_RIGHT);
        waitForScreen(2595, "Controls");
        // Right from the last screen, Controls, wraps back to the title.
        Games.tap(game, VK_RIGHT);
        Games.waitFor("the title screen", () -> game.NextSplash == 595);
    }

    @Test
    @Order(2)
    void upAndDownPickTheDifficultyOnTheTitleScreenOnly() {
        // Four Downs stop at 3 and four Ups stop at 0, so the mode clamps at both ends.
        Games.tap(game, VK_DOWN, VK_DOWN, VK_DOWN, VK_DOWN);
        assertEquals(3, neptune.PlayMode);
        assertTrue(neptune.ChangedPlayMode);
        Games.tap(game, VK_UP, VK_UP, VK_UP, VK_UP);
        assertEquals(0, neptune.PlayMode);
        Games.tap(game, VK_DOWN);
        assertEquals(1, neptune.PlayMode);

        // past the first 600 loops of the cycle the keys leave it alone
        Games.tap(game, VK_RIGHT);
        // AbsLoopCnt modulo SplashTotal at 600 or more is past the part of the cycle where the
        // keys act.
        Games.waitFor("the aim screen", () -> neptune.AbsLoopCnt % neptune.SplashTotal >= 600);
        Games.tap(game, VK_DOWN);
        assertEquals(1, neptune.PlayMode);
        Games.tap(game, VK_UP);
        assertEquals(1, neptune.PlayMode);
        assertTrue(neptune.AbsLoopCnt >= 600);
    }

    @Test
    void debugKeysCycleTheOverlaysAndTheClouds() {
        assertTrue(game.Testing);
        game.InfoLevel = 0;
        for (int level = 1; level <= 5; level++) {
            Games.tap(game, VK_I);
            assertEquals(level, game.InfoLevel);
        }
        Games.tap(game, VK_I);
        assertEquals(0, game.InfoLevel);

        Games.freeze(game);
        // Slot 24 is set while the loop is held, and T then steps its type from CLOUD to 4, 8 and
        // 3.
        game.ThingType[24] = game.CLOUD;
        Games.tap(game, VK_T);
        assertEquals(4, game.ThingType[24]);
        Games.tap(game, VK_T);
        assertEquals(8, game.ThingType[24]);
        Games.tap(game, VK_T);
        assertEquals(3, game.ThingType[24]);
        game.ThingType[24] = -1;
        Games.thaw(game);
    }
}
