/*
 * Drives the start menu on the simulated device: it taps buttons and toggles, then checks which
 * screen opens and what SettingsStore and LevelProgressStore keep. Buttons are found by their text
 * through Screens.find, or by position among widgets of one class through nth(). Tests that check
 * persistence start a new device with Device.start(60) and read the stores again, so the values
 * must have been saved, not just held in memory.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.dialog.BaseWidget;
import app.dialog.DualImageFlipActor;
import app.graphics.BaseScreen;
import app.prefs.LevelProgressStore;
import app.prefs.SettingsStore;
import device.Device;
import device.DeviceTest;
import device.Screens;

public class MenuJobsTest extends DeviceTest {
    /**
     * Runs sixty frames after the tap so the screen change or dialog has finished before the test
     * looks.
     */
    private void tap(String text) {
        device.tap(Screens.find(text));
        device.frames(60);
    }

    /** The n-th widget of a class on the screen, in the order Screens lists them. */
    private Screens.Seen nth(Class<? extends BaseWidget> type, int n) {
        for (Screens.Seen seen : Screens.widgets()) {
            // The && makes n count down only on widgets of the class, so n = 1 returns the second
            // match.
            if (type.isInstance(seen.widget) && n-- == 0) {
                return seen;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void startShowsTheMenu() {
        assertEquals("menu", Screens.current().getScreenName());
        assertNotNull(Screens.find("Training"));
    }

    @Test
    public void trainingStartsALevel() {
        device.tap(Screens.find("Training"));
        device.frames(30);
        assertEquals("game", Screens.current().getScreenName());
    }

    @Test
    public void normalAndExpertMapsOpen() {
        tap("Expert levels: 320");
        assertEquals("map", Screens.current().getScreenName());
        // The expert map sets mode 1 and labels its tiles with E, and the normal map sets mode 0
        // and labels them with N.
        assertEquals(1, LevelProgressStore.getInstance().getLevelsMode());
        assertNotNull(Screens.find("E1"));
        device.back();
        device.frames(60);
        tap("Normal levels: 160");
        assertEquals(0, LevelProgressStore.getInstance().getLevelsMode());
        assertNotNull(Screens.find("N1"));
    }

    @Test
    public void changeBackgroundStoresTheNextBackdrop() {
        assertEquals(0, SettingsStore.getInstance().getBackground());
        tap("Change background");
        assertEquals(1, SettingsStore.getInstance().getBackground());
        // The restarted device must read the stored backdrop 1, not the default 0.
        device = Device.start(60);
        assertEquals(1, SettingsStore.getInstance().getBackground());
    }

    @Test
    public void soundAndMusicTogglesPersist() {
        BaseScreen menu = Screens.current();
        // Music track 1 plays in the menu while music is enabled.
        assertTrue(menu.getMusic(1).isPlaying());
        device.tap(nth(DualImageFlipActor.class, 0));
        // The first two flip actors are tapped without waiting frames; both settings change as
        // soon as the tap lands.
        device.tap(nth(DualImageFlipActor.class, 1));
        assertFalse(SettingsStore.getInstance().isSoundEnabled());
        assertFalse(SettingsStore.getInstance().isMusicEnabled());
        assertFalse(menu.getMusic(1).isPlaying());
        device = Device.start(60);
        assertFalse(SettingsStore.getInstance().isSoundEnabled());
        assertFalse(SettingsStore.getInstance().isMusicEnabled());
        // After the restart both settings are still off, and both toggles report isFlipped false.
        assertFalse(((DualImageFlipActor) nth(DualImageFlipActor.class, 0).widget).isFlipped());
        assertFalse(((DualImageFlipActor) nth(DualImageFlipActor.class, 1).widget).isFlipped());
    }

    @Test
    public void settingsAboutShowsTheAboutText() {
        device.tap(nth(app.dialog.ImageActor.class, 0));
        device.frames(60);
        // Strings 59 and 57 come from the language table, so the lookup follows the device
        // language.
        tap(Screens.current().getString(59));
        // Ends are trimmed and each run of whitespace becomes one space before the lookup.
        String about = Screens.current().getString(57).trim().replaceAll("\\s+", " ");
        assertNotNull(Screens.find(about));
    }
}
