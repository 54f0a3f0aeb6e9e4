/*
 * Runs the app on a simulated device and checks widget behaviour through taps, drags and elapsed
 * frames, then reads back the current screen. openAbout is the shared path into a modal dialog;
 * the other tests start from the menu or the game screen, and two of them draw or lay out widgets
 * directly.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import org.junit.Test;

import app.graphics.BaseScreen;
import device.DeviceTest;
import device.Screens;
import game.board.Board;

/** The widgets as the running program uses them: menu buttons, dialogs, panes, the score bar. */
public class WidgetsTest extends DeviceTest {

    /** Settings (the menu's first icon), then About. */
    private void openAbout() {
        // Taps the first ImageActor found, which these tests take to be the settings icon.
        for (Screens.Seen seen : Screens.widgets()) {
            if (seen.widget instanceof ImageActor) {
                device.tap(seen);
                break;
            }
        }
        // Sixty frames let the dialog open before its contents are searched.
        device.frames(60);
        device.tap(Screens.find(Screens.current().getString(59)));
        device.frames(60);
    }

    @Test
    public void aButtonFiresOnlyForAPressInside() {
        Screens.Seen training = Screens.find("Training");
        // A tap 20 pixels right of the button, and a drag that starts inside but ends far outside,
        // must both leave the menu showing.
        device.tap(training.bounds.x + training.bounds.width + 20, training.bounds.y + training.bounds.height / 2);
        device.drag(training.bounds.x + 100, training.bounds.y + 50, training.bounds.x + 100, 200);
        device.frames(30);
        assertEquals("menu", Screens.current().getScreenName());
        device.tap(training);
        device.frames(30);
        assertEquals("game", Screens.current().getScreenName());
    }

    @Test
    public void aModalDialogClosesOnATapOutside() {
        openAbout();
        assertTrue(Screens.current().getActiveDialog().isModal());
        device.tap(540, 200);
        // Waits a second before checking, so a dialog that closes over time has had time to go.
        device.seconds(1);
        assertNull(Screens.current().getActiveDialog());
    }

    @Test
    public void aDragScrollsTheTextPaneAndItSettlesBack() {
        openAbout();
        // The resource text is trimmed and its runs of whitespace collapsed to single spaces
        // before it is searched for.
        Screens.Seen text = Screens.find(Screens.current().getString(57).trim().replaceAll("\\s+", " "));
        float top = text.bounds.y;
        device.drag(text.bounds.x + 100, top + 20, text.bounds.x + 100, top + 320);
        // Right after a 300-pixel drag, the text has moved more than 100 pixels.
        assertTrue(Screens.find(text.text()).bounds.y > top + 100);
        device.seconds(1);
        // After one second it is back within half a pixel of where it started.
        assertEquals(top, Screens.find(text.text()).bounds.y, 0.5f);
    }

    @Test
    public void theScoreBarLightsAStarAtEachThreshold() {
        device.tap(Screens.find("Training"));
        device.frames(60);
        ProgressBar bar = (ProgressBar) Screens.read(Screens.current(), "progressBar");
        int[] thresholds = ((Board) Screens.read(Screens.current(), "board")).getEffects().getThresholds();
        for (int star = 0; star < 3; star++) {
            // For each of the three stars, one point below its threshold the bar stays under that
            // star's scale, and at the threshold it equals it.
            bar.setLevelProgress(thresholds[star] - 1, thresholds);
            assertTrue(bar.getProgress() < ProgressBar.tierScale(star));
            bar.setLevelProgress(thresholds[star], thresholds);
            assertEquals(ProgressBar.tierScale(star), bar.getProgress(), 1e-6f);
        }
    }

    @Test
    public void aTintedRegionLeavesTheSharedBatchUntinted() {
        SpriteBatch batch = Screens.current().getGame().getBatch();
        batch.begin();
        BaseScreen.drawRegion(batch, Screens.current().getGame().getAssets().getRegion(86), 0f, 0f, 10f, 10f, 1f, 1f,
                new Color(1f, 1f, 1f, 0.5f), 0f);
        batch.end();
        // drawRegion receives a colour with half alpha, so the batch must be back to white
        // afterwards or the tint would carry into later draws.
        assertEquals(Color.WHITE, batch.getColor());
    }

    @Test
    public void aSecondWrappedTextReplacesTheFirst() {
        BaseScreen menu = Screens.current();
        CachedLabel label = new CachedLabel(menu.getFont(0));
        label.setWrappedText("first words", 600f, false);
        label.setWrappedText("second", 600f, false);
        // Setting new wrapped text must discard the old text, leaving only the second string.
        assertEquals("second", Screens.textOf(label));
    }
}
