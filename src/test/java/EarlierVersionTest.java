/*
 * Runs the main method of test, takes its panel from the first open Frame, and checks that the
 * images load, that the loop counts on in GameMode 1, that Space switches to GameMode 0 with a
 * ship, that held Left moves the ship more than 10 pixels left, and that held Space puts a bullet
 * on screen.
 */
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EarlierVersionTest {

    @Test
    void mainOpensTheEarlierVersionWhereFireStartsAGameToFlyAndShoot() {
        test.main(new String[0]);
        Frame frame = Frame.getFrames()[0];
        test game = (test) frame.getComponent(0);

        assertTrue(frame.isShowing());
        assertNotNull(test.ShipImg);
        assertNotNull(test.AlienImg);
        assertNotNull(test.CloudImg[1]);
        int loops = test.LoopCnt;
        // LoopCnt passing its sampled value by more than 10 shows the loop thread keeps running,
        // not just that it started.
        Games.waitFor("the loop", () -> test.LoopCnt > loops + 10);
        assertEquals(1, game.GameMode);

        Games.tap(game, KeyEvent.VK_SPACE);
        assertEquals(0, game.GameMode);
        assertTrue(game.ShipId >= 0);
        int x = game.ThingX[game.ShipId];
        Games.press(game, KeyEvent.VK_LEFT);
        Games.waitFor("the ship flying left", () -> game.ThingX[game.ShipId] < x - 10);
        Games.release(game, KeyEvent.VK_LEFT);
        Games.press(game, KeyEvent.VK_SPACE);
        Games.waitFor("bullets", () -> Arrays.stream(game.BulletY).anyMatch(y -> y >= 0));
        Games.release(game, KeyEvent.VK_SPACE);
    }
}
