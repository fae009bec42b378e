/*
 * Checks the high-score list kept in local preferences in two ways. The first test reads it as
 * drawn on the high scores screen of a running game. The second reads it as stored text, where
 * each name keeps only its best score and entries run best first.
 */
import java.lang.reflect.Field;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;

import static java.awt.event.KeyEvent.VK_RIGHT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LocalHighScoresTest {

    @Test
    void localHighScoresShowOnTheHighScoresScreen() {
        neptune game = Games.atTitle();
        neptune.LocalHighScores = true;
        neptune.readHighScores(0);
        neptune.writeHighScores(30000, "ZOE");
        neptune.writeHighScores(20000, "ANN");
        neptune.readHighScores(0);

        // Each Right moves one screen on, and NextSplash values 1195 and 1795 mark the aim and
        // bubbles screens that come before the high scores.
        Games.tap(game, VK_RIGHT);
        Games.waitFor("the aim screen", () -> game.NextSplash == 1195);
        Games.tap(game, VK_RIGHT);
        Games.waitFor("the bubbles screen", () -> game.NextSplash == 1795);
        Games.tap(game, VK_RIGHT);
        Games.waitFor("the high scores screen", () -> Games.showing(game, " 2) ANN         20000"));
        assertTrue(Games.showing(game, "High Scores"));
        assertTrue(Games.showing(game, " 1) ZOE         30000"));
    }

    @Test
    void eachNameKeepsItsBestScoreBestFirst() throws Exception {
        Preferences store = Games.store();
        // The private static prefs field is pointed at the emptied store, so the writes go to a
        // store the test can read back.
        Field prefs = neptune.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, store);
        neptune.LocalHighScores = true;
        neptune.readHighScores(0);

        neptune.writeHighScores(30000, "ZOE");
        neptune.writeHighScores(20000, "ANN");
        neptune.writeHighScores(25000, "ZOE");
        neptune.writeHighScores(40000, "ANN");
        neptune.writeHighScores(10000, "LOW");
        neptune.writeHighScores(50000, "");
        // Entries are stored as score|name, each closed by @. ZOE's lower 25000 and ANN's 20000
        // give way to their better scores, LOW's 10000 is not kept, and the nameless 50000 is
        // dropped.
        assertEquals("40000|ANN@30000|ZOE@", store.get("NEP_highscores", null));

        neptune.readHighScores(0);
        assertEquals("ANN", neptune.HighScoreNames[0]);
        assertEquals(40000, neptune.HighScoreScores[0]);
        assertEquals(1, neptune.HighScorePos[0]);
        assertEquals("ZOE", neptune.HighScoreNames[1]);
        assertEquals(30000, neptune.HighScoreScores[1]);
        assertEquals(2, neptune.HighScorePos[1]);
        assertEquals(0, neptune.HighScoreScores[2]);
        assertEquals(40000, neptune.GlobalHighScore);
        assertEquals(neptune.MinHighScore, neptune.LowestHighScore, "free slots leave the minimum to beat");
    }
}
