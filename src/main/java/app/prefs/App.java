/*
 * Keeps the player's economy in memory and on disk: the constructor reads each key with a starting
 * default, and every public change goes through a private setter that writes and flushes that one
 * key. Spending and gaining coins, buying and using boosters, and purchased items all go through
 * those setters, so the stored file matches the fields after each call. The free-coins cooldown is
 * kept as an absolute end time, and update() turns it into seconds left; the constructor and
 * startBonusCooldown also call update(). Shop entries come either from billing through setItems or
 * from the fixed default packs.
 */
package app.prefs;

import app.engine.Entry;
import app.engine.Reward;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.ArrayList;

/**
 * Singleton over the "appstate" preferences file: coins, boosters 0 (extra moves), 1 (hammer) and
 * 3 (colour hammer), removed ads and the free-coins cooldown. Setters write and flush their key
 * only when store is true, and the constructor passes false so loading never rewrites values.
 */
public class App {

    private static final String PREFS_NAME = "appstate";
    private static final String KEY_COINS = "coins";
    private static final String KEY_TOTAL_COINS = "totalcoins";
    private static final String KEY_BOOSTER0 = "booster0";
    private static final String KEY_BOOSTER1 = "booster1";
    private static final String KEY_BOOSTER3 = "booster3";
    private static final String KEY_ADS_REMOVED = "adsremoved";
    private static final String KEY_BONUS_END = "bonusend";

    /**
     * Defaults for a fresh install are 100 coins and 3 of each booster; once a key exists, its
     * stored value wins.
     */
    private static final int START_COINS = 100;
    private static final int START_BOOSTERS = 3;
    private static final int BOOSTER0_PRICE = 30;
    private static final int BOOSTER1_PRICE = 40;
    private static final int BOOSTER3_PRICE = 60;
    private static final int PACK6_COINS = 100;
    private static final int PACK7_COINS = 300;
    private static final int PACK8_COINS = 1000;
    /**
     * Thirty minutes is 1,800,000 ms, computed in int arithmetic and well inside its range before
     * it widens to long.
     */
    private static final long BONUS_COOLDOWN_MS = 30 * 60 * 1000;

    private static App instance;
    /**
     * Field initialisers run before the constructor body, so prefs is ready when the constructor
     * reads from it; Gdx.app must already exist when initialize() runs.
     */
    private Preferences prefs = Gdx.app.getPreferences(PREFS_NAME);

    private int coins;
    private int totalCoins;
    private int booster0Count;
    private int booster1Count;
    private int booster3Count;
    private boolean adsRemoved;
    /**
     * Clock time in ms when the free-coins cooldown ends; update() turns it into whole seconds left.
     */
    private long bonusEnd;
    /**
     * Derived from bonusEnd by update() and never stored.
     */
    private int bonusCooldown;
    /**
     * Shop entries from billing; null until they have been received.
     */
    private ArrayList<Reward> items;

    /**
     * Returns null until initialize() has run.
     */
    public static App getInstance() {
        return instance;
    }

    private App() {
        // A missing key gives its default, for example 100 coins on a first run.
        setCoins(prefs.getInteger(KEY_COINS, START_COINS), false);
        setTotalCoins(prefs.getInteger(KEY_TOTAL_COINS, 0), false);
        setBooster0Count(prefs.getInteger(KEY_BOOSTER0, START_BOOSTERS), false);
        setBooster1Count(prefs.getInteger(KEY_BOOSTER1, START_BOOSTERS), false);
        setBooster3Count(prefs.getInteger(KEY_BOOSTER3, START_BOOSTERS), false);
        setAdsRemoved(prefs.getBoolean(KEY_ADS_REMOVED, false), false);
        // An end time of 0 lies far in the past, so the update() below gives a cooldown of 0.
        setBonusEnd(prefs.getLong(KEY_BONUS_END, 0), false);
        // Fills bonusCooldown at once so the getters are right before the first frame.
        update();
    }

    /**
     * Creates the singleton once, and later calls do nothing.
     */
    public static synchronized void initialize() {
        // Because the method is synchronized, the null check and the construction act as one step,
        // so two threads cannot build two instances.
        if (instance == null) {
            instance = new App();
        }
    }

    /**
     * Coins in the pack of item 6, 7 or 8; 0 for any other id.
     */
    public static int getPackCoins(int id) {
        if (id == 6) {
            return PACK6_COINS;
        } else if (id == 7) {
            return PACK7_COINS;
        } else if (id == 8) {
            return PACK8_COINS;
        }
        return 0;
    }

    public static int getBooster0Price() {
        return BOOSTER0_PRICE;
    }

    public static int getBooster1Price() {
        return BOOSTER1_PRICE;
    }

    public static int getBooster3Price() {
        return BOOSTER3_PRICE;
    }

    /**
     * Each setter updates the field first and, when store is true, puts and flushes only its own
     * key, so one change costs one disk write.
     */
    private void setCoins(int coins, boolean store) {
        this.coins = coins;
        if (store) {
            prefs.putInteger(KEY_COINS, coins);
            prefs.flush();
        }
    }

    private void setTotalCoins(int totalCoins, boolean store) {
        this.totalCoins = totalCoins;
        if (store) {
            prefs.putInteger(KEY_TOTAL_COINS, totalCoins);
            prefs.flush();
        }
    }

    private void setBooster0Count(int count, boolean store) {
        booster0Count = count;
        if (store) {
            prefs.putInteger(KEY_BOOSTER0, count);
            prefs.flush();
        }
    }

    private void setBooster1Count(int count, boolean store) {
        booster1Count = count;
        if (store) {
            prefs.putInteger(KEY_BOOSTER1, count);
            prefs.flush();
        }
    }

    private void setBooster3Count(int count, boolean store) {
        booster3Count = count;
        if (store) {
            prefs.putInteger(KEY_BOOSTER3, count);
            prefs.flush();
        }
    }

    private void setAdsRemoved(boolean adsRemoved, boolean store) {
        this.adsRemoved = adsRemoved;
        if (store) {
            prefs.putBoolean(KEY_ADS_REMOVED, adsRemoved);
            prefs.flush();
        }
    }

    private void setBonusEnd(long bonusEnd, boolean store) {
        this.bonusEnd = bonusEnd;
        if (store) {
            prefs.putLong(KEY_BONUS_END, bonusEnd);
            prefs.flush();
        }
    }

    /**
     * Negative amounts spend coins; buyBooster checks the balance before it passes one.
     */
    public void addCoins(int amount) {
        setCoins(coins + amount, true);
    }

    public int getCoins() {
        return coins;
    }

    /**
     * The lifetime total only grows through this call; spending does not lower it.
     */
    public void addTotalCoins(int amount) {
        setTotalCoins(totalCoins + amount, true);
    }

    public int getTotalCoins() {
        return totalCoins;
    }

    public int getBooster0Count() {
        return booster0Count;
    }

    public int getBooster1Count() {
        return booster1Count;
    }

    public int getBooster3Count() {
        return booster3Count;
    }

    /**
     * Each use takes one booster and returns false, changing nothing, when there is none.
     */
    public boolean useBooster0() {
        // The test uses <= 0, so a negative stored count is refused as well.
        if (booster0Count <= 0) {
            return false;
        }
        setBooster0Count(booster0Count - 1, true);
        return true;
    }

    public boolean useBooster1() {
        if (booster1Count <= 0) {
            return false;
        }
        setBooster1Count(booster1Count - 1, true);
        return true;
    }

    public boolean useBooster3() {
        if (booster3Count <= 0) {
            return false;
        }
        setBooster3Count(booster3Count - 1, true);
        return true;
    }

    /**
     * Spends booster n's price and adds one booster n. Too few coins, or an n other than 0, 1 and
     * 3, changes nothing and returns false.
     */
    public boolean buyBooster(int n) {
        int price;
        if (n == 0) {
            price = getBooster0Price();
        } else if (n == 1) {
            price = getBooster1Price();
        } else if (n == 3) {
            price = getBooster3Price();
        } else {
            return false;
        }
        // Example: with 100 coins, n = 1 costs 40, leaving 60 coins and one more hammer; with 59
        // coins, n = 3 at 60 is refused and nothing changes.
        if (coins < price) {
            return false;
        }
        // The coins are written before the booster count, as two separate flushes.
        addCoins(-price);
        if (n == 0) {
            setBooster0Count(booster0Count + 1, true);
        } else if (n == 1) {
            setBooster1Count(booster1Count + 1, true);
        } else {
            // Only n == 3 reaches this branch, because every other value returned earlier.
            setBooster3Count(booster3Count + 1, true);
        }
        return true;
    }

    /**
     * The booster texts are the counts shown on the booster buttons.
     */
    public String getBooster0Text() {
        return Integer.toString(booster0Count);
    }

    public String getBooster1Text() {
        return Integer.toString(booster1Count);
    }

    public String getBooster3Text() {
        return Integer.toString(booster3Count);
    }

    public boolean isAdsRemoved() {
        return adsRemoved;
    }

    /**
     * Item 4 removes the ads; items 6, 7 and 8 add their pack's coins. Other ids do nothing.
     */
    public void onItemPurchased(int id) {
        if (id == 4) {
            setAdsRemoved(true, true);
        } else if (id == 6 || id == 7 || id == 8) {
            addCoins(getPackCoins(id));
        }
    }

    /**
     * Whole seconds left of the free-coins cooldown as of the last update(); 0 when none runs.
     */
    public int getBonusCooldown() {
        return bonusCooldown;
    }

    public void startBonusCooldown() {
        // Stores an absolute end 30 minutes ahead, so the cooldown keeps running across restarts;
        // update() then refreshes the seconds straight away.
        setBonusEnd(System.currentTimeMillis() + BONUS_COOLDOWN_MS, true);
        update();
    }

    /**
     * The time left as minutes:seconds, for example "29:05", or null when no cooldown runs.
     */
    public String getBonusCooldownText() {
        if (bonusCooldown <= 0) {
            return null;
        }
        // Example: 65 seconds gives "1:05", and 600 gives "10:00", where the ":0" branch is not
        // taken.
        int seconds = bonusCooldown % 60;
        return (bonusCooldown / 60) + (seconds < 10 ? ":0" : ":") + seconds;
    }

    /**
     * Called every frame: recounts the cooldown's seconds from the clock.
     */
    public void update() {
        long left = bonusEnd - System.currentTimeMillis();
        // Rounds up to whole seconds: 1500 ms left shows 2 and 1 ms left still shows 1, so the
        // count reaches 0 only once the time has fully passed.
        bonusCooldown = left > 0 ? (int) ((left + 999) / 1000) : 0;
    }

    public ArrayList<Reward> getItems() {
        return items;
    }

    public void setItems(ArrayList<Reward> items) {
        // Keeps the caller's list itself, not a copy.
        this.items = items;
    }

    /**
     * The coin packs 6, 7 and 8 with their coins and no price, for when billing has sent none.
     */
    public ArrayList<Reward> getDefaultEntries() {
        // Builds a new list on each call, so a caller may change it without affecting later calls.
        ArrayList<Reward> entries = new ArrayList<Reward>();
        entries.add(new Entry(6, null, getPackCoins(6)));
        entries.add(new Entry(7, null, getPackCoins(7)));
        entries.add(new Entry(8, null, getPackCoins(8)));
        return entries;
    }
}
