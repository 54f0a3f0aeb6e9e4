/*
 * Builds a table of level results for group 1, one row per level with stored progress. Each row
 * shows the score, a zero-padded level number, the win rate and three stars. The table is then
 * padded with placeholder rows up to 25 rows. addRow returns each row's height, and the
 * constructor sums these to stack rows downward and to set the content height.
 */
package app.dialog;

import app.engine.Colors;
import app.prefs.LevelProgressData;
import app.prefs.LevelProgressStore;
import app.render.ResourceLoader;
import game.board.LevelId;
import game.board.LevelManager;

public class StatsTable extends Group {
    public StatsTable(ResourceLoader res, float width) {
        LevelId id = new LevelId(1, 0);
        float top = 0.0f;
        int index = 0;
        for (int slot = 0; slot < LevelManager.getLevelCount(id); slot++) {
            // A single LevelId is reused and only its index changes on each pass.
            id.index = slot;
            LevelProgressData data = LevelProgressStore.getInstance().getLevelData(LevelManager.levelCode(id));
            if (data != null) {
                // Levels without stored data are skipped, so the displayed numbers (slot + 1) can
                // jump.
                top += addRow(res, slot + 1, data.getWinRate(), data.getStars(), data.getScore(), width, top);
                index++;
            }
        }
        // pad the table with empty rows up to 25 entries
        while (index < 25) {
            // Padding numbers continue from the row count, so 10 stored rows give padding rows
            // numbered 11 to 25.
            index++;
            top += addRow(res, index, 0, 0, 0, width, top);
        }
        setContentSize(width, top);
    }

    /**
     * Despite its name, posX is the table width. The score label is anchored (20) at that right
     * edge.
     */
    private float addRow(ResourceLoader res, int level, int winRate, int stars, int score, float posX, float posY) {
        StringBuffer builder = new StringBuffer();
        BaseWidget label = CachedLabel.createEffectLabel(res, Integer.toString(score), 0, Colors.WHITE, posX, posY + 0.0f, 20, 1.0f, 1.0f, 0.0f, null);
        // The row height is the label's height plus 10, and each label is shifted down by half of
        // it to sit on the row centre.
        float lineHeight = 10 + label.getContentHeight();
        label.setOffset(label.getOffsetX(), label.getOffsetY() + (lineHeight / 2.0f));
        addChild(label);
        builder.setLength(0);
        // Pads the number to three digits: 7 becomes "007", 42 becomes "042", and 100 or more
        // stays unchanged.
        if (level < 100) {
            builder.append("0");
        }
        if (level < 10) {
            builder.append("0");
        }
        builder.append(level);
        String levelText = builder.toString();
        float centerY = posY + (lineHeight / 2.0f);
        BaseWidget levelLabel = CachedLabel.createEffectLabel(res, levelText, 0, Colors.WHITE, 0.0f, centerY, 17, 1.0f, 1.0f, 0.0f, null);
        addChild(levelLabel);
        builder.setLength(0);
        // The win-rate label sits at one third of the width.
        BaseWidget percentLabel = CachedLabel.createEffectLabel(res, builder.append(winRate).append("%").toString(), 0, Colors.WHITE, posX / 3.0f, centerY, 20, 1.0f, 1.0f, 0.0f, null);
        addChild(percentLabel);
        float starStep = lineHeight + 4.0f;
        // starSize is the span of all three stars, so subtracting half of it centres them on width
        // / 2. For a row height of 30, the step is 34, the span 98, and the stars start at w/2 -
        // 49, w/2 - 15 and w/2 + 19. Region 72 marks earned stars and 70 the rest.
        float starSize = 3 * starStep - 4.0f;
        for (int slot = 0; slot < 3; slot++) {
            BaseWidget star = ImageActor.ofRegion(res.getRegion(stars > slot ? 72 : 70), posX / 2.0f + slot * starStep - starSize / 2.0f, centerY, 17, 0.0f);
            star.setContentSize(lineHeight, lineHeight);
            addChild(star);
        }
        return lineHeight;
    }
}
