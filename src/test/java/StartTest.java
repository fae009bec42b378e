import java.awt.Frame;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StartTest {

    @Test
    void mainOpensTheGameAtTheTitleScreen() {
        Thread main = new Thread(() -> neptune.main(new String[0]));
        main.setDaemon(true);
        main.start();
        Games.waitFor("the panel", () -> Frame.getFrames().length > 0 && Frame.getFrames()[0].getComponentCount() > 0);
        Frame frame = Frame.getFrames()[0];
        neptune game = (neptune) frame.getComponent(0);
        // init sets GameMode 5 before it starts the loop, which turns it to 1 once the title has come in
        Games.waitFor("init", () -> game.t != null);
        Games.waitFor("title screen", () -> neptune.GameMode == neptune.SPLASH);

        assertTrue(frame.isShowing());
        assertEquals(800, game.getWidth());
        assertNotNull(neptune.ShipImg);
        assertNotNull(neptune.TitleImg);
        assertEquals(19, java.util.Arrays.stream(neptune.BubbleImg).filter(i -> i != null).count());
        assertNotNull(game.ClickSound);
        // the title cycle draws things and the loop runs on
        int loops = neptune.LoopCnt;
        Games.waitFor("the loop", () -> neptune.LoopCnt > loops + 10);
        assertEquals(1, neptune.GameMode);
    }
}
