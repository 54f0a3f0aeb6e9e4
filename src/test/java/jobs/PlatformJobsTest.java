/*
 * Checks the game's links to Android and online services on the simulated device: billing,
 * sign-in, ads, store links, remote config and the screen-on flag. No store or sign-in service
 * answers, so purchases and sign-in end in their error messages, and remote config serves a value
 * only where a test sets one through serveForTest. restartWith() writes a preference as an earlier
 * run would have left it and starts a new device, so the new run reads it at start. Widgets are
 * found by text, by position among images, or by their place beside a text in the
 * Screens.widgets() list.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import app.dialog.ImageActor;
import app.games.BannerAdView;
import app.prefs.App;
import device.Device;
import device.DeviceTest;
import device.Screens;

public class PlatformJobsTest extends DeviceTest {
    /**
     * The dialog text shown when a purchase or restore cannot reach the store.
     */
    private static final String STORE_NOT_AVAILABLE = "The store is not available. Please try again later.";

    @After
    public void noServer() {
        // Cleared after every test, so a served value never reaches the next one.
        FirebaseRemoteConfig.serveForTest(null);
    }

    private void tap(Screens.Seen widget) {
        device.tap(widget);
        device.frames(60);
    }

    /** The n-th image (icon) on the screen, in the order Screens lists them. */
    private Screens.Seen icon(int n) {
        for (Screens.Seen seen : Screens.widgets()) {
            // The && makes n count down only on images, so icon(1) is the second ImageActor.
            if (seen.widget instanceof ImageActor && n-- == 0) {
                return seen;
            }
        }
        throw new AssertionError("no icon");
    }

    /** The widget listed just before (-1) or after (+1) the one with the text. */
    private Screens.Seen beside(String text, int step) {
        List<Screens.Seen> widgets = Screens.widgets();
        for (int i = 0; i < widgets.size(); i++) {
            if (text.equals(widgets.get(i).text())) {
                // Depends on the order Screens.widgets() lists them; a text listed first or last
                // with a step leading out of the list throws.
                return widgets.get(i + step);
            }
        }
        throw new AssertionError("no " + text);
    }

    private String dialogText() {
        // The last child of the active dialog holds its message; this throws when no dialog is
        // open.
        return Screens.textOf(Screens.current().getActiveDialog().lastChild());
    }

    private String startedActivity() {
        Intent intent = shadowOf(device.activity()).getNextStartedActivity();
        // Pops the next intent the activity started, as action, a space and data URI, or null when
        // none was started.
        return intent == null ? null : intent.getAction() + " " + intent.getDataString();
    }

    /** Stores a value as an earlier run left it, and starts the program again. */
    private void restartWith(String preferences, String key, int value) {
        RuntimeEnvironment.getApplication().getSharedPreferences(preferences, Context.MODE_PRIVATE)
                .edit().putInt(key, value).commit();
        device = Device.start(60);
    }

    @Test
    public void removeAdsUnpaidRemovesNoAds() {
        tap(icon(0));
        tap(Screens.find("Remove ads"));
        assertFalse(App.getInstance().isAdsRemoved());
        // With no store to answer, Remove ads changes nothing and shows no dialog.
        assertNull(Screens.current().getActiveDialog());
    }

    @Test
    public void restorePurchasesShowsTheStoresAnswer() {
        tap(icon(0));
        tap(Screens.find("Restore purchases"));
        assertEquals(STORE_NOT_AVAILABLE, dialogText());
        assertFalse(App.getInstance().isAdsRemoved());
    }

    @Test
    public void playGamesSignInSignedOutAndWithoutNetwork() {
        tap(icon(1));
        tap(Screens.find("Sign in"));
        // Signed out with the network up, the failure shows as a native alert dialog.
        assertEquals("Could not sign in to Google Play Games. Please try again later.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ConnectivityManager connectivity = (ConnectivityManager) device.activity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device offline, and the game then shows its own message
        // on screen.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(Screens.find("Sign in"));
        assertNotNull(Screens.find("No network connection. Please try again later."));
    }

    @Test
    public void rateIconOpensTheMarketPage() {
        // A level was finished in an earlier run, which sets the rate counter that shows the icon.
        restartWith("mainpref", "rategame", 1);
        tap(icon(0));
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.dalteno.threematch2.android", startedActivity());
    }

    @Test
    public void crossPromoOpensTheSisterGamesPage() {
        // The server turns the banner on for every language; eleven levels are open.
        FirebaseRemoteConfig.serveForTest(Collections.singletonMap("banner_match_candy1", "all"));
        // Eleven open levels together with the served banner value show the promotion on the map.
        restartWith("gameprogress", "max_unlocked", 11);
        tap(Screens.find("Normal levels: 160"));
        // The widget listed just before the Other game label is the one that opens the store page.
        tap(beside("Other game", -1));
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.candy.puzzle.android", startedActivity());
    }

    @Test
    public void shopCoinPackAnswersUnpaid() {
        tap(Screens.find("Normal levels: 160"));
        int coins = App.getInstance().getCoins();
        tap(Screens.find(Integer.toString(coins)));
        // The widget listed just after the 300 label buys that pack; the purchase fails and the
        // coins stay as they were.
        tap(beside("300", 1));
        assertEquals(STORE_NOT_AVAILABLE, dialogText());
        assertEquals(coins, App.getInstance().getCoins());
    }

    @Test
    public void bannerShowsOnMapAndGameAndHidesInMenu() {
        ViewGroup container = (ViewGroup) ((ViewGroup) device.activity().findViewById(android.R.id.content)).getChildAt(0);
        // The banner is the second child of the first view in the content frame.
        BannerAdView banner = (BannerAdView) container.getChildAt(1);
        // Hidden in the menu, shown on the map and in a game, and hidden again after going back to
        // the menu.
        assertEquals(View.GONE, banner.getVisibility());
        tap(Screens.find("Normal levels: 160"));
        assertEquals(View.VISIBLE, banner.getVisibility());
        device.back();
        device.frames(60);
        assertEquals(View.GONE, banner.getVisibility());
        tap(Screens.find("Training"));
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void keepScreenOnFollowsActivity() {
        assertTrue(keepsScreenOn());
        // A minute without a touch.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        device.frames(2);
        assertFalse(keepsScreenOn());
        // A tap anywhere sets the flag again at once, without waiting frames.
        device.tap(Device.WIDTH / 2, Device.HEIGHT / 2);
        assertTrue(keepsScreenOn());
    }

    private boolean keepsScreenOn() {
        return (device.activity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void backFromTheMenuExits() {
        device.back();
        // Back on the menu finishes the activity instead of opening a screen.
        assertTrue(device.activity().isFinishing());
    }
}
