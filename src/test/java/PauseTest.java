/*
 * Pauses a running game with P and checks that LoopCnt stops and that Up and Down keep PauseIndex
 * within 0 to 4. Left and Right set VolumeInt between 0 and 10, with Volume at a tenth of it, and
 * flip the four switches. P again returns to GameMode 0 with a countdown before the loop counts
 * on.
 */
import org.junit.jupiter.api.Test;

import static java.awt.event.KeyEvent.VK_DOWN;
import static java.awt.event.KeyEvent.VK_LEFT;
import static java.awt.event.KeyEvent.VK_P;
import static java.awt.event.KeyEvent.VK_RIGHT;
import static java.awt.event.KeyEvent.VK_UP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PauseTest {

    @Test
    void pChangesTheOptionsWhilePausedAndResumesAfterGetReady() throws InterruptedException {
        neptune game = Games.atTitle();
        Games.play(game);
        Games.tap(game, VK_P);
        assertEquals(3, neptune.GameMode);
        int loops = neptune.LoopCnt;
        Thread.sleep(200);
        assertEquals(loops, neptune.LoopCnt, "the game stands still");

        Games.tap(game, VK_DOWN, VK_DOWN, VK_DOWN, VK_DOWN, VK_DOWN);
        assertEquals(4, game.PauseIndex);
        Games.tap(game, VK_UP, VK_UP, VK_UP, VK_UP, VK_UP);
        assertEquals(0, game.PauseIndex);

        // Twelve Lefts reach 0 from any volume up to 10, and the later ten Rights from 3 stop at
        // 10.
        for (int i = 0; i < 12; i++) {
            Games.tap(game, VK_LEFT);
        }
        assertEquals(0, game.VolumeInt);
        Games.tap(game, VK_RIGHT, VK_RIGHT, VK_RIGHT);
        assertEquals(3, game.VolumeInt);
        assertEquals(0.3f, game.Volume, 1e-6);
        for (int i = 0; i < 10; i++) {
            Games.tap(game, VK_RIGHT);
        }
        assertEquals(10, game.VolumeInt);

        boolean doh = game.AllowDohSounds, mame = game.MameMode, local = neptune.LocalHighScores, name = game.RememberName;
        // Down then Right or Left on each of rows 1 to 4 flips one switch, so either direction
        // flips it.
        Games.tap(game, VK_DOWN, VK_RIGHT, VK_DOWN, VK_LEFT, VK_DOWN, VK_RIGHT, VK_DOWN, VK_LEFT);
        assertEquals(!doh, game.AllowDohSounds);
        assertEquals(!mame, game.MameMode);
        assertEquals(!local, neptune.LocalHighScores);
        assertEquals(!name, game.RememberName);

        Games.tap(game, VK_P);
        assertEquals(0, neptune.GameMode);
        assertTrue(game.PauseCnt > 0, "Get ready");
        // While PauseCnt counts down, keys are ignored, so Up leaves PauseIndex at 4 and a second
        // P changes nothing.
        Games.tap(game, VK_UP);
        assertEquals(4, game.PauseIndex, "keys wait for the game");
        Games.tap(game, VK_P);
        assertEquals(0, neptune.GameMode);
        assertFalse(neptune.LoopCnt > loops);
        Games.waitFor("the game to go on", () -> game.PauseCnt < 0 && neptune.LoopCnt > loops);
    }
}
