/*
 * Keeps the player's per-level progress and unlock state in memory and mirrors it to the libGDX
 * preferences file "gameprogress". init must run before getInstance returns anything. The
 * constructor reads the scalar settings, rebuilds a map from level code to LevelProgressData out
 * of every other string entry, then seeds the first normal and first expert level through
 * saveLevel. saveLevel and recordFailure update an entry, write its save string under the level
 * code and flush. The two tracks are told apart by LevelId.isBonus, each with its own
 * highest-unlocked index and last-level code.
 */
package app.prefs;

import game.board.LevelId;
import game.board.LevelManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LevelProgressStore {

    private static LevelProgressStore instance;

    /**
     * Raw map from level code string to LevelProgressData; every read casts the value back.
     */
    private HashMap levels;
    /**
     * Highest level index reached on the normal track; only saveLevel persists it, under
     * max_unlocked.
     */
    private int maxUnlocked;
    private int maxExpertUnlocked;
    private String lastLevel;
    private String lastExpertLevel;
    private int levelsMode;
    private boolean trainingPassed;
    private int trainLvlPassed;
    private int bestExpert;
    private int bestNormal;
    private boolean specialDis;

    private Preferences prefs = Gdx.app.getPreferences("gameprogress");

    public static LevelProgressStore getInstance() {
        return instance;
    }

    private LevelProgressStore() {
        Map<String, ?> all = prefs.get();

        setLastLevel(prefs.getString("lastlevel", null));
        setLastExpertLevel(prefs.getString("lastexpertlevel", null));
        setMaxUnlocked(prefs.getInteger("max_unlocked", 0));
        setMaxExpertUnlocked(prefs.getInteger("max_expert_unlocked", 0));
        // Keys read without a default fall back to libGDX's 0 or false, and store false keeps
        // values just read from being written straight back.
        setLevelsMode(prefs.getInteger("levels_mode"), false);
        setTrainingPassed(prefs.getBoolean("training_passed"), false);
        setTrainLvlPassed(prefs.getInteger("train_lvl_passed"), false);
        setBestExpert(prefs.getInteger("best_expert", 0), false);
        setBestNormal(prefs.getInteger("best_normal", 0), false);

        levels = new HashMap();

        // Every stored String value other than the last-level keys is treated as level save data.
        // Values of other types are skipped by the instanceof test.
        for (String key : all.keySet()) {

            Object value = all.get(key);
            if ("lastlevel".equals(key) || "lastexpertlevel".equals(key)) {
                continue;
            }

            if (value instanceof String) {
                String saveData = (String) value;
                LevelProgressData levelData = new LevelProgressData();
                levelData.loadFromString(saveData);
                // Later saves for the same code, including the seeding below, update this object
                // in place.
                levels.put(key, levelData);
            }
        }

        String levelcode;
        LevelId levelid = new LevelId(0, 0);

        levelcode = LevelManager.levelCode(levelid);
        // Seeding with score 0, stars -1 and no win leaves an existing record unchanged, because
        // updateScore and updateStars only raise. On a fresh install it creates and stores an
        // empty record. It can never lower the unlock index.
        saveLevel(levelcode, levelid, 0, -1, false);

        // On first run the first normal level becomes the last-played level, and setLastLevel
        // persists it at once.
        if (getLastLevel() == null) {
            setLastLevel(levelcode);
        }


        // the same id is reused for the first expert level
        levelid.world = 1;
        levelcode = LevelManager.levelCode(levelid);
        saveLevel(levelcode, levelid, 0, -1, false);
        if (getLastExpertLevel() == null) {
            setLastExpertLevel(levelcode);
        }

        setSpecialDis(prefs.getBoolean("specialdis", false), false);
    }

    private void setBestExpert(int score, boolean store) {
        bestExpert = score;
        if (store) {
            prefs.putInteger("best_expert", bestExpert);
            prefs.flush();
        }
    }

    private void setBestNormal(int score, boolean store) {
        bestNormal = score;
        if (store) {
            prefs.putInteger("best_normal", bestNormal);
            prefs.flush();
        }
    }

    public void setTrainLvlPassed(int trainLvlPassed, boolean store) {
        this.trainLvlPassed = trainLvlPassed;
        if (store) {
            prefs.putInteger("train_lvl_passed", trainLvlPassed);
            prefs.flush();
        }
    }

    public void setSpecialDis(boolean specialDis, boolean store) {
        this.specialDis = specialDis;
        if (store) {
            prefs.putBoolean("specialdis", specialDis);
            prefs.flush();
        }
    }


    /**
     * Records a finished play. Score and stars replace stored values only when higher, stars below
     * 0 mean no star result, and win adds one to the win count. Both branches run the same steps
     * and differ only in which track's unlock index they raise: with max_unlocked 4, saving index
     * 5 raises it to 5 while index 3 leaves it. The single flush at the end writes the level
     * string and any new index together.
     */
    public void saveLevel(String levelcode, LevelId levelid, int score, int stars, boolean win) {

        // A null id returns before anything is stored, so a level code alone never creates an
        // entry.
        if (levelid == null) {
            return;
        }

        if (levelid.isBonus()) {

            LevelProgressData levelData = null;
            if (levels.containsKey(levelcode)) {
                levelData = (LevelProgressData) levels.get(levelcode);
                levelData.updateScore(score);
                if (stars >= 0) {
                    levelData.updateStars(stars);
                }
                if (win) {
                    levelData.recordWin();
                }
            } else {
                // A new record starts with stars -1, so a stars argument below 0 leaves it marked
                // as having no star result.
                levelData = new LevelProgressData();
                levelData.setScore(score);
                if (stars >= 0) {
                    levelData.setStars(stars);
                }
                if (win) {
                    levelData.recordWin();
                }
                levels.put(levelcode, levelData);
            }

            String saveData = levelData.toSaveString();

            prefs.putString(levelcode, saveData);
            // Only this method persists max_expert_unlocked; setMaxExpertUnlocked alone changes
            // memory only.
            if (levelid.index >= getMaxExpertUnlocked()) {
                setMaxExpertUnlocked(levelid.index);
                prefs.putInteger("max_expert_unlocked", getMaxExpertUnlocked());
            }

        } else {

            LevelProgressData levelData = null;
            if (levels.containsKey(levelcode)) {
                levelData = (LevelProgressData) levels.get(levelcode);
                levelData.updateScore(score);
                if (stars >= 0) {
                    levelData.updateStars(stars);
                }
                if (win) {
                    levelData.recordWin();
                }
            } else {
                levelData = new LevelProgressData();
                levelData.setScore(score);
                if (stars >= 0) {
                    levelData.setStars(stars);
                }
                if (win) {
                    levelData.recordWin();
                }
                levels.put(levelcode, levelData);
            }

            String saveData = levelData.toSaveString();

            prefs.putString(levelcode, saveData);
            if (levelid.index >= getMaxUnlocked()) {
                setMaxUnlocked(levelid.index);
                prefs.putInteger("max_unlocked", getMaxUnlocked());
            }

        }

        prefs.flush();
    }

    /**
     * The best score is stored and flushed only when beaten; ties and lower scores are ignored.
     */
    public void updateBestExpert(int score) {
        if (score > getBestExpert()) {
            setBestExpert(score, true);
        }
    }

    public void updateBestNormal(int score) {
        if (score > getBestNormal()) {
            setBestNormal(score, true);
        }
    }

    /**
     * Adds one loss to the level's record, creating one with score 0 and stars -1 if none exists,
     * then stores and flushes it. Unlock indexes are not touched.
     */
    public void recordFailure(String levelcode, LevelId levelid) {

        if (levelid == null) {
            return;
        }

        LevelProgressData levelData;
        if (levelid.isBonus()) {

            if (!levels.containsKey(levelcode)) {
                levelData = new LevelProgressData();
                levelData.recordLoss();
                levels.put(levelcode, levelData);
            } else {
                levelData = (LevelProgressData) levels.get(levelcode);
                levelData.recordLoss();
            }

        } else {

            if (!levels.containsKey(levelcode)) {
                levelData = new LevelProgressData();
                levelData.recordLoss();
                levels.put(levelcode, levelData);
            } else {
                levelData = (LevelProgressData) levels.get(levelcode);
                levelData.recordLoss();
            }

        }

        String saveData = levelData.toSaveString();
        prefs.putString(levelcode, saveData);
        prefs.flush();
    }

    public int getBestExpert() {
        return bestExpert;
    }

    public int getBestNormal() {
        return bestNormal;
    }

    public String getLastExpertLevel() {
        return lastExpertLevel;
    }

    public String getLastLevel() {
        return lastLevel;
    }

    public LevelProgressData getLevelData(String levelcode) {
        // Returns null for a code with no record, such as a level never saved or failed.
        if (levels != null) {
            return (LevelProgressData) levels.get(levelcode);
        }

        return null;
    }

    /**
     * True for a level of the bonus (expert) track.
     */
    public boolean isBonusLevel(LevelId levelid) {
        return levelid != null && levelid.isBonus();
    }

    public int getLevelsMode() {
        return levelsMode;
    }

    public int getMaxExpertUnlocked() {
        return maxExpertUnlocked;
    }

    public int getMaxUnlocked() {
        return maxUnlocked;
    }

    public int getTrainLvlPassed() {
        return trainLvlPassed;
    }

    /**
     * True when any record still has stars below 0, meaning a level was saved or failed without a
     * star result, such as the two levels the constructor seeds on a fresh install.
     */
    public boolean hasOpenLevel() {

        if (levels != null) {
            for (Iterator keys = levels.keySet().iterator(); keys.hasNext(); ) {
                String levelcode = (String) keys.next();
                LevelProgressData levelData = (LevelProgressData) levels.get(levelcode);
                if (levelData != null && levelData.getStars() < 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public void incrementTrainLvlPassed() {
        setTrainLvlPassed(getTrainLvlPassed() + 1, true);
    }

    public boolean isTrainingPassed() {
        return trainingPassed;
    }


    /**
     * Only the index and track decide, and levelcode is not read. With max_unlocked 4, normal
     * indexes 0 to 4 count as unlocked.
     */
    public boolean isLevelUnlocked(String levelcode, LevelId levelid) {

        if (levelid == null)
            return false;

        if (levelid.isBonus()) {
            return (levelid.index <= getMaxExpertUnlocked());
        } else {
            return (levelid.index <= getMaxUnlocked());
        }
    }

    /**
     * Current means exactly the highest unlocked index of the level's own track.
     */
    public boolean isLevelCurrent(LevelId levelid) {

        if (levelid == null)
            return false;

        if (levelid.isBonus()) {
            return (levelid.index == getMaxExpertUnlocked());
        } else {
            return (levelid.index == getMaxUnlocked());
        }
    }

    /**
     * Uses strict comparisons against both tracks. With max_unlocked 4 and max_expert_unlocked 2,
     * indexes 0 to 3 are available, while isLevelUnlocked also accepts 4.
     */
    public boolean isLevelAvailable(int levelIndex) {
        return levelIndex < maxUnlocked || levelIndex < maxExpertUnlocked;
    }

    public void setTrainingPassed(boolean trainingPassed, boolean store) {
        this.trainingPassed = trainingPassed;
        if (store) {
            prefs.putBoolean("training_passed", trainingPassed);
            prefs.flush();
        }
    }

    /**
     * A null value clears the field but leaves the stored key as it was.
     */
    public void setLastExpertLevel(String lastExpertLevel) {
        this.lastExpertLevel = lastExpertLevel;
        if (lastExpertLevel != null) {
            prefs.putString("lastexpertlevel", lastExpertLevel);
            prefs.flush();
        }
    }

    public void setLastLevel(String lastLevel) {
        this.lastLevel = lastLevel;
        if (lastLevel != null) {
            prefs.putString("lastlevel", lastLevel);
            prefs.flush();
        }
    }

    public void setLevelsMode(int levelsMode, boolean store) {
        this.levelsMode = levelsMode;
        if (store) {
            prefs.putInteger("levels_mode", this.levelsMode);
            prefs.flush();
        }
    }

    /**
     * Changes memory only; saveLevel writes the stored copy.
     */
    public void setMaxExpertUnlocked(int maxExpertUnlocked) {
        this.maxExpertUnlocked = maxExpertUnlocked;
    }

    public void setMaxUnlocked(int maxUnlocked) {
        this.maxUnlocked = maxUnlocked;
    }

    /**
     * Must run before getInstance, which otherwise returns null; later calls keep the first
     * instance.
     */
    public static synchronized void init() {
        if (instance == null) {
            instance = new LevelProgressStore();
        }
    }

}
