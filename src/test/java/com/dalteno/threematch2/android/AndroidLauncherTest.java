/*
 * Runs the Android launcher on the simulated device from DeviceTest and checks what it hands to
 * the game. platform() reaches the Platform of the running application listener, and each test
 * reads or drives it. The tests cover the objects wired at start, a purchase delivered with an
 * invalid signature, and a score recorded while signed out that must still be in the progress file
 * after the device is destroyed and started again.
 */
package com.dalteno.threematch2.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.badlogic.gdx.Gdx;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;

import app.engine.GameHost;
import app.engine.Platform;
import app.games.GamesHelper;
import app.prefs.App;
import device.Device;
import device.DeviceTest;

public class AndroidLauncherTest extends DeviceTest {

    /**
     * Looked up on each call, so after a restart it returns the new run's Platform, not a stale
     * one.
     */
    private static Platform platform() {
        return ((GameHost) Gdx.app.getApplicationListener()).getPlatform();
    }

    @Test
    public void startHandsTheGameItsPlatform() {
        // games.GameHost, not the imported app.engine.GameHost; the launcher's platform is that
        // class.
        assertTrue(platform() instanceof games.GameHost);
        assertTrue(platform().getBilling() instanceof BillingManager);
        assertTrue(platform().getPlayGames() instanceof GamesHelper);
        assertSame(device.activity(), platform().getGameServices());
        // No server answers, so a remote-config key reads its default.
        assertEquals("0", platform().resolveString("adTimeout"));
    }

    @Test
    public void purchaseWithoutAValidSignatureRemovesNoAds() {
        // A purchase with an empty JSON body and a signature that cannot verify, for the
        // remove-ads product.
        BillingClient.deliverPurchasesForTest(Collections.singletonList(new Purchase("{}", "unsigned",
                Collections.singletonList("com.tftag.threematch2.android.remove.ads"), 1, "token", true)));
        // The two frames give the game loop time to act on the delivery before the flag is read.
        device.frames(2);
        assertFalse(App.getInstance().isAdsRemoved());
    }

    @Test
    public void pendingProgressSurvivesARestart() throws IOException {
        // Signed out, the level's best score waits in the progress file.
        platform().getPlayGames().onLevelCompleted(0, 900, 0);
        // The old device is destroyed before a new one starts, so the assertion can only pass if
        // the pending score was written to disk.
        device.destroy();
        device = Device.start(1);
        // Restoring the flags reads the progress file back after the restart.
        platform().getPlayGames().restoreFlags(true, false);
        try (BufferedReader file = new BufferedReader(new InputStreamReader(device.activity().openFileInput("abc")))) {
            // The last field holds the 900 score given to onLevelCompleted above.
            assertEquals("1,0,0,0,0,-1,900", file.readLine());
        }
    }
}
