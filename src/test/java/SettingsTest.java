/*
 * Checks how the ten-field NEP_settings text is read at start, written by putSettings and read by
 * getSettings on a panel started over a prepared store. The fields run WaitTime, MameMode,
 * AllowDohSounds, LocalHighScores, VolumeInt, the four PersonalHigh values and PlayMode, with 1
 * and 0 for the switches.
 */
import java.util.Arrays;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SettingsTest {

    static neptune game;
    static Preferences store;

    @BeforeAll
    static void start() {
        store = Games.store();
        // The text is written before the panel starts, so the first test sees what startup read
        // from it.
        store.put("NEP_settings", "7|1|0|1|4|2|30000|0|0|3");
        game = Games.startWithStore();
    }

    /** The stored fields as the game holds them, but WaitTime, which the loop tunes. */
    static String held() {
        return game.MameMode + "|" + game.AllowDohSounds + "|" + neptune.LocalHighScores + "|" + game.VolumeInt + "|"
                + game.Volume + "|" + Arrays.toString(neptune.PersonalHigh) + "|" + neptune.PlayMode;
    }

    /**
     * Order 1 runs this check before the other tests overwrite the settings.
     */
    @Test
    @Order(1)
    void storedSettingsAreReadAtStart() {
        assertEquals("true|false|true|4|0.4|[2, 30000, 0, 0]|3", held());
    }

    @Test
    void putSettingsThenGetSettingsRestoresAllTenFields() {
        game.WaitTime = 9;
        game.MameMode = false;
        game.AllowDohSounds = true;
        neptune.LocalHighScores = false;
        game.VolumeInt = 6;
        neptune.PersonalHigh[0] = 1;
        neptune.PersonalHigh[1] = 11000;
        neptune.PersonalHigh[2] = 22000;
        neptune.PersonalHigh[3] = 33000;
        neptune.PlayMode = neptune.PM_MEDIUM;
        Games.call(game, "putSettings");
        assertEquals("9|0|1|0|6|1|11000|22000|33000|2", store.get("NEP_settings", null));

        store.put("NEP_settings", "8|1|0|1|5|3|1|2|3|0");
        Games.call(game, "getSettings");
        assertEquals(8, game.WaitTime);
        assertEquals("true|false|true|5|0.5|[3, 1, 2, 3]|0", held());
    }

    @Test
    void aStoredValueWithTheWrongFieldCountFallsBackToTheDefaults() {
        store.put("NEP_settings", "8|1|0|1|5|3|1|2|3");
        Games.call(game, "getSettings");
        // Nine fields give the defaults: WaitTime 18, MameMode off, sounds on, volume 10,
        // PersonalHigh [4, 0, 0, 0] and PlayMode 1.
        assertEquals(18, game.WaitTime);
        assertEquals("false|true|false|10|1.0|[4, 0, 0, 0]|1", held());

        // a field that does not parse keeps the ones read before it
        store.put("NEP_settings", "8|1|0|1|loud|3|1|2|3|0");
        Games.call(game, "getSettings");
        assertEquals(8, game.WaitTime);
        // Fields before the bad volume take their read values, and those from the volume on keep
        // the defaults left by the previous call.
        assertEquals("true|false|true|10|1.0|[4, 0, 0, 0]|1", held());
    }
}
