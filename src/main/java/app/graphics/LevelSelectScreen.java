/*
 * Shows a horizontally scrolling level picker with 25 levels per page, plus back, coin, gift and
 * optional banner buttons, all built on a single Group. Loading runs through runStep: step 0 loads
 * the textures and step 6 calls buildUi, which calls buildLevelList, which calls buildLevelPage
 * once per page, which calls addStars for each tile. While the pages are built, the tile matching
 * the last played level sets currentPage, and buildUi then scrolls to that page. Each frame,
 * updateFrame refreshes the coin and gift labels from App, sends touches to an overlay first and
 * otherwise to the group, and then draws. Tapping an unlocked tile goes through openLevel and
 * startLevel, which store the level and switch to the game screen.
 */
package app.graphics;

import game.board.LevelId;
import game.board.LevelManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.dialog.BaseWidget;
import app.dialog.CachedLabel;
import app.dialog.CounterBar;
import app.dialog.DialogFactory;
import app.dialog.DialogWindow;
import app.dialog.Group;
import app.dialog.ImageActor;
import app.dialog.ScrollList;

import animation.ActorDrawable;

import app.prefs.App;
import app.prefs.LevelProgressData;
import app.prefs.LevelProgressStore;

import app.render.ResourceLoader;

import app.engine.Colors;
import app.engine.GameHost;
import app.engine.GameUtils;
import app.engine.Overlay;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class LevelSelectScreen extends BaseScreen
{
    /**
     * Root of every widget on this screen; updateFrame only handles touches and draws once buildUi
     * has assigned it.
     */
    private Group levelRoot;
    /**
     * Marker over the tile whose code matches the stored last level; replaced on each build where
     * a match is found.
     */
    private ImageActor currentMarker;
    private CounterBar coinsButton;
    /**
     * Page index of the last played level, written by buildLevelPage while the pages are built and
     * read by buildUi to scroll to that page.
     */
    private int currentPage;
    /**
     * The gift button and giftClosedIcon sit at the same position, and refreshLabels sets them to
     * opposite disabled states based on the bonus cooldown.
     */
    private ImageActor giftButton;
    private ImageActor giftClosedIcon;
    private CachedLabel giftLabel;

    public LevelSelectScreen(GameHost game, String key)
    {
        super(game, key);
    }

    /**
     * Adds a centred row of three star icons at top; nothing is added when there is no progress
     * data or the stored star count is negative, so unplayed levels show no stars.
     */
    private void addStars(LevelProgressData data, ResourceLoader assets, DialogWindow modal, float centerX, float top,
                          float size, float spacing)
    {
        if (data == null)
            return;
        int stars = data.getStars();
        if (stars < 0)
            return;
        float step = size + spacing;
        // The row is three icons plus two gaps wide; with size 32 and spacing 2, step is 34 and
        // totalWidth is 100, so the stars begin at centerX-50, centerX-16 and centerX+18.
        float totalWidth = step * 3f - spacing;

        for (int starIndex = 0; starIndex < 3; starIndex++)
        {
            // 72 is the earned star, 70 the empty one
            TextureRegion icon = assets.getRegion(stars > starIndex ? 72 : 70);
            float posX = centerX + starIndex * step - totalWidth / 2f;
            ImageActor starActor = ImageActor.ofRegion(icon, posX, top, 9, 0f);
            starActor.setContentSize(size, size);
            modal.addChild(starActor);
        }
    }

    /**
     * Builds one 5x5 grid window that is centred in the given rectangle; pageOffset indexes
     * completion, and startIndex becomes the level index inside LevelId, and buildLevelList passes
     * the same value for both.
     */
    private DialogWindow buildLevelPage(ResourceLoader assets, boolean[] completion, int mode, String title,
                                        float left, float top, float width, float height,
                                        int startIndex, float tileSize, float spacing,
                                        String selectedId, int pageOffset, int pageCount)
    {
        BaseWidget.ActionListener selectListener = new BaseWidget.ActionListener()
        {
            @Override
            public void onAction(BaseWidget sender)
            {
                // Tile ids are set from LevelId.toId below, so fromId rebuilds the tapped level
                // from the sender alone.
                int levelIndex = sender.getId();
                openLevel(LevelId.fromId(levelIndex));
            }
        };
        DialogWindow pageWindow = new DialogWindow();
        int totalLevels = completion.length;
        int gridSize = 5;
        // Tiles plus gaps on every side; with tile 150 and spacing 20, this gives 5*170+20 = 870
        // for both width and height.
        float totalSize = gridSize * (tileSize + spacing) + spacing;
        pageWindow.setContentWidth(totalSize);
        pageWindow.setContentHeight(totalSize);
        pageWindow.setOffset(left + width / 2f, top + height / 2f);
        pageWindow.setAnchor(18);
        pageWindow.updateSize();

        LevelId levelId = new LevelId(mode, 0);
        // Limits the last page to the remaining levels, and a negative count clamps to 0; for
        // example, 60 levels with offset 50 give min(25, 10) = 10 tiles.
        int maxItems = Math.max(0, Math.min(pageCount, totalLevels - pageOffset));
        for (int indexInPage = 0; indexInPage < maxItems; indexInPage++)
        {
            int col = indexInPage % gridSize;
            int row = indexInPage / gridSize;
            float tileX = spacing + col * (tileSize + spacing);
            float tileY = spacing + row * (tileSize + spacing);

            int absoluteIndex = pageOffset + indexInPage;
            boolean unlocked = completion[absoluteIndex];
            // One LevelId object is reused for the whole loop, so any value taken from it (key,
            // id) must be computed inside the same iteration.
            levelId.index = startIndex + indexInPage;

            String levelKey = LevelManager.levelCode(levelId);
            LevelProgressData levelData = LevelProgressStore.getInstance().getLevelData(levelKey);

            int tileRegion = (mode == 1) ? 5 : 3;
            boolean hasScore = (levelData != null) && levelData.getStars() >= 0;
            // Locked tiles keep an empty label; an unlocked tile in mode 1 at index 4 shows "E5",
            // and in any other mode it shows "N5".
            String label = "";
            if (completion[levelId.index])
            {
                String prefix = (mode == 1) ? "E" : "N";
                label = prefix + Integer.toString(levelId.index + 1);
            }
            float centerX = tileX + tileSize / 2f;
            float centerY = tileY + tileSize / 2f;
            CachedLabel labelActor = CachedLabel.createIconLabel(assets, label, centerX, centerY, 18, 1.1f,
                    tileRegion, unlocked ? selectListener : null);
            labelActor.setId(levelId.toId());
            labelActor.setPulsing(false);
            // Unlocked levels without a result yet are highlighted
            if (completion[levelId.index] && !hasScore)
                labelActor.setTextColor(Colors.YELLOW);
            float labelSize = tileSize / 1.1f;
            // createIconLabel's margins fill a 500 width; the tile is labelSize wide.
            labelActor.setMargin(0f);
            labelActor.setMinWidth(labelSize);
            labelActor.setMinHeight(labelSize);
            labelActor.setAlign(18);
            // Layout runs after the size, margin and alignment changes so that it uses the tile
            // dimensions.
            labelActor.layout();
            pageWindow.addChild(labelActor);
            if (!completion[levelId.index])
            {
                // The lock icon is added after the label and centred on the same point as the
                // tile.
                TextureRegion lockRegion = getAssets().getRegion(97);
                BaseWidget lockActor = ImageActor.ofRegion(lockRegion, centerX, centerY, 18, 0f);
                pageWindow.addChild(lockActor);
            }
            float starSize = 32f;
            float starSpacing = 2f;
            // Places the star row near the top of the tile: with tile 150, it starts at tileY +
            // 150 - 20 - 32 = tileY + 98.
            float starTop = tileY + tileSize - 20f - starSize;
            addStars(levelData, assets, pageWindow, centerX, starTop, starSize, starSpacing);
            if (levelKey != null && levelKey.equals(selectedId))
            {
                // Pages hold 25 levels each, so an offset of 50 gives page 2; buildUi later
                // scrolls by this page times the screen width.
                currentPage = pageOffset / 25;
                currentMarker = ImageActor.ofRegion(getAssets().getRegion(6), tileX + 24f, tileY + 24f, 18, 0f);
                currentMarker.setContentSize(96f, 96f);
                pageWindow.addChild(currentMarker);
            }
        }
        return pageWindow;
    }

    /**
     * Creates every widget for the screen. The level list is built before the scroll step, so that
     * currentPage is already set from the selected tile. It then picks a single start-up action:
     * the all-levels-completed notice, reopening an unlocked level, or the pending prompts.
     */
    private void buildUi()
    {
        levelRoot = new Group();
        float screenWidth = getWidth();
        float screenHeight = getHeight();

        int iconSize = (int) GameState.getIconSize();
        boolean dialogMode = isLayoutLandscape();
        ActorDrawable backIcon = new ActorDrawable(getAssets(), 82);
        float backX = 10f;
        float backY = dialogMode ? (screenHeight - 10f) : 10f;
        // The vertical alignment flag depends on orientation, and bit 1 is always combined with
        // it.
        int backAlign = (dialogMode ? 32 : 8) | 1;
        BaseWidget backButton = ImageActor.ofAsset(backIcon, backX, backY, backAlign, 0f,
                new BaseWidget.ActionListener()
                {
                    @Override
                    public void onAction(BaseWidget sender)
                    {
                        game.setScreen("menu");
                        playSound(0);
                    }
                });
        float backSize = iconSize;
        backButton.setContentSize(backSize, backSize);

        BaseWidget otherButton = null;
        float otherButtonSize = 0f;
        int bannerIcon = getBannerId();
        // The banner button appears only when getBannerId returns a non-negative icon and level 10
        // is available in the progress store.
        if ((bannerIcon >= 0)
                && LevelProgressStore.getInstance().isLevelAvailable(10))
        {
            otherButtonSize = iconSize * 1.2f;
            ActorDrawable otherIcon = new ActorDrawable(getAssets(), bannerIcon);
            otherButton = ImageActor.ofAsset(otherIcon, screenWidth - 10 - otherButtonSize / 2,
                            otherButtonSize / 2 + 10, 18, 0f,
                            new BaseWidget.ActionListener()
                            {
                                @Override
                                public void onAction(BaseWidget sender)
                                {
                                    openBannerPage(bannerIcon);
                                    playSound(0);
                                }
                            });
            otherButton.setContentSize(otherButtonSize, otherButtonSize);
        }

        // The scroll list fills the area above the footer; the log records the remaining height
        // below it.
        float scrollHeight = getFooterY();
        GameUtils.logDebug("ADS HEIGT " + String.valueOf(screenHeight - scrollHeight));
        ScrollList scrollList = new ScrollList(game);
        scrollList.setOffset(0, 0);
        scrollList.setMinWidth(screenWidth);
        scrollList.setMinHeight(scrollHeight);
        // Pages sit side by side, so this list scrolls horizontally only.
        scrollList.setVerticalScroll(false);
        scrollList.addChild(buildLevelList(getAssets(), screenWidth, scrollHeight));
        levelRoot.addChild(scrollList);
        levelRoot.addChild(backButton);

        if (otherButton != null)
        {
            levelRoot.addChild(otherButton);
            // The caption is centred on the banner button by adding half its content size to its
            // offset.
            CachedLabel label = CachedLabel.createEffectLabel(getAssets(),
                    getString("Other game"), 0, Color.WHITE,
                    otherButton.getOffsetX() + otherButton.getContentWidth() / 2f,
                    otherButton.getOffsetY() + otherButton.getContentHeight() / 2f, 12, 1, 1, 0, null);
            levelRoot.addChild(label);
        }

        float coinsY;
        float coinsX;
        if (!dialogMode)
        {
            coinsX = iconSize + 20f + 10f;
            // Integer arithmetic, because iconSize is an int: an icon size of 160 gives 10 + 32/2
            // = 26, which offsets the bar by half the difference from 128.
            coinsY = 10 + (iconSize - 128) / 2;
        }
        else
        {
            coinsX = 10;
            coinsY = 10;
        }
        coinsButton = new CounterBar(getAssets(), 81, 128f, 14f);
        coinsButton.setOffset(coinsX, coinsY);
        coinsButton.setAnchor(9);
        coinsButton.setActionListener(new BaseWidget.ActionListener()
        {
            @Override
            public void onAction(BaseWidget sender)
            {
                onCoinsPressed();
            }
        });
        levelRoot.addChild(coinsButton);
        float buttonX;
        if (dialogMode)
        {
            buttonX = coinsX + 100f;
        }
        else
        {
            float rightInset = 20f;
            // Without a banner button, otherButtonSize is 0 and the width falls back to 100; with
            // iconSize 100, it is max(240, 100) = 240, so the gift sits at screenWidth - 260.
            float buttonWidth = Math.max(otherButtonSize * 2f, 100f);
            buttonX = screenWidth - rightInset - buttonWidth;
        }
        float buttonY = dialogMode ? (screenHeight / 2f) : (coinsY + 130f);
        giftButton = ImageActor.ofRegion(getAssets().getRegion(57), buttonX, buttonY, 34, 0f);
        giftButton.setActionListener(new BaseWidget.ActionListener()
        {
            @Override
            public void onAction(BaseWidget sender)
            {
                claimGift();
            }
        });
        levelRoot.addChild(giftButton);
        giftClosedIcon = ImageActor.ofRegion(getAssets().getRegion(58), buttonX, buttonY, 34, 0f);
        levelRoot.addChild(giftClosedIcon);
        giftLabel = CachedLabel.createEffectLabel(getAssets(), "",
                0, Color.WHITE, buttonX, buttonY, 10, 1, 1, 0, null);
        levelRoot.addChild(giftLabel);

        // Works only because buildLevelList has already run and updated currentPage.
        scrollList.scrollBy(currentPage * screenWidth, 0);

        if ((getGame().getLevelManager().getSelected() != null)
                && !LevelProgressStore.getInstance().hasOpenLevel())
        {
            showAllLevelsCompleted(getGame().getLevelManager().getSelected());
            getGame().getLevelManager().setSelected(null);
        }
        else if (getGame().getLevelManager().isUnlocked())
        {
            // The flag is cleared before the level opens, so that coming back from the game screen
            // does not open the level again.
            getGame().getLevelManager().setUnlocked(false);
            openLevel(getGame().getLevelManager().getCurrentLevel());
        }
        else
        {
            boolean firstStart = game.isInputLocked();
            // The level-data prompt below is checked only when no pending rate prompt was shown.
            boolean levelCompleted = showPendingRatePrompt();
            if (!levelCompleted)
            {
                LevelId levelId = game.getLevelManager().getCurrentLevel();
                if (firstStart && isLevelAvailable(levelId))
                {
                    String levelKey = LevelManager.levelCode(levelId);
                    LevelProgressData data = LevelProgressStore.getInstance().getLevelData(levelKey);
                    if ((data != null) && (data.getScore() > 0))
                    {
                        int completed = data.getScore();
                        BaseWidget.ActionListener okListener = new BaseWidget.ActionListener()
                        {
                            @Override
                            public void onAction(BaseWidget sender)
                            {
                                closeDialog(sender);
                                game.getPlatform().onDialogConfirmed();
                            }
                        };
                        showPromptDialog(82, 26, okListener, 6, true);
                    }
                }
            }
        }
        // Runs after every branch above, including when a level has just been opened.
        offerBonus();
    }

    private boolean canBuyCoins()
    {
        // Coin purchases are offered only while the balance is at most 1000.
        int offers = App.getInstance().getCoins();
        if (offers > 1000)
            return false;
        return true;
    }

    private boolean isLevelAvailable(LevelId levelId)
    {
        return false;
    }

    /**
     * Does nothing while the bonus cooldown is positive; otherwise it shows a message dialog, and
     * coins are granted only when that dialog's button is pressed.
     */
    private void claimGift()
    {
        int alloc = App.getInstance().getBonusCooldown();
        if (alloc > 0)
            return;
        BaseWidget.ActionListener okListener = new BaseWidget.ActionListener()
        {
            @Override
            public void onAction(BaseWidget sender)
            {
                closeDialog(sender);
                // The cooldown starts before the coins are added, which blocks a second grant
                // through claimGift while it runs.
                App.getInstance().startBonusCooldown();
                App.getInstance().addCoins(35);
                playSound(20);
                // The bonus-granted callback runs only when game services exist on the platform.
                if (getGame().getPlatform().getGameServices() != null)
                    getGame().getPlatform().onBonusGranted();
            }
        };
        showDialogScreen(DialogFactory.createMessageDialog(this, formatString(104, "+35"),
                "35", okListener, 4, false), true);
    }

    private void onCoinsPressed()
    {
        if (canBuyCoins())
            showShop(getGame(), getController());
    }

    /**
     * The current level is set even for a null id; the last-played key is stored only for a
     * non-null id, in the expert slot for bonus levels and in the normal slot otherwise.
     */
    private void startLevel(LevelId levelId)
    {
        game.getLevelManager().setCurrentLevel(levelId);
        if (levelId != null)
        {
            if (levelId.isBonus())
                LevelProgressStore.getInstance().setLastExpertLevel(LevelManager.levelCode(levelId));
            else
                LevelProgressStore.getInstance().setLastLevel(LevelManager.levelCode(levelId));
        }
        game.setScreen("game");
    }

    /**
     * Called every frame, so the coin count, cooldown text and gift button states follow App
     * without explicit events.
     */
    private void refreshLabels()
    {
        if (coinsButton != null)
            coinsButton.updateDisplay(Integer.toString(App.getInstance().getCoins()), null, canBuyCoins());
        if (giftLabel != null)
        {
            String cost = App.getInstance().getBonusCooldownText();
            if (cost == null)
            {
                giftLabel.setText("+35");
            }
            else
                giftLabel.setText(cost);
        }
        // While the cooldown runs, the gift button is disabled and the closed icon is enabled;
        // otherwise the opposite holds.
        boolean canUnlock = App.getInstance().getBonusCooldown() > 0;
        if (giftClosedIcon != null)
        {
            giftClosedIcon.setDisabled(!canUnlock);
        }
        if (giftButton != null)
        {
            giftButton.setDisabled(canUnlock);
        }
    }

    private void openLevel(LevelId levelId)
    {
        startLevel(levelId);
    }

    @Override
    public void disposeStage()
    {
        super.disposeStage();
    }

    public void afterLoad()
    {

    }

    @Override
    public void save(DataOutputStream stream)
    {
    }

    @Override
    public void load(DataInputStream stream)
    {
        afterLoad();
    }

    @Override
    protected void setupScene()
    {
        // Before runStep has marked the screen ready, setup is skipped, so buildUi runs only after
        // the assets from step 0 are loaded.
        if (!isReady())
            return;
        buildUi();
    }

    @Override
    protected void onBackPressed()
    {
        // With no dialog, this goes to the menu; a modal dialog is closed; a non-modal dialog
        // leaves the back press with no effect.
        DialogWindow dialog = getActiveDialog();
        if (dialog == null)
            game.setScreen("menu");
        else if (dialog.isModal())
            dialog.close(getGame(), true);
    }

    @Override
    public void runStep(int step)
    {
        super.runStep(step);
        switch (step)
        {
            case 0:
                loadAtlas(0);
                // Textures must be loaded here before step 6 builds widgets that look up regions.
                loadRegions(0, 59, 0);
                break;

            case 6:
                buildUi();
                // Ready is set only after the UI exists, so later setupScene calls rebuild it.
                setReady(true);
                break;
        }
    }

    @Override
    public void onViewReady(Overlay overlay)
    {
    }

    @Override
    public void updateFrame(float dtSeconds)
    {
        SpriteBatch batch = game.getBatch();
        // Without a batch, the whole frame is skipped, including label refresh and touch handling.
        if (batch == null)
            return;
        refreshLabels();
        // touchActive is true while pointer 0 is down, and touchBegan is true only on the frame
        // the touch starts.
        boolean touchEnded = !Gdx.input.isTouched(0);
        boolean touchBegan = Gdx.input.justTouched();
        boolean touchActive = !touchEnded;
        // The overlay gets each touch first; the level widgets see it only when forwardTouch
        // returns false.
        if (!forwardTouch((int) touchPoint.x, (int) touchPoint.y, touchBegan, touchActive))
        {
            if (levelRoot != null)
                levelRoot.handleTouch(touchPoint.x, touchPoint.y, touchBegan, touchActive);
        }
        if (levelRoot != null)
            levelRoot.draw(game.getCamera(), batch, dtSeconds, null);

        // The backdrop is drawn after the level group.
        drawBackdrop(batch, dtSeconds);
    }

    /**
     * Lays out one page per 25 levels of the current mode, each offset by one screen width; 60
     * levels give starts 0, 25 and 50, which is three pages.
     */
    public Group buildLevelList(ResourceLoader assets, float screenWidth, float containerHeight)
    {
        int mode = LevelProgressStore.getInstance().getLevelsMode();
        int pageCount = LevelManager.pagesFor(mode);
        float totalWidth = pageCount * screenWidth;
        Group pageGroup = new Group();
        pageGroup.setWidth(totalWidth);
        pageGroup.setHeight(containerHeight);
        int totalLevels = LevelManager.levelSizes[mode];
        float offsetX = 0f;
        // One page of 25 levels per screen width
        for (int start = 0; start < totalLevels; start += 25)
        {
            boolean[] completion = LevelManager.unlockedLevels[mode];
            LevelProgressStore store = LevelProgressStore.getInstance();
            // Mode 0 marks the last normal level, and other modes mark the last expert level;
            // every page gets the same key, so only the page that holds it receives the marker.
            String selectedKey = (mode == 0) ? store.getLastLevel() : store.getLastExpertLevel();
            String pageTag = null;
            DialogWindow page = buildLevelPage(assets, completion, mode, pageTag, offsetX, 0f,
                    screenWidth, containerHeight, start, 150f, 20f, selectedKey, start, 25);
            pageGroup.addChild(page);
            offsetX += screenWidth;
        }
        return pageGroup;
    }

    @Override
    public void resume()
    {
        super.resume();
        GameUtils.logDebug("ADS TRY SHOW 2");
        // An ad is requested on resume only when a platform exists and ads have not been removed.
        if (game.getPlatform() != null)
        {
            if (!App.getInstance().isAdsRemoved())
                game.getPlatform().showAd(2);
        }
    }
}
