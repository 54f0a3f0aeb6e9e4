/*
 * Caches a set of flags and counters and mirrors them to the libGDX preferences file "gamestat".
 * Unlike the other stores, getInstance creates the instance itself on first call. The constructor
 * loads every key through its setter with store false, and public setters called with store true
 * write one key and flush at once.
 */
package app.prefs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class StatsStore {

    private static StatsStore instance;

    /**
     * Read only while the instance is being built, as the fallback for a missing promo key, so it
     * must be assigned before the first getInstance call to have any effect.
     */
    public static int defaultPromo;
    private int promo;
    private Preferences prefs = Gdx.app.getPreferences("gamestat");

    private int gfState;
    private int bgState;
    private boolean hammersActive;
    private boolean gawd;
    private boolean checkAwd;
    private int start;
    private boolean ret20161231;

    /**
     * Being synchronized, two first calls cannot build two instances with separate cached state.
     */
    public static synchronized StatsStore getInstance() {
        if (instance == null) {
            instance = new StatsStore();
        }
        return instance;
    }

    /**
     * Each setter is called with store false, so loading writes nothing back and an absent key
     * simply yields its default in memory.
     */
    private StatsStore() {
        setGfState(prefs.getInteger("gfstate", 0), false);
        setBgState(prefs.getInteger("bgstate", 0), false);
        setHammersActive(prefs.getBoolean("hammersactive", false), false);
        storePromo(prefs.getInteger("promo", defaultPromo), false);
        setGawd(prefs.getBoolean("gawd", false), false);
        setCheckAwd(prefs.getBoolean("checkawd", false), false);
        storeStart(prefs.getInteger("start", 0), false);
        setRet20161231(prefs.getBoolean("ret20161231", false), false);
    }


    private void storePromo(int promo, boolean store) {
        this.promo = promo;
        if (store) {
            prefs.putInteger("promo", promo);
            prefs.flush();
        }
    }

    private void storeStart(int start, boolean store) {
        this.start = start;
        if (store) {
            prefs.putInteger("start", start);
            prefs.flush();
        }
    }

    public boolean hasReturned20161231() {
        return ret20161231;
    }

    /**
     * Every public setter follows the same pattern: the field always changes, and the key is
     * written and flushed only when store is true.
     */
    public void setBgState(int bgState, boolean store) {
        this.bgState = bgState;
        if (store) {
            prefs.putInteger("bgstate", bgState);
            prefs.flush();
        }
    }

    public void setCheckAwd(boolean checkAwd, boolean store) {
        this.checkAwd = checkAwd;
        if (store) {
            prefs.putBoolean("checkawd", checkAwd);
            prefs.flush();
        }
    }

    public void setGawd(boolean gawd, boolean store) {
        this.gawd = gawd;
        if (store) {
            prefs.putBoolean("gawd", gawd);
            prefs.flush();
        }
    }

    public void setGfState(int gfState, boolean store) {
        this.gfState = gfState;
        if (store) {
            prefs.putInteger("gfstate", gfState);
            prefs.flush();
        }
    }

    public void setHammersActive(boolean hammersActive, boolean store) {
        this.hammersActive = hammersActive;
        if (store) {
            prefs.putBoolean("hammersactive", this.hammersActive);
            prefs.flush();
        }
    }

    public void setRet20161231(boolean ret20161231, boolean store) {
        this.ret20161231 = ret20161231;
        if (store) {
            prefs.putBoolean("ret20161231", ret20161231);
            prefs.flush();
        }
    }

}
