/*
 * Exercises the level map on the simulated device. Each test starts from the menu and opens the
 * normal map, then drags pages, taps level tiles or claims coin gifts, checking which screen
 * follows and what App and the stores record. Widgets are found by their shown text through
 * Screens.find, or by matching the screen's own fields against the list from Screens.widgets()
 * through seen() and pages(). After each tap the tests run frames so the next screen or dialog has
 * appeared before they look.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

import app.dialog.CachedLabel;
import app.dialog.ScrollList;
import app.prefs.App;
import app.prefs.LevelProgressStore;
import app.prefs.StatsStore;
import device.DeviceTest;
import device.Screens;
import game.board.LevelId;
import game.board.LevelManager;

public class MapJobsTest extends DeviceTest {

    @Before
    public void startOnTheMap() {
        openMap();
    }

    /**
     * Sixty frames let the menu-to-map change finish; tests that leave the map call this again to
     * rebuild it from the stores.
     */
    private void openMap() {
        device.tap(Screens.find("Normal levels: 160"));
        device.frames(60);
        assertEquals("map", Screens.current().getScreenName());
    }

    /** Where the map shows one of its widget fields. */
    private Screens.Seen seen(String field) {
        // The field is matched by identity, so the widget found is the exact object the screen
        // holds, even when two look alike.
        Object widget = Screens.read(Screens.current(), field);
        for (Screens.Seen seen : Screens.widgets()) {
            if (seen.widget == widget) {
                return seen;
            }
        }
        throw new AssertionError(field + " is not on the screen");
    }

    /** The pages: the one child of the map's ScrollList. */
    private Screens.Seen pages() {
        List<Screens.Seen> widgets = Screens.widgets();
        for (int i = 0; i < widgets.size(); i++) {
            if (widgets.get(i).widget instanceof ScrollList) {
                // Relies on Screens.widgets() listing a child right after its parent; a ScrollList
                // listed last would throw IndexOutOfBoundsException.
                return widgets.get(i + 1);
            }
        }
        throw new AssertionError("no ScrollList");
    }

    @Test
    public void aDragTurnsThePage() {
        // Dragging 700 pixels left and waiting a second lets the page snap, leaving the pages at x
        // = -1080, one page to the left.
        device.drag(900, 900, 200, 900);
        device.seconds(1);
        assertEquals(-1080f, pages().bounds.x, 0.5f);
        device.drag(200, 900, 900, 900);
        device.seconds(1);
        assertEquals(0f, pages().bounds.x, 0.5f);
    }

    @Test
    public void aLockedLevelStaysShut() {
        List<Screens.Seen> widgets = Screens.widgets();
        int first = 0;
        // Widgets are searched from the N1 tile onward, and the first CachedLabel after it belongs
        // to the next tile, which shows no text.
        while (!"N1".equals(widgets.get(first).text())) {
            first++;
        }
        int second = first + 1;
        while (!(widgets.get(second).widget instanceof CachedLabel)) {
            second++;
        }
        assertEquals("", widgets.get(second).text());
        device.tap(widgets.get(second));
        device.frames(60);
        // The tap leaves the map open, so a locked tile starts nothing.
        assertEquals("map", Screens.current().getScreenName());
    }

    @Test
    public void anOpenLevelStarts() {
        device.tap(Screens.find("N1"));
        device.frames(60);
        assertEquals("game", Screens.current().getScreenName());
        assertEquals(0, Screens.current().getGame().getLevelManager().getCurrentLevel().index);
    }

    @Test
    public void eachOpenTileStartsItsOwnLevel() {
        LevelId first = new LevelId(0, 0);
        // Completing level 0 opens level 1; the map is left and opened again so its tiles are
        // rebuilt from the new progress.
        Screens.current().getGame().getLevelManager().completeLevel(first, 100, 1, true);
        device.back();
        device.frames(60);
        openMap();
        device.tap(Screens.find("N2"));
        device.frames(60);
        assertEquals("game", Screens.current().getScreenName());
        assertEquals(1, Screens.current().getGame().getLevelManager().getCurrentLevel().index);
    }

    @Test
    public void freeCoinsCoolDown() {
        device.tap(seen("giftButton"));
        device.frames(60);
        // The claim adds 35 to the starting 100 coins and starts a cooldown, which also hides the
        // +35 badge.
        device.tap(Screens.find("35"));
        device.frames(60);
        assertEquals(135, App.getInstance().getCoins());
        assertTrue(App.getInstance().getBonusCooldown() > 0);
        assertNull(Screens.find("+35"));
        device.tap(seen("giftButton"));
        device.frames(60);
        // During the cooldown the gift button opens no dialog and the coins stay at 135.
        assertNull(Screens.current().getActiveDialog());
        assertEquals(135, App.getInstance().getCoins());
        // Under Robolectric this advances the simulated clock by thirty minutes instead of
        // blocking, which ends the cooldown.
        SystemClock.sleep(30 * 60 * 1000);
        device.frames(2);
        assertNotNull(Screens.find("+35"));
        device.tap(seen("giftButton"));
        device.frames(60);
        assertNotNull(Screens.find("35"));
    }

    @Test
    public void theThousandCoinGiftComesOnce() {
        LevelId level = new LevelId(0, 19);
        // Recorded through the store instead of played: level 19 of mode 0, done with three stars.
        LevelProgressStore.getInstance().saveLevel(LevelManager.levelCode(level), level, 100, 3, true);
        device.back();
        device.frames(60);
        openMap();
        device.tap(Screens.find("+1000"));
        device.frames(60);
        assertEquals(1100, App.getInstance().getCoins());
        // Claiming sets StatsStore's returned flag; with that flag set, a later visit opens no
        // gift dialog.
        assertTrue(StatsStore.getInstance().hasReturned20161231());
        device.back();
        device.frames(60);
        openMap();
        assertNull(Screens.current().getActiveDialog());
    }
}
