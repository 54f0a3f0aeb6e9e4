/*
 * Builds a horizontal counter widget from a nine-patch bar, a fixed icon, an end icon that can be
 * disabled, and two text labels, all positioned from the width argument. The constructor lays out
 * and adds every child once. After that, updateDisplay only replaces the two texts and toggles the
 * end icon's disabled state, so a change never rebuilds the layout.
 */
package app.dialog;

import animation.NinePatchDrawable;
import app.engine.Colors;
import app.render.ResourceLoader;

public class CounterBar extends Group {
    private ImageActor icon;
    private CachedLabel valueLabel;
    private CachedLabel countLabel;

    /**
     * Fixed extra length added to the bar. The constructor also uses half of it to place the value
     * label.
     */
    private float getBarInset() {
        return 150.0f;
    }

    public CounterBar(ResourceLoader res, int iconResId, float width, float height) {
        float baseSize = height * 2.0f;
        // Worked example: width 100 and height 20 give baseSize 40 and widthAdjusted 200 - 40 +
        // 150 = 310, which also becomes the group's content width at the end.
        float widthAdjusted = ((2.0f * width) - baseSize) + getBarInset();
        NinePatchDrawable barDrawable = new NinePatchDrawable(res.getPatch(3));
        // Despite its name, this is half the width (50 for width 100), and every child uses it as
        // its vertical position.
        float centerY = width / 2.0f;
        BaseWidget background = ImageActor.ofGraphic(barDrawable, width / 3.0f, centerY, 17, 0.0f);
        float innerSize = width - baseSize;
        background.setContentSize(widthAdjusted - centerY, innerSize);
        BaseWidget iconWidget = ImageActor.ofRegion(res.getRegion(iconResId), 0.0f, centerY, 17, 0.0f);
        iconWidget.setContentSize(width, width);
        // The end icon sits at the far end of the bar (widthAdjusted) with anchor 20 and is sized
        // to innerSize, the width minus baseSize.
        this.icon = ImageActor.ofRegion(res.getRegion(93), widthAdjusted, centerY, 20, 0.0f);
        this.icon.setContentSize(innerSize, innerSize);
        CachedLabel labelA = CachedLabel.createEffectLabel(res, "", 0, Colors.WHITE, width + (getBarInset() / 2.0f), centerY, 18, 1.0f, 1.0f, 0.0f, null);
        this.valueLabel = labelA;
        labelA.setTextOffsetY(-7.0f);
        CachedLabel labelB = CachedLabel.createEffectLabel(res, "", 0, Colors.WHITE, centerY, centerY, 18, 1.0f, 1.0f, 0.0f, null);
        this.countLabel = labelB;
        labelB.setTextOffsetY(-7.0f);
        addChild(background);
        addChild(this.valueLabel);
        addChild(iconWidget);
        addChild(this.icon);
        addChild(this.countLabel);
        setContentSize(widthAdjusted, width);
    }

    /**
     * Each child is null-checked before use. Passing active false disables the end icon.
     */
    public void updateDisplay(String valueText, String countText, boolean active) {
        ImageActor imageActor = this.icon;
        if (imageActor != null) {
            imageActor.setDisabled(!active);
        }
        CachedLabel cachedLabel = this.valueLabel;
        if (cachedLabel != null) {
            cachedLabel.setText(valueText);
        }
        CachedLabel cachedLabel2 = this.countLabel;
        if (cachedLabel2 != null) {
            cachedLabel2.setText(countText);
        }
    }
}
