/*
 * With MameMode on, Space and 1 start nothing without credits; keys 5 and 6 each add a credit, and
 * 1 then starts a game and spends one.
 */
import org.junit.jupiter.api.Test;

import static java.awt.event.KeyEvent.VK_1;
import static java.awt.event.KeyEvent.VK_5;
import static java.awt.event.KeyEvent.VK_6;
import static java.awt.event.KeyEvent.VK_SPACE;
import static org.junit.jupiter.api.Assertions.assertEquals;

class MameTest {

    @Test
    void coinsAddCreditsAndOneStartsAGameWithACredit() {
        neptune game = Games.atTitle();
        game.MameMode = true;
        // Space is tapped too, to show it does not start a game in this mode.
        Games.tap(game, VK_1, VK_SPACE);
        assertEquals(1, neptune.GameMode, "no credit, no game");
        assertEquals(0, game.Credits);

        Games.tap(game, VK_5, VK_6);
        assertEquals(2, game.Credits);
        Games.tap(game, VK_1);
        assertEquals(0, neptune.GameMode);
        assertEquals(1, game.Credits);
    }
}
