import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

class WebIO extends Thread implements Runnable {

    /**
     * The polling loop runs in this constructor on the calling thread until GameMode becomes 2.
     */
    public WebIO() {
        long ltime = 0;
        // 1800000 ms is 30 minutes between reloads while the top score is still 0.
        long ntime = 1800000;

        do {
            try {

                sleep(2000);

            } catch (Exception e) {
            }

            // reload the high scores when idle, after a play mode change, or when the empty table is stale,
            // but a pending score write goes first
            if (neptune.ThreadAction != neptune.WRITE_SCORES && (neptune.ThreadAction == neptune.READ_SCORES || neptune.ChangedPlayMode || (neptune.HighScoreScores[0] == 0 && System.currentTimeMillis() - ltime > ntime))) {
                ltime = System.currentTimeMillis();
                neptune.readHighScores(0);
                // NO_ACTION holds the table until another action is requested.
                neptune.ThreadAction = neptune.NO_ACTION;
                neptune.ChangedPlayMode = false;
            }
            else if (neptune.ThreadAction == neptune.WRITE_SCORES) {
                neptune.writeHighScores(neptune.Score, neptune.HighScoreName);
                // Returning to READ_SCORES makes the next pass reload the table
                // after the write.
                neptune.ThreadAction = neptune.READ_SCORES;
            }
        } while (neptune.GameMode != neptune.EXIT);

        if (neptune.GamesPlayed >= 1) {
            try {
                URL url = new URL("http://stats.example/logs/log.php?p=Neptune&v=Beta%201.5&msg=" + neptune.GamesPlayed + "%20games%20high%20" + neptune.PersonalHigh[neptune.PlayMode] + "%20" + neptune.PlayModes[neptune.PlayMode]);
                URLConnection urlconn = url.openConnection();
                urlconn.setConnectTimeout(2000);
                urlconn.setReadTimeout(2000);
                // Opening the stream sends the report; the reply is never read.
                new BufferedReader(new InputStreamReader(urlconn.getInputStream())).close();
            } catch (Exception e) {
            }
        }
    }
}
