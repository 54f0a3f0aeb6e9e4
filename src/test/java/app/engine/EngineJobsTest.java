/*
 * Drives the running game through its billing data flow and its string lookup. The first test
 * posts a purchase straight onto the data source's entitlement LiveData and checks that, a few
 * frames later, the coins rose by the pack's amount and one sound played. The second restarts the
 * device under another locale and checks the language and the filled-in placeholder.
 */
package app.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.MutableLiveData;

import com.badlogic.gdx.Gdx;
import com.quasavel.BillingDataSource;

import app.prefs.App;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;

import device.Device;
import device.DeviceTest;
import device.Screens;

public class EngineJobsTest extends DeviceTest {
    private static MainGame game() {
        return (MainGame) Gdx.app.getApplicationListener();
    }

    /** Sounds that the device's SoundPool has played. */
    private static int soundsPlayed() {
        Object pool = Screens.read(Gdx.audio, "soundPool");
        // Counts sounds through the shadow of the audio's SoundPool, reached by reading private
        // fields.
        return ((List<?>) Screens.read(Shadow.extract(pool), "playedSounds")).size();
    }

    @Test
    public void aDeliveredCoinPackAddsCoinsAndMainGamePlaysTheCoinSound() {
        int coins = App.getInstance().getCoins();
        int played = soundsPlayed();
        // What the data source posts once a pack1 purchase has passed its checks and been consumed.
        MutableLiveData<List<String>> entitlements = (MutableLiveData<List<String>>)
                BillingDataSource.getInstance(null, null, null, null).getConsumableEntitlements();
        entitlements.postValue(Collections.singletonList("com.tftag.threematch2.android.coins.pack1"));
        // Two frames let the posted value reach its observers and be handled.
        device.frames(2);
        assertEquals(coins + App.getPackCoins(6), App.getInstance().getCoins());
        assertEquals(played + 1, soundsPlayed());
    }

    @Test
    public void stringsComeFromTheLocalesLanguageAndFillInTheValue() {
        Locale locale = Locale.getDefault();
        // The default locale is restored in finally so later tests are unaffected, while the
        // restarted game keeps the language it has already read.
        Locale.setDefault(new Locale("pt", "BR"));
        try {
            Device.start(1);
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("pt", game().getStrings().getLanguage());
        String text = game().getStrings().formatString(104, "+35");
        assertTrue(text.contains("+35"));
        // No placeholder may remain once the value has been filled in.
        assertFalse(text.contains("%1"));
    }
}
