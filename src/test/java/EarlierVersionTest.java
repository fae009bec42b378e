import java.awt.Frame;
import java.awt.event.KeyEvent;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EarlierVersionTest {

    @Test
    void mainOpensTheEarlierVersionAtItsTitleScreen() {
        test.main(new String[0]);
        Frame frame = Frame.getFrames()[0];
        test game = (test) frame.getComponent(0);

        assertTrue(frame.isShowing());
        assertNotNull(test.ShipImg);
        assertNotNull(test.AlienImg);
        assertNotNull(test.CloudImg[1]);
        int loops = test.LoopCnt;
        Games.waitFor("the loop", () -> test.LoopCnt > loops + 10);
        assertEquals(1, game.GameMode);
    }
}
