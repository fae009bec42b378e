import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class GlobalHighScoresTest {

    @Test
    void scoresGoToTheServerAndComeBackBestFirst() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        HighScoreServer.main(new String[] {"" + port});
        // the game's own URL, reached through Java's proxy settings
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        Games.call(new neptune(), "setCodeBase");
        neptune.LocalHighScores = false;
        neptune.PlayMode = 1;

        // the high-score thread as main starts it: it reads first, then writes what name entry hands on
        neptune.ThreadAction = 0;
        Thread webIO = new Thread(WebIO::new);
        webIO.setDaemon(true);
        webIO.start();
        Games.waitFor("the first read", () -> neptune.ThreadAction == 2);
        neptune.Score = 30000;
        neptune.HighScoreName = "ZOE";
        neptune.ThreadAction = 1;
        Games.waitFor("the write and the read after it", () -> neptune.ThreadAction == 2 && "ZOE".equals(neptune.HighScoreNames[0]));
        neptune.GameMode = 2;

        neptune.writeHighScores(20000, "ANN");
        neptune.writeHighScores(9000, "LOW");
        neptune.writeHighScores(40000, "");
        neptune.PlayMode = 2;
        neptune.writeHighScores(50000, "MED");
        neptune.PlayMode = 1;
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
        assertEquals("ANN", neptune.HighScoreNames[0]);
        assertEquals(2, neptune.HighScorePos[0]);
    }
}
