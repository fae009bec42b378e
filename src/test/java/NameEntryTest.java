/*
 * Ends games on a shared panel with score 20000 to reach name entry, then drives the letter grid
 * with the arrows and Space. The keys run 0 to 28: 25 adds Z, 26 adds _, 27 deletes the last
 * letter and 28 ends the entry. Ending returns GameMode to 1 and sets ThreadAction to hand the
 * result on.
 */
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static java.awt.event.KeyEvent.VK_DOWN;
import static java.awt.event.KeyEvent.VK_LEFT;
import static java.awt.event.KeyEvent.VK_RIGHT;
import static java.awt.event.KeyEvent.VK_SPACE;
import static java.awt.event.KeyEvent.VK_UP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NameEntryTest {

    static neptune game;

    @BeforeAll
    static void start() {
        game = Games.atTitle();
    }

    /** Moves to a key of the grid and picks it. */
    static void pick(int letter) {
        neptune.CurrentLetter = letter;
        Games.tap(game, VK_SPACE);
    }

    @Test
    void aHighScoreOpensNameEntryAndEndHandsTheNameOn() {
        neptune.HighScoreName = "";
        neptune.ThreadAction = neptune.NO_ACTION;
        Games.reachNameEntry(game, 20000);
        assertEquals(20000, neptune.HighScore);

        // the grid wraps left and right, and clamps up and down
        neptune.CurrentLetter = 0;
        Games.tap(game, VK_LEFT);
        // Left from key 0 wraps to the last key, 28.
        assertEquals(28, neptune.CurrentLetter);
        Games.tap(game, VK_RIGHT);
        assertEquals(0, neptune.CurrentLetter);
        Games.tap(game, VK_UP);
        assertEquals(0, neptune.CurrentLetter);
        Games.tap(game, VK_DOWN, VK_DOWN, VK_DOWN);
        // Three Downs from key 0 step to 24, eight keys per row, and a fourth Down stays there.
        assertEquals(24, neptune.CurrentLetter);
        Games.tap(game, VK_DOWN);
        assertEquals(24, neptune.CurrentLetter);
        Games.tap(game, VK_LEFT, VK_DOWN);
        assertEquals(28, neptune.CurrentLetter);

        // Right then Space, done twice, picks keys 1 and 2, which append A and B.
        Games.tap(game, VK_RIGHT, VK_SPACE, VK_RIGHT, VK_SPACE);
        assertEquals("AB", neptune.HighScoreName);
        pick(27);
        assertEquals("A", neptune.HighScoreName);
        pick(25);
        pick(26);
        assertEquals("AZ_", neptune.HighScoreName);
        pick(28);
        assertEquals("AZ", neptune.HighScoreName);
        assertEquals(1, neptune.GameMode);
        assertEquals(1, neptune.ThreadAction, "the name goes to the high-score thread");
        assertTrue(neptune.AbsLoopCnt >= 1700 && neptune.AbsLoopCnt < 1800, "the high scores screen comes next");

        // a name with no letter is dropped
        neptune.ThreadAction = neptune.NO_ACTION;
        neptune.HighScoreName = "";
        Games.reachNameEntry(game, 20000);
        pick(26);
        pick(28);
        assertEquals("", neptune.HighScoreName);
        assertEquals(2, neptune.ThreadAction);
        assertEquals(1, neptune.GameMode);
    }

    @Test
    void rememberNameKeepsOrClearsTheLastName() {
        // RememberName decides whether HighScoreName still holds the last name when the next entry
        // opens.
        game.RememberName = true;
        neptune.HighScoreName = "";
        Games.reachNameEntry(game, 20000);
        pick(25);
        pick(28);
        assertEquals("Z", neptune.HighScoreName);

        Games.reachNameEntry(game, 20000);
        assertEquals("Z", neptune.HighScoreName, "Remember name : Yes");
        // Each later entry is closed with key 28, so the panel goes back to the title for the next
        // reachNameEntry.
        pick(28);

        game.RememberName = false;
        Games.reachNameEntry(game, 20000);
        assertEquals("", neptune.HighScoreName, "Remember name : No");
        pick(28);
    }
}
