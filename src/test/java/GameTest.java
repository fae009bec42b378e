/*
 * Drives one neptune panel through play: starting a game and flying, catching rain and alien
 * shots, bullets hitting an alien, and games ended by empty fuel or empty shields. The panel is
 * started at the title once for the class. Exact cases freeze the loop, set fields, run private
 * methods through Games.call and then thaw. Each test first brings the shared panel into the mode
 * it needs.
 */
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static java.awt.event.KeyEvent.VK_ENTER;
import static java.awt.event.KeyEvent.VK_LEFT;
import static java.awt.event.KeyEvent.VK_SPACE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GameTest {

    static neptune game;

    @BeforeAll
    static void start() {
        game = Games.atTitle();
    }

    /**
     * Starts a game only when none is running, so the tests can run in any order on the shared
     * panel.
     */
    static void inGame() {
        if (neptune.GameMode != neptune.GAME) {
            Games.play(game);
        }
    }

    /** Frozen, with nothing but the ship on the board. */
    static void onlyTheShip() {
        inGame();
        Games.freeze(game);
        // Every slot but the ship gets type -1, so only the ship can take part in the hit checks.
        for (int i = 0; i < game.ThingType.length; i++) {
            if (i != game.ShipId) {
                game.ThingType[i] = -1;
            }
        }
        Arrays.fill(game.SplashY, -1);
        Arrays.fill(game.BulletY, -1);
        game.ThingX[game.ShipId] = 300;
        game.ThingY[game.ShipId] = 200;
    }

    @Test
    void fireStartsAGameWhereTheShipFliesAndShoots() {
        if (neptune.GameMode == neptune.GAME) {
            Games.endGame(game, 0);
        }
        Games.waitFor("title screen", () -> neptune.GameMode == neptune.SPLASH);
        Games.tap(game, VK_ENTER);
        assertEquals(0, neptune.GameMode);
        assertTrue(game.ShipId >= 0);
        Games.waitFor("the ship on screen", () -> game.ThingY[game.ShipId] > 100);

        int x = game.ThingX[game.ShipId];
        Games.press(game, VK_LEFT);
        Games.waitFor("the ship flying left", () -> game.ThingX[game.ShipId] < x - 10);
        Games.release(game, VK_LEFT);

        Games.freeze(game);
        game.RechargeAll = -1;
        Games.thaw(game);
        Games.press(game, VK_SPACE);
        Games.waitFor("shots", () -> game.TotalShots >= 5 && Arrays.stream(game.BulletY).anyMatch(y -> y >= 0));
        Games.release(game, VK_SPACE);
        assertTrue(game.ShipAmmo < 100, "shots spend ammo");
    }

    @Test
    void rainScores25DoubledAfterBubble3AndQuadrupledAfterBubble4() {
        onlyTheShip();
        // Row i pairs the last bubble hit with the points expected: -1 gives 25, 3 gives 50 and 4
        // gives 100.
        int[] lastBubble = {-1, 3, 4};
        int[] points = {25, 50, 100};
        for (int i = 0; i < 3; i++) {
            game.BubbleLastHit = lastBubble[i];
            neptune.Score = 0;
            game.RainCnt = 0;
            // A drop of SplashType 0 at (320, 210) lies near the ship at (300, 200), so detectHits
            // counts it as caught.
            game.SplashType[0] = 0;
            game.SplashX[0] = 320;
            game.SplashY[0] = 210;
            Games.call(game, "detectHits");
            assertEquals(points[i], neptune.Score);
            assertEquals(1, game.RainCnt);
            assertEquals(-1, game.SplashY[0], "the drop is caught");
        }
        // an alien shot costs shields and 2 points instead
        game.ShipShields = 50;
        game.RechargeAll = -1;
        game.SplashType[0] = 1;
        game.SplashY[0] = 210;
        Games.call(game, "detectHits");
        // From 50 shields the shot takes 4, leaving 46, and the score of 100 from the last row
        // loses 2 to give 98.
        assertEquals(46, game.ShipShields);
        assertEquals(98, neptune.Score);
        Games.thaw(game);
    }

    @Test
    void anAlienLosesAHitForEachBulletAndDiesAtNone() {
        onlyTheShip();
        int alien = game.ShipId == 0 ? 1 : 0;
        game.ThingType[alien] = game.ALIEN;
        game.ThingX[alien] = 500;
        game.ThingY[alien] = 150;
        game.ThingWidth[alien] = 40;
        game.ThingHeight[alien] = 46;
        game.ThingHits[alien] = 3;
        int hit = game.AliensHit;
        for (int hits = 2; hits >= 0; hits--) {
            // A bullet at (520, 170) lies within the alien's 40 by 46 box from (500, 150), so each
            // call spends the bullet on a hit.
            game.BulletX[0] = 520;
            game.BulletY[0] = 170;
            Games.call(game, "moveBullets");
            assertEquals(-1, game.BulletY[0], "the bullet is spent");
            if (hits > 0) {
                assertEquals(hits, game.ThingHits[alien]);
                assertEquals(1, game.ThingType[alien]);
            }
        }
        // After three bullets ThingHits has gone 3, 2, 1, and the third hit removes the alien,
        // which adds one to AliensHit.
        assertEquals(-1, game.ThingType[alien], "the alien is gone");
        assertEquals(hit + 1, game.AliensHit);
        // a bullet that hits nothing flies on, and counts as a miss off the top
        int misses = game.TotalMisses;
        game.BulletX[0] = 100;
        game.BulletY[0] = 4;
        Games.call(game, "moveBullets");
        assertEquals(misses + 1, game.TotalMisses);
        Games.thaw(game);
    }

    @Test
    void anEmptyTankEndsTheGameWithItsStatsThenTheTitle() {
        inGame();
        Games.freeze(game);
        // TotalSeconds 60 makes the time line start with "Time 01:", and the fuel of 0 written
        // while frozen ends the game once thawed.
        game.TotalSeconds = 60;
        neptune.Score = 500;
        game.RechargeAll = -1;
        game.ShipFuel = 0;
        Games.thaw(game);
        Games.waitFor("the end of the game", () -> neptune.GameMode == neptune.END);
        Games.waitFor("the stats", () -> Games.showing(game, "Jet fuel expired") && Games.showing(game, "Time 01:")
                && Games.showing(game, "Fuel "));
        Games.freeze(game);
        // Setting EndCnt to 0 cuts short the wait on the stats, so the loop moves on to the title,
        // where ShipId is -1.
        game.EndCnt = 0;
        Games.thaw(game);
        Games.waitFor("the title screen", () -> neptune.GameMode == neptune.SPLASH);
        assertEquals(-1, game.ShipId);

        // a death before the first whole second of play is counted still shows the stats
        Games.play(game);
        Games.freeze(game);
        game.TotalSeconds = 0;
        game.RechargeAll = -1;
        game.ShipShields = 0;
        // TimeStart set to now, with TotalSeconds at 0, means no whole second has passed when the
        // empty shields end the game, so the stats must read Time 00:00.
        neptune.TimeStart = System.currentTimeMillis();
        Games.thaw(game);
        Games.waitFor("the stats", () -> neptune.GameMode == neptune.END && Games.showing(game, "Time 00:00")
                && Games.showing(game, "Fuel "));
    }
}
