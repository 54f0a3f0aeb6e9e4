/*
 * Uses the live App and LevelProgressStore singletons on a simulated device, and restarts it with
 * Device.start to prove that values reached storage. Each test changes state through the public
 * API, then checks the in-memory result and, where it restarts, the reloaded one.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;

import app.engine.MainGame;

import game.board.LevelId;
import game.board.LevelManager;

import org.junit.Test;

import device.Device;
import device.DeviceTest;

/**
 * The stores on the launcher's Preferences.
 */
public class StoresTest extends DeviceTest {
    @Test
    public void coinsBuyAndUseBoostersAndPersist() {
        App app = App.getInstance();
        int coins = app.getCoins();
        int hammers = app.getBooster1Count();
        assertTrue(app.buyBooster(1));
        assertEquals(coins - App.getBooster1Price(), app.getCoins());
        assertEquals(hammers + 1, app.getBooster1Count());
        // Sets the balance to exactly one coin below the colour hammer's price, 59, so the next
        // purchase must fail.
        app.addCoins(App.getBooster3Price() - 1 - app.getCoins());
        assertFalse(app.buyBooster(3));
        assertEquals(App.getBooster3Price() - 1, app.getCoins());
        int moves = app.getBooster0Count();
        // Uses extra moves until the call refuses, counting down from the starting number so that
        // it ends at zero.
        while (app.useBooster0()) {
            moves--;
        }
        assertEquals(0, moves);

        // Restarting reloads App from the preferences, so the values checked below must have been
        // flushed.
        Device.start(1);
        App again = App.getInstance();
        assertEquals(App.getBooster3Price() - 1, again.getCoins());
        assertEquals(0, again.getBooster0Count());
        assertEquals(hammers + 1, again.getBooster1Count());
    }

    @Test
    public void itemPurchasesRemoveAdsOrAddTheirPack() {
        App app = App.getInstance();
        int coins = app.getCoins();
        app.onItemPurchased(6);
        app.onItemPurchased(7);
        app.onItemPurchased(8);
        assertEquals(coins + App.getPackCoins(6) + App.getPackCoins(7) + App.getPackCoins(8), app.getCoins());
        assertTrue(App.getPackCoins(6) > 0 && App.getPackCoins(7) > 0 && App.getPackCoins(8) > 0);
        assertFalse(app.isAdsRemoved());
        app.onItemPurchased(4);
        assertTrue(app.isAdsRemoved());
    }

    @Test
    public void aWonLevelKeepsItsBestAndUnlocksTheNext() {
        LevelManager levels = ((MainGame) Gdx.app.getApplicationListener()).getLevelManager();
        LevelId first = new LevelId(0, 0);
        String code = LevelManager.levelCode(first);
        String next = LevelManager.levelCode(new LevelId(0, 1));
        levels.completeLevel(first, 500, 2, true);
        // A lower score and fewer stars must not replace the best result of 500 with two stars.
        levels.completeLevel(first, 300, 1, true);

        Device.start(1);
        LevelProgressStore store = LevelProgressStore.getInstance();
        assertEquals(500, store.getLevelData(code).getScore());
        assertEquals(2, store.getLevelData(code).getStars());
        assertTrue(store.isLevelUnlocked(next, new LevelId(0, 1)));
        // Level 2 was never reached, so it stays locked.
        assertFalse(store.isLevelUnlocked(null, new LevelId(0, 2)));
        assertEquals(next, store.getLastLevel());
        // Asking for "lastlevel" as a level code gives null.
        assertNull(store.getLevelData("lastlevel"));
        assertNotNull(store.getLevelData(next));
    }
}
