/*
 * Holds one level's best score, best star count and win and loss tallies, and converts them to and
 * from a comma-separated string for storage. A fresh record starts at score 0 with no wins or
 * losses and stars -1, meaning no star result yet. loadFromString overwrites fields from a stored
 * string, and toSaveString writes them back in the same order, so the two must change together.
 */
package app.prefs;

import app.engine.GameUtils;

public class LevelProgressData {

    private int score;
    private int wins;
    private int losses;
    private int stars;


    public LevelProgressData() {
        setScore(0);
        // -1 marks a level with no star result; isMastered and updateStars both treat it as below
        // any real count.
        setStars(-1);
        setLosses(0);
        setWins(0);
    }

    public boolean isMastered() {
        return stars >= 3;
    }

    // format: score,stars,wins,losses
    public String toSaveString() {
        // The order written here is the order loadFromString reads by position, so a record like
        // score 120, stars 2, 5 wins and 3 losses round-trips as "120,2,5,3".
        StringBuffer buffer = new StringBuffer();

        buffer.append(getScore()).append(",");
        buffer.append(getStars()).append(",");
        buffer.append(getWins()).append(",");
        buffer.append(getLosses());

        return buffer.toString();
    }


    public int getLosses() {
        return losses;
    }

    public int getWins() {
        return wins;
    }

    public int getStars() {
        return stars;
    }

    /**
     * Percentage rounded down by integer division: 3 wins and 1 loss give 300/4 = 75, and 1 win
     * with 2 losses gives 33; no wins returns 0 before any division.
     */
    public int getWinRate() {
        if (wins <= 0) {
            return 0;
        }

        int total = wins + losses;
        return (100 * wins / total);
    }

    public int getScore() {
        return score;
    }

    public void recordLoss() {
        losses++;
    }

    public void recordWin() {
        wins++;
    }

    public void loadFromString(String saveData) {
        if (saveData != null) {
            String[] values = saveData.split(",");
            for (int i = 0; i < values.length; i++) {
                // The try sits inside the loop, so one bad field is logged and keeps its earlier
                // value while the other fields still load. Fields past the fourth are ignored and
                // missing ones keep their defaults, so "120,2" sets only score and stars.
                try {
                    if (i == 0) {
                        setScore(Integer.parseInt(values[i]));
                    } else if (i == 1) {
                        setStars(Integer.parseInt(values[i]));
                    } else if (i == 2) {
                        setWins(Integer.parseInt(values[i]));
                    } else if (i == 3) {
                        setLosses(Integer.parseInt(values[i]));
                    }
                } catch (Exception e) {
                    GameUtils.logDebug("LevelProgressData.Error loadFromString " + saveData);
                }
            }
        }
    }

    /**
     * Stars only ever rise; with the starting -1, a first result of 0 already replaces it.
     */
    public void updateStars(int value) {
        if (value > stars) {
            setStars(value);
        }
    }

    /**
     * Only a higher score replaces the stored one, so saving a worse run leaves the best intact.
     */
    public void updateScore(int value) {
        if (value > score) {
            setScore(value);
        }
    }

    public void setLosses(int losses) {
        this.losses = losses;
    }

    public void setWins(int wins) {
        this.wins = wins;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
