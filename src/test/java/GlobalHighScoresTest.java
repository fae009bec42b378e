/*
 * Starts HighScoreServer on a free port and sends the game's HTTP traffic to it through the proxy
 * properties. It then runs WebIO as main does: a READ_SCORES request that ends at NO_ACTION, then
 * a WRITE_SCORES request whose read-back puts ZOE first. Further writes and reads through the
 * static methods check order, filtering and paging.
 */
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class GlobalHighScoresTest {

    @Test
    void scoresGoToTheServerAndComeBackBestFirst() throws Exception {
        int port;
        // Binding port 0 lets the system choose a free port, and the socket is closed again so the
        // server can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        HighScoreServer.main(new String[] {"" + port});
        // the game's own URL, reached through Java's proxy settings
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        Games.call(new neptune(), "setCodeBase");
        neptune.LocalHighScores = false;
        neptune.PlayMode = neptune.PM_EASY;

        // the high-score thread as main starts it: it reads first, then writes what name entry hands on
        neptune.ThreadAction = neptune.READ_SCORES;
        Thread webIO = new Thread(WebIO::new);
        webIO.setDaemon(true);
        webIO.start();
        Games.waitFor("the first read", () -> neptune.ThreadAction == neptune.NO_ACTION);
        neptune.Score = 30000;
        neptune.HighScoreName = "ZOE";
        neptune.ThreadAction = neptune.WRITE_SCORES;
        Games.waitFor("the write and the read after it", () -> neptune.ThreadAction == neptune.NO_ACTION && "ZOE".equals(neptune.HighScoreNames[0]));
        neptune.GameMode = neptune.EXIT;

        neptune.writeHighScores(20000, "ANN");
        neptune.writeHighScores(9000, "LOW");
        // ANN at 20000 lands second, while 9000, the nameless 40000 and the medium-level 50000
        // must stay out of the easy list.
        neptune.writeHighScores(40000, "");
        neptune.PlayMode = neptune.PM_MEDIUM;
        neptune.writeHighScores(50000, "MED");
        neptune.PlayMode = neptune.PM_EASY;
        neptune.readHighScores(0);

        assertEquals(1, neptune.HighScorePos[0]);
        assertEquals(30000, neptune.HighScoreScores[0]);
        assertEquals(2, neptune.HighScorePos[1]);
        assertEquals(20000, neptune.HighScoreScores[1]);
        assertEquals("ANN", neptune.HighScoreNames[1]);
        assertEquals(0, neptune.HighScoreScores[2], "scores at or under the lowest, nameless ones and other levels are not listed");
        assertEquals(30000, neptune.GlobalHighScore);
        assertEquals(neptune.MinHighScore, neptune.LowestHighScore, "free slots leave the minimum to beat");

        // paging skips the first entries
        neptune.readHighScores(1);
        // With offset 1 the list starts at ANN, which keeps its overall position 2.
        assertEquals("ANN", neptune.HighScoreNames[0]);
        assertEquals(2, neptune.HighScorePos[0]);
    }
}
