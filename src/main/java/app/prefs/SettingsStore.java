/*
 * Holds the player's audio, background, hint and rate-prompt settings in memory and mirrors them
 * to the libGDX preferences file "mainpref". init creates the single instance, and its constructor
 * loads each value through a setter with store false. Public setters and toggles write their one
 * key and flush at once. Getters read only the cached fields.
 */
package app.prefs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class SettingsStore {

    private static SettingsStore instance;
    private boolean music;
    private boolean sound;
    private int background;
    /**
     * Field initialisers run before the constructor body, so prefs is ready when the constructor
     * reads from it.
     */
    private Preferences prefs = Gdx.app.getPreferences("mainpref");
    private boolean fbLoginEnabled;
    private int rateGameCount;
    private long rateDialogTime;

    private int hintCount;
    private String version;

    public static SettingsStore getInstance() {
        return instance;
    }


    private SettingsStore() {
        // Music and sound default to on, and the login flag to off, when no key is stored yet.
        storeMusic(prefs.getBoolean("music", true), false);
        storeSound(prefs.getBoolean("sound", true), false);
        storeFbLogin(prefs.getBoolean("fbLogin", false), false);

        Integer bg = prefs.getInteger("bg", 0);
        storeBackground(bg == null ? 0 : bg, false);

        setRateGameCount(prefs.getInteger("rategame", 0), false);
        setRateDialogTime(prefs.getLong("ratedialogtime", 0), false);
        setVersion(prefs.getString("version", ""), false);

        setHintCount(prefs.getInteger("hintcount", 0), false);
    }

    private void storeBackground(int bg, boolean store) {
        background = bg;
        if (store) {
            prefs.putInteger("bg", background);
            prefs.flush();
        }
    }

    private void storeFbLogin(boolean fbLogin, boolean store) {
        fbLoginEnabled = fbLogin;
        if (store) {
            prefs.putBoolean("fbLogin", fbLoginEnabled);
            prefs.flush();
        }
    }

    private void storeMusic(boolean music, boolean store) {
        this.music = music;
        if (store) {
            prefs.putBoolean("music", music);
            prefs.flush();
        }
    }

    private void storeSound(boolean sound, boolean store) {
        this.sound = sound;
        if (store) {
            prefs.putBoolean("sound", sound);
            prefs.flush();
        }
    }

    /**
     * True only while fewer than two hints have been counted, that is for counts 0 and 1;
     * incrementHintCount persists each increase.
     */
    public boolean shouldShowHint() {
        return hintCount < 2;
    }

    public int getBackground() {
        return background;
    }

    public int getRateGameCount() {
        return rateGameCount;
    }

    public long getRateDialogTime() {
        return rateDialogTime;
    }

    public boolean isMusicEnabled() {
        return music;
    }

    public boolean isSoundEnabled() {
        return sound;
    }

    public void changeBackground(int bg) {
        storeBackground(bg, true);
    }


    /**
     * With store false only memory changes, as when the constructor loads the saved value.
     */
    public void setHintCount(int hintCount, boolean store) {
        this.hintCount = hintCount;
        if (store) {
            prefs.putInteger("hintcount", this.hintCount);
            prefs.flush();
        }
    }

    public void setMusicEnabled(boolean enabled) {
        storeMusic(enabled, true);
    }

    public void setRateGameCount(int rateGameCount, boolean store) {
        this.rateGameCount = rateGameCount;
        if (store) {
            prefs.putInteger("rategame", this.rateGameCount);
            prefs.flush();
        }
    }

    public void setRateDialogTime(long rateDialogTime, boolean store) {
        this.rateDialogTime = rateDialogTime;
        if (store) {
            prefs.putLong("ratedialogtime", this.rateDialogTime);
            prefs.flush();
        }
    }

    public void setSoundEnabled(boolean enabled) {
        storeSound(enabled, true);
    }


    public void setVersion(String version, boolean store) {
        this.version = version;
        if (store) {
            prefs.putString("version", this.version);
            prefs.flush();
        }
    }

    /**
     * getInstance returns null until this has run once; the synchronized null check keeps a second
     * call from replacing the instance.
     */
    public static synchronized void init() {
        if (instance == null) {
            instance = new SettingsStore();
        }
    }


    public void incrementHintCount() {
        setHintCount(hintCount + 1, true);
    }


    // three days after the rate dialog was last shown
    public boolean shouldShowRatePrompt() {
        // The prompt is shown only while the game count is exactly 1. Math.abs makes a saved time
        // later than now, as after a clock change, also count as elapsed time.
        return getRateGameCount() == 1 && Math.abs(System.currentTimeMillis() - getRateDialogTime()) > 259200000;
    }
}
