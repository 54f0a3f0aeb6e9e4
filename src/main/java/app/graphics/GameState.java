/*
 * Runs one level of a tile-matching board as a screen. An integer state machine in updateInput and
 * setState turns touches into swaps and booster taps, animates swaps, removals, falls and
 * cascades, and ends the level with win, loss or out-of-moves dialogs. updateFrame calls
 * updateInput, which moves the current state on when the shared stepTimer expires, and then draws
 * the board, the HUD bar, the effect layers and the message panels. setState does each state's
 * entry work, such as starting the timer and the tile tweens built by setBoardToDefault, while
 * boardState carries the selected move from touch handling through applySwap to the animations.
 * runStep loads fonts, atlases and regions in numbered steps and builds the HUD last; save and
 * load write and read the state, board and level identity in one fixed order, and the restored
 * state is applied only after the init state ends.
 */
package app.graphics;

import app.render.ResourceLoader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;

import app.engine.Colors;
import app.engine.BuildFlags;
import app.engine.GameHost;
import app.engine.MainGame;
import app.engine.GameUtils;

import app.prefs.App;
import app.prefs.LevelProgressStore;
import app.prefs.LevelProgressData;
import app.prefs.SettingsStore;

import app.board.AnimatedGrid;
import app.board.SpriteGroup;
import app.board.BoardStats;
import app.board.ScorePopupGroup;

import game.board.Board;
import game.board.SpriteEffects;
import game.board.GameView;
import app.board.Cell;
import game.board.ComboMessages;
import game.board.Cursor;
import game.board.Coord;
import game.board.BoardGrid;
import game.board.Level;
import game.board.LevelManager;
import game.board.LevelProgress;
import game.board.LevelId;
import game.board.GemGroupList;
import game.board.MatchList;
import game.board.SortableNode;
import game.board.TileMove;
import game.board.ScoreTracker;
import game.board.AnimatedFrames;
import game.board.Block;
import game.board.BoardState;
import game.board.HintFinder;
import game.board.TutorialSequence;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.particles.ParticleManager;

import timing.StepTimer;

import app.dialog.Measurable;
import app.dialog.WidgetFactory;
import app.dialog.LabeledToggle;
import app.dialog.ProgressBar;
import app.dialog.RepeatButton;
import app.dialog.DualImageFlipActor;
import app.dialog.DialogWindow;
import app.dialog.Group;
import app.dialog.ImageActor;
import app.dialog.CachedLabel;
import app.dialog.BaseWidget;

import animation.ActorDrawable;
import animation.ScaledDrawable;
import animation.FlippableDrawable;
import animation.NinePatchDrawable;
import animation.TextureRegionDrawable;

/**
 * The screen hands itself to board.attach in loadLevel and to the score tracker's setListener in
 * restartBoard; showText, showLabel and onCellEvent are the callbacks that turn board events into
 * score popups, combo text and particles.
 */
public class GameState extends BaseScreen implements GameView {
    /**
     * Static, so it is shared by every GameState and checked first in updateFrame.
     */
    static boolean frozen;
    private ProgressBar progressBar;
    private CachedLabel boosterLabel0;
    private CachedLabel boosterLabel1;
    private CachedLabel boosterLabel3;
    private CachedLabel booster1StockLabel;
    private CachedLabel booster0StockLabel;
    private CachedLabel booster3StockLabel;
    private CachedLabel coinsLabel;
    private SpriteGroup effectLayer;
    private AnimatedFrames moveAnim;
    private AnimatedFrames lineAnim;
    private AnimatedFrames overlayAnim;
    private ParticleManager particles;
    /**
     * State read back by load and applied when state 1 finishes. Any value above 1 other than 8 is
     * resumed, and anything else (loadLevel's -1, 0, 1 or 8) falls back to state 2.
     */
    private int pendingState;
    /**
     * When true, endLevel does not report a loss. load sets it when the restored board has no
     * moves left; loadLevel and every swap in state 4 clear it.
     */
    private boolean lossReportSuppressed;
    private boolean restored;
    /**
     * Message id of the banner built by showBanner, or -1 for none. setupScene uses it to rebuild
     * the same banner after the HUD is rebuilt.
     */
    private int pendingMessage;
    /**
     * Candidate moves from board.findMatchEdges, each cast to SortableNode. The list is refilled
     * on every entry to state 2 and read by updateHints, which also fills it when it is null.
     */
    private Array candidates;
    /**
     * Set by tapping the moves counter and consumed by updateHints, which then shows a hint at
     * once. setStateAndRefresh clears it, so a tap never carries into a new state.
     */
    private boolean hintRequested;
    private ImageActor pulseIcon;
    private ImageActor rewardIcon;
    /**
     * Passed to board.settle when state 6 ends. Entry to state 2 clears it, and the bonus-cell
     * path in setState sets it just before switching to state 13.
     */
    private boolean settle;
    private StringBuffer textBuffer;
    /**
     * Position in candidates of the next move updateHints will pulse. It wraps modulo the list
     * size and restarts at 0 on each entry to state 2.
     */
    int candidateIndex;
    /**
     * Current state code. From the code: 0 goals panel, 1 tiles dropping in, 2 waiting for input,
     * 3 dragging, 4 swap, 5 swap without a match, 6 removal wait, 7 fall and cascade check, 8 no
     * moves left, 9 replay, 10 and 11 booster targeting, 12 leftover moves turned into bonus, 13
     * bonus-cell play, 14 the moveSpiders animation.
     */
    private int state;
    /**
     * Seconds until the next hint pulse while waiting in state 2. updateHints counts it down,
     * setHintDelay sets it, and save and load keep it.
     */
    private double hintTimer;
    private boolean debugMode;
    private String levelName;
    /**
     * Kept only through save and load in the shown code: save writes it and load reads it back.
     */
    private int savedStage;
    private boolean standalone;
    private Group topBar;
    private CachedLabel counterLabel;
    private CachedLabel scoreLabel;
    private LabeledToggle[] targetCounters;
    private LabeledToggle[] specialCounters;
    /**
     * Shared listener for the second button of the exit dialog; it only closes that dialog.
     */
    private BaseWidget.ActionListener actionListener = new BaseWidget.ActionListener() {
        @Override
        public void onAction(BaseWidget widget) {
            GameState.this.closeDialog(widget);
        }
    };
    private HintFinder hintFinder = null;
    private Group hintPanel = null;
    private Group messagePanel = null;
    private Color tintColor = Color.valueOf("ffffffff");
    /**
     * Read by endLevel: while debug mode is on and this stays positive, a finished level restarts
     * the board instead of showing a result dialog.
     */
    private int retriesLeft = 3;
    /**
     * The single timer behind every timed state. setState starts it with each state's length and
     * updateInput polls it, so entering a new state always replaces the previous wait.
     */
    private StepTimer stepTimer = new StepTimer();
    /**
     * The move being built or played: start and end cells, the touch point where the drag began,
     * and the match groups. handleBoardTouch fills it, applySwap stores matches in it,
     * setBoardToDefault animates from it and playMoves consumes it; clearSelection resets it.
     */
    private BoardState boardState;
    /**
     * Its count selects a tile kind or state that a board tap writes directly (see
     * handleBoardTouch and updateFrame). Its position is the output slot that board.findFirstBonus
     * fills.
     */
    private Cursor cursor;
    private Board board;
    /**
     * One counter per entry of Level.matchMasks, filled by board.getRules().countMatches and shown
     * through specialCounters in refreshHud.
     */
    private int[] counts;

    /**
     * Only plain objects are created here. The effect layer comes from runStep step 0, and the HUD
     * widgets, particles and frame animations stay null until runStep step 10 builds them.
     */
    public GameState(GameHost game, String name) {
        super(game, name);
        touchPoint = new Vector3();
        boardState = BoardState.create();
        cursor = new Cursor();
        board = new Board();
        counts = new int[Level.matchMasks.length];
        initSettings(false);
    }

    /**
     * Fixed thickness of the HUD band: its height above the board in portrait, its width left of
     * the board in landscape. getCellSize and the board centre methods subtract it.
     */
    private static float getHeaderHeight() {
        return 310.0F;
    }

    /**
     * Per-frame input and state step. The reward icon animates, then the touch goes first to
     * forwardTouch; only when it is not taken there do the top bar and the state machine see it.
     * Each state branch either waits on stepTimer and moves on, or reacts to touches, and several
     * fall through to the shared setStateAndRefresh(2) at the end.
     */
    private void updateInput(double delta) {
        SpriteGroup layer = effectLayer;
        if (layer != null) {
            layer.update();
        }
        BaseWidget reward = rewardIcon;
        if (reward != null && !reward.isDisabled()) {
            rewardIcon.advancePhase(delta);
            rewardIcon.updateOffset(100.0F);
        }
        // Pointer 0 is read once so every branch in this frame agrees on it; released means no
        // finger is down.
        boolean released = !Gdx.input.isTouched(0);
        boolean justTouched = Gdx.input.justTouched();
        Vector3 point = touchPoint;
        // When forwardTouch returns true, only the HUD is refreshed; the top bar and the state
        // machine are skipped this frame.
        if (forwardTouch((int) point.x, (int) point.y, justTouched, !released)) {
            refreshHud(false);
        } else {
            Group bar = topBar;
            if (bar != null) {
                Vector3 barPoint = touchPoint;
                bar.handleTouch(barPoint.x, barPoint.y, Gdx.input.justTouched(), Gdx.input.isTouched(0));
                // Children the bar disposed while handling the touch are dropped before the HUD
                // texts are rewritten.
                topBar.removeDisposedChildren();
                refreshHud(false);
            }
            // Replay state 9 freezes the state machine; only the top bar above keeps handling
            // touches.
            if (!isReplayState()) {
                int current = state;
                // State 8 waits until no dialog is open and then reshuffles. reshuffle moves to
                // state 1 on success, or shows the board error, which sets state 2.
                if (current == 8) {
                    if (getActiveDialog() == null) {
                        reshuffle(false);
                        GameUtils.logDebug("STATE_NO_MORE_MOVES " + state);
                    }
                } else {
                    // Default target for the states that end by falling through to
                    // setStateAndRefresh(2) at the bottom, and the fallback resume state for state
                    // 1.
                    int waitState = 2;
                    if (current != 12) {
                        // State 0 shows the goals panel once and moves on to the drop-in state at
                        // once.
                        if (current == 0) {
                            showGoalsPanel();
                            setStateAndRefresh(1);
                            return;
                        }
                        if (current == 1) {
                            // State 1 waits for the drop-in time set by setState (fall depth times
                            // 0.2 s), then starts any tutorial and resumes the restored state. A
                            // restored pendingState of 6 resumes removal, while -1 from a fresh
                            // level gives 2. setState is called directly here, so the hint icons
                            // are not reset and a switch to the current state is not skipped.
                            stepTimer.update(delta);
                            if (stepTimer.isDone()) {
                                startTutorial();
                                int restoredState = pendingState;
                                setState(restoredState > 1 && restoredState != 8 ? restoredState : waitState, false, true);
                                board.onStart();
                            }
                            return;
                        }
                        // State 2: a new touch is hit-tested, and the drag state 3 starts only
                        // when a real first cell was recorded, because handleBoardTouch can return
                        // true with the selection cleared.
                        if (current == 2) {
                            if (justTouched) {
                                Vector3 touch = touchPoint;
                                if (handleBoardTouch((int) touch.x, (int) touch.y, boardState, false, false)) {
                                    Coord first = boardState.start;
                                    if (first.row >= 0 && first.col >= 0) {
                                        setStateAndRefresh(3);
                                    }
                                }
                            }
                            // Hints count down only while the finger is up and no new touch
                            // happened this frame.
                            if (!justTouched && released) {
                                updateHints(delta);
                            }
                            return;
                        }
                        // State 13 plays one bonus cell per visit. The cell found by
                        // findFirstBonus becomes the move start with no end, its moves are played,
                        // and state 6 follows. After the fall, state 2 is entered again and looks
                        // for the next bonus cell, until none is left and the level ends as won.
                        if (current == 13) {
                            Coord cell = cursor.getPosition();
                            board.findFirstBonus(cell);
                            int x = cell.row;
                            int y = cell.col;
                            SortableNode move = boardState;
                            Coord first = move.start;
                            first.row = x;
                            first.col = y;
                            Coord second = move.end;
                            second.row = -1;
                            second.col = -1;
                            Board target = board;
                            target.playMoves(target.findMovesAt(x, y), boardState, true, true, true, 0, true, false);
                            setStateAndRefresh(6);
                            return;
                        }
                        if (current == 10 || current == 11) {
                            // Taps are ignored in debug mode. Booster mode in handleBoardTouch
                            // rejects taps off the board and cells that board.isValid refuses, so
                            // a miss keeps the targeting state for another try.
                            if (!isDebugMode() && justTouched) {
                                Vector3 touch = touchPoint;
                                if (handleBoardTouch((int) touch.x, (int) touch.y, boardState, false, true)) {
                                    Coord first = boardState.start;
                                    int x = first.row;
                                    int y = first.col;
                                    // State 11 spends booster 3 through blast; state 10 spends
                                    // booster 1 through playMoves and refuses locked tiles.
                                    // The booster is used only after the cell check passes, and an
                                    // invalid tap leaves the state unchanged.
                                    if (state == 11) {
                                        if (!board.canBlast(x, y)) {
                                            return;
                                        }
                                        playSound(22);
                                        App.getInstance().useBooster3();
                                        notifyMoveDone(false, true);
                                        completeTutorialStep();
                                        showBanner(-1);
                                        board.blast(x, y);
                                    } else {
                                        if (!board.isFilled(x, y) || board.getCell(x, y).isLocked()) {
                                            return;
                                        }
                                        playSound(13);
                                        App.getInstance().useBooster1();
                                        notifyMoveDone(true, false);
                                        board.getEffects().incrementExtra();
                                        completeTutorialStep();
                                        showBanner(-1);
                                        Board target = board;
                                        target.playMoves(target.findMovesAt(x, y), boardState, true, true, false, 0, true, true);
                                    }
                                    setStateAndRefresh(6);
                                    return;
                                }
                            }
                            return;
                        }
                        // State 3 follows the drag while the finger is down. Once handleBoardTouch
                        // returns true, applySwap leaves state 3 for 4, 5 or 2; shorter drags stay
                        // in state 3. Releasing without a swap falls through to state 2 at the
                        // bottom.
                        if (current == 3) {
                            if (!released) {
                                Vector3 touch = touchPoint;
                                if (handleBoardTouch((int) touch.x, (int) touch.y, boardState, true, false)) {
                                    applySwap();
                                }
                                return;
                            }
                        } else {
                            Board target;
                            GemGroupList matches;
                            BoardState move;
                            boolean fromSwap;
                            if (current == 4) {
                                // A real swap was made, so a loss after it is reported again, even
                                // in a restored game.
                                lossReportSuppressed = false;
                                stepTimer.update(delta);
                                if (!stepTimer.isDone()) {
                                    return;
                                }
                                // After the 0.3 s swap tween, swapEdge commits the swap in the
                                // board model and the groups that applySwap stored are played
                                // through playMoves; state 6 then waits for the removal
                                // animations.
                                board.swapEdge(boardState);
                                target = board;
                                matches = boardState.getGroups();
                                move = boardState;
                                fromSwap = true;
                                target.playMoves(matches, move, fromSwap, true, false, 0, false, false);
                                setStateAndRefresh(6);
                                return;
                            }
                            if (current != 5) {
                                // State 6 waits for the removal time computed in setState, then
                                // settles the board, passing the bonus-cell flag, and starts the
                                // fall in state 7.
                                if (current == 6) {
                                    stepTimer.update(delta);
                                    if (stepTimer.isDone()) {
                                        board.settle(settle);
                                        setStateAndRefresh(7);
                                    }
                                    return;
                                }
                                if (current != 7) {
                                    if (current == 13) {
                                        stepTimer.update(delta);
                                        stepTimer.isDone();
                                        return;
                                    }
                                    // State 14 waits out the one-second moveSpiders animation,
                                    // then returns to input in state 2.
                                    if (current != 14) {
                                        return;
                                    }
                                    stepTimer.update(delta);
                                    if (!stepTimer.isDone()) {
                                        return;
                                    }
                                    setStateAndRefresh(2);
                                    board.onStop();
                                    return;
                                }
                                // State 7: once the fall time is over, findMoves looks for matches
                                // the fall created. None means the board is still: if moveSpiders
                                // reports a move, state 14 animates it, otherwise input resumes in
                                // state 2. Matches found are played as a cascade and state 6 runs
                                // again, so states 6 and 7 alternate until nothing matches.
                                stepTimer.update(delta);
                                if (!stepTimer.isDone()) {
                                    return;
                                }
                                playSound(3);
                                board.onStart();
                                GemGroupList found = board.findMoves();
                                if (found == null || found.size <= 0) {
                                    if (board.moveSpiders()) {
                                        setStateAndRefresh(14);
                                        refreshHud(true);
                                        return;
                                    }
                                    setStateAndRefresh(2);
                                    board.onStop();
                                    return;
                                }
                                boardState.setGroups(found);
                                target = board;
                                matches = boardState.getGroups();
                                move = boardState;
                                fromSwap = false;
                                target.playMoves(matches, move, fromSwap, true, false, 0, false, false);
                                setStateAndRefresh(6);
                                return;
                            }
                            // State 5: after the 0.5 s out-and-back animation nothing has changed
                            // on the board, so it falls through to state 2.
                            stepTimer.update(delta);
                            if (!stepTimer.isDone()) {
                                return;
                            }
                        }
                    } else {
                        // State 12 spends one leftover move every 0.2 s. The move is used, a big
                        // bonus is added to the score, and a "+100" popup is coloured by moves
                        // left modulo 3: 7 left gives 1, light blue; 6 gives 0, green. setState
                        // with skipSame false restarts the timer and sound for the same state. At
                        // zero moves the branch falls through to state 2, which plays bonus cells
                        // or ends the level.
                        stepTimer.update(delta);
                        if (!stepTimer.isDone()) {
                            return;
                        }
                        if (board.getEffects().getMoves() > 0) {
                            int movesLeft = board.getEffects().getMoves();
                            Color color = Colors.GREEN;
                            int remainder = movesLeft % 3;
                            if (remainder == 1) {
                                color = Colors.LIGHT_BLUE;
                            } else if (remainder == 2) {
                                color = Color.RED;
                            }
                            board.getEffects().useMove();
                            board.getEffects().getTurn().addBigBonus();
                            SpriteGroup effects = effectLayer;
                            if (effects != null && effects.getLeading() != null) {
                                effectLayer.getLeading().showPopup(game.getTweens(), "+100", getHeaderHeight() / 2.0F, 130.0F, color);
                            }
                            setState(12, false, false);
                            return;
                        }
                    }
                    setStateAndRefresh(2);
                }
            }
        }
    }

    /**
     * Builds the goal panel. Special-type icons come first when the level requires a layout clear,
     * then collection targets showing the number still needed. Items run left to right in portrait
     * and top to bottom in landscape. Each label is stored at its type index in specialLabels or
     * targetLabels so refreshHud can update it later; indices not used keep whatever they held.
     */
    public static Group buildScoreBoard(ResourceLoader assets, Board board, float padding, float minLength,
            LabeledToggle[] specialLabels, LabeledToggle[] targetLabels, boolean landscape) {
        float gapX;
        if (landscape) {
            gapX = 16.0F;
        } else {
            gapX = 8.0F;
        }
        float gapY;
        if (landscape) {
            gapY = 16.0F;
        } else {
            gapY = 2.0F;
        }
        Group group = new Group();
        LevelProgress progress = board.getEffects();
        float y;
        float x;
        if (progress != null) {
            if (progress.requiresLayoutClear()) {
                int mask = board.getStartCollectMask();
                board.getRules().refresh();
                int merged;
                // When bit 0x2000 is set in the start mask, the type-8 entry gets its icon even if
                // bit 8 is absent from the mask.
                if ((mask & 0x2000) != 0) {
                    merged = 1;
                } else {
                    merged = 0;
                }
                y = padding;
                x = y;
                int i = 0;
                while (true) {
                    int[] types = Level.matchMasks;
                    if (i >= types.length) {
                        break;
                    }
                    int type = types[i];
                    int icon;
                    if (merged != 0 && type == 8) {
                        icon = DialogFactory.flagToIconId(8);
                    } else if ((mask & type) != 0) {
                        icon = DialogFactory.flagToIconId(type);
                    } else {
                        // -1 skips the type entirely, so no icon, label or space is used for it.
                        icon = -1;
                    }
                    if (icon >= 0) {
                        BaseWidget image = ImageActor.ofRegion(assets.getRegion(icon), x + 80.0F, y, 12, 0.0F);
                        image.setContentSize(80.0F, 80.0F);
                        group.addChild(image);
                        (specialLabels[i] = new LabeledToggle(assets, "100", 88, 48.0F))
                                .setOffset(landscape ? x + gapX + 80.0F : x, landscape ? y : y + gapY + 80.0F);
                        group.addChild(specialLabels[i]);
                        if (landscape) {
                            y += gapY + 80.0F;
                        } else {
                            x += gapX + 80.0F;
                        }
                    }
                    i++;
                }
            } else {
                y = padding;
                x = y;
            }
            // Collection targets: each index with a positive requirement gets its main icon. When
            // resolveIconPair also returns a second icon, the entry takes two 80 px slots, with
            // region 29 stretched between the icons and rotated 90 degrees in landscape.
            if (progress.requiresCollection()) {
                int[] required = progress.getCollectProgress().getTargets();
                int[] collected = progress.getCollectProgress().getCounts();
                StringBuffer buffer = new StringBuffer();
                int[] icons = new int[2];
                for (int i = 0; i < required.length; i++) {
                    if (required[i] > 0) {
                        DialogFactory.resolveIconPair(i, icons);
                        int mainIcon = icons[0];
                        int extraIcon = icons[1];
                        int span;
                        if (extraIcon >= 0) {
                            span = 2;
                        } else {
                            span = 1;
                        }
                        if (mainIcon >= 0) {
                            if (extraIcon >= 0) {
                                BaseWidget image = ImageActor.ofRegion(assets.getRegion(extraIcon), x + (landscape ? 0.0F : 80.0F),
                                        y + 40.0F + (landscape ? 80.0F : 0.0F), 17, 0.0F);
                                image.setContentSize(80.0F, 80.0F);
                                group.addChild(image);
                            }
                            BaseWidget image = ImageActor.ofRegion(assets.getRegion(mainIcon), x, y + 40.0F, 17, 0.0F);
                            image.setContentSize(80.0F, 80.0F);
                            group.addChild(image);
                            if (extraIcon >= 0) {
                                ImageActor plus = ImageActor.ofRegion(assets.getRegion(29), (landscape ? 40.0F : 80.0F) + x,
                                        (landscape ? 80.0F : 40.0F) + y, 18, 0.0F);
                                plus.setContentSize(160.0F, 80.0F);
                                if (landscape) {
                                    plus.setRotation(90.0F);
                                }
                                group.addChild(plus);
                            }
                        }
                        buffer.setLength(0);
                        int need = required[i];
                        // The label shows what is still needed, clamped at zero: a need of 10 with
                        // 12 collected shows 0, and with 4 collected shows 6.
                        buffer.append(need - Math.min(collected[i], need));
                        LabeledToggle label = targetLabels[i] = new LabeledToggle(assets, "100", 88, 48.0F);
                        float labelX;
                        if (landscape) {
                            labelX = x + gapX + 80.0F - 24.0F;
                        } else {
                            // Portrait centres the label under the icons: one slot gives x, two
                            // slots give x + 40.
                            labelX = span * 80.0F / 2.0F + x - 40.0F;
                        }
                        label.setOffset(labelX, landscape ? y + 16.0F : y + gapY + 80.0F);
                        group.addChild(targetLabels[i]);
                        float extent = span * 80.0F;
                        if (landscape) {
                            y += gapY + extent;
                        } else {
                            x += gapX + extent;
                        }
                    }
                }
            }
        } else {
            y = padding;
            x = y;
        }
        // x and y are the positions after the last item. In portrait the panel length is x plus
        // the trailing padding, so padding 15 and two single icons give 15 + 2 * 88 + 15 = 206,
        // raised to minLength when shorter; landscape uses y as it is. The thickness is 2 *
        // padding + 80 + gapY + 48 in portrait (160 for padding 15) and + 78 in landscape (204).
        float width = x + padding;
        group.setAnchor(9);
        group.setOffset(0.0F, 0.0F);
        float max = Math.max(!landscape ? width : y, minLength);
        float thickness = 2.0F * padding + 80.0F + gapY + (landscape ? 78.0F : 48.0F);
        group.setContentSize(landscape ? thickness : max, !landscape ? thickness : max);
        group.updateSize();
        group.setBackdrop(WidgetFactory.makeDrawablePair(new NinePatchDrawable(assets.getPatch(1)), null));
        return group;
    }

    /**
     * Periodic hint. It waits while a tutorial step is running (only special steps allow hints),
     * handles a tap on the moves counter, and when hintTimer runs out pulses the tiles of the next
     * candidate move.
     */
    private void updateHints(double delta) {
        HintFinder tutorial = hintFinder;
        if (tutorial != null && !tutorial.isSpecialStep()) {
            return;
        }
        // A counter tap zeroes the timer so the hint shows this frame. With the pulse icon visible
        // the candidates restart from the first, and with the reward icon visible the tap is
        // counted in the settings store.
        if (hintRequested) {
            hintRequested = false;
            hintTimer = 0.0;
            BaseWidget icon = pulseIcon;
            if (icon != null && !icon.isDisabled()) {
                candidateIndex = 0;
                BaseWidget reward = rewardIcon;
                if (reward != null && !reward.isDisabled()) {
                    SettingsStore.getInstance().incrementHintCount();
                }
            }
            setHintIconsHidden(false);
        }
        if ((hintTimer -= delta) < 0.0) {
            hintTimer = 0.0;
            Array list = candidates;
            int size;
            if (list != null) {
                size = list.size;
            } else {
                size = 0;
            }
            // The next delay grows with the number of candidate moves: fewer than 4 gives 4 s, 4
            // to 6 gives 8 s, and 7 or more gives 16 s. The size is read before candidates is
            // refilled, so a null list counts as 0.
            setHintDelay(size < 4 ? 4.0 : size < 7 ? 8.0 : 16.0);
            if (candidates == null) {
                candidates = board.findMatchEdges();
            }
            Array moves = candidates;
            if (moves != null) {
                int count = moves.size;
                SortableNode move;
                if (count > 0) {
                    // The index may be past the end when the list was replaced, in which case it
                    // restarts at 0. After picking, it advances modulo the size, so 3 candidates
                    // are shown in the order 0, 1, 2, 0.
                    if (candidateIndex >= count) {
                        candidateIndex = 0;
                    }
                    move = (SortableNode) moves.get(candidateIndex);
                    int next = candidateIndex + 1;
                    int total = candidates.size;
                    if ((candidateIndex = next % total) >= total) {
                        candidateIndex = 0;
                    }
                } else {
                    move = null;
                }
                if (move != null) {
                    highlightSwap(move);
                }
            }
        }
    }

    private void resetHints() {}

    /**
     * Rewrites every HUD text from the board state. With countSpecials true the special counts are
     * recomputed first; otherwise the last counts are shown again. Widgets that are still null,
     * before the HUD is built, are skipped.
     */
    private void refreshHud(boolean countSpecials) {
        if (textBuffer == null) {
            textBuffer = new StringBuffer();
        }
        ScoreTracker score = board.getEffects().getTurn();
        if (countSpecials) {
            board.getRules().countMatches(this.counts);
        }
        int value = score.getScore();
        if (counterLabel != null) {
            if (isStandalone()) {
                counterLabel.setText("-");
            } else {
                int movesLeft = board.getEffects().getMoves();
                counterLabel.setText(Integer.toString(movesLeft));
                // Five or fewer moves turn the counter red; standalone play shows "-" instead of a
                // number.
                int low = movesLeft <= 5 ? 1 : 0;
                counterLabel.setTextColor(low != 0 ? Colors.RED : Colors.WHITE);
            }
        }
        CachedLabel label0 = boosterLabel0;
        if (label0 != null) {
            label0.setText(App.getInstance().getBooster0Text());
        }
        CachedLabel label1 = boosterLabel1;
        if (label1 != null) {
            label1.setText(App.getInstance().getBooster1Text());
        }
        CachedLabel label3 = boosterLabel3;
        if (label3 != null) {
            label3.setText(App.getInstance().getBooster3Text());
        }
        ProgressBar bar = progressBar;
        if (bar != null) {
            bar.setLevelProgress(value, board.getEffects().getThresholds());
        }
        if (scoreLabel != null) {
            // The tracker's bonus value serves as the last displayed score. When it differs from
            // the score the label gets a 1.3x bump, and it is set to the score after the text is
            // written, so the next refresh compares against it.
            int changed = score.getBonus() != score.getScore() ? 1 : 0;
            // The shown total adds the level offset and is zero-padded to seven digits: level
            // index 2 gives 30000, and a score of 450 shows as 0030450.
            int total = getLevelScoreOffset() + score.getScore();
            textBuffer.setLength(0);
            textBuffer.append(total);
            while (textBuffer.length() < 7) {
                textBuffer.insert(0, 0);
            }
            scoreLabel.setText(textBuffer.toString());
            score.setBonus(score.getScore());
            if (changed != 0) {
                SpriteEffects.drawLabel(game.getTweens(), scoreLabel, 1.3F, 1.3F, 0.2F);
            }
        }
        if (targetCounters != null) {
            int[] required = board.getEffects().getCollectProgress().getTargets();
            int[] collected = board.getEffects().getCollectProgress().getCounts();
            textBuffer.setLength(0);
            for (int i = 0; i < required.length; i++) {
                if (required[i] > 0 && targetCounters[i] != null) {
                    textBuffer.setLength(0);
                    int got = collected[i];
                    int need = required[i];
                    // Each target shows the amount still missing, and gets the done flag once the
                    // collected count reaches the requirement.
                    boolean done = got >= need;
                    textBuffer.append(need - Math.min(got, need));
                    targetCounters[i].updateState(textBuffer.toString(), done);
                }
            }
        }
        // Each special counter is marked done when its count is zero; the loop leaves the method
        // once all counts are shown.
        if (specialCounters != null && this.counts != null) {
            int i = 0;
            while (true) {
                int[] values = this.counts;
                if (i >= values.length) {
                    return;
                }
                LabeledToggle label = specialCounters[i];
                if (label != null) {
                    label.updateState(Integer.toString(values[i]), this.counts[i] == 0);
                }
                i++;
            }
        }
    }

    /**
     * Returns "map" for every level, so goToMenu and returnToMenu open the same screen key.
     */
    public static String getMenuKey(LevelId level) {
        return "map";
    }

    /**
     * The sound and the bonus happen only when useBooster0 succeeds; the HUD is then refreshed to
     * show the changed counters.
     */
    private void useExtraMoves() {
        if (App.getInstance().useBooster0()) {
            playSound(14);
            board.getEffects().grantBonus();
            refreshHud(false);
        }
    }

    public static float getIconSize() {
        return 144.0F;
    }

    /**
     * Leaving a campaign level before any move was used skips the dialog and goes straight to the
     * menu. Otherwise the message is string 50 when reached by the back key, followed by string
     * 107 in standalone play or string 48 in campaign play.
     */
    private void showExitDialog(boolean fromBack) {
        if (!isStandalone() && board.getEffects().getMovesUsed() <= 0) {
            goToMenu();
        } else {
            StringBuffer buffer = new StringBuffer();
            if (fromBack) {
                buffer.append(getString(50));
                buffer.append(" ");
            }
            if (isStandalone()) {
                buffer.append(getString(107));
            } else {
                buffer.append(getString(48));
                buffer.append(" ");
            }
            showDialogScreen(buildExitDialog(board.getEffects(), buffer.toString(), false), true);
        }
    }

    /**
     * X offset of a point on a quarter circle measured from the menu button: angle 0 gives 0 and
     * angle pi/2 gives the full radius.
     */
    private double offsetXByAngle(double radius, double angle) {
        return radius - Math.cos(angle) * radius;
    }

    private void showRetryDialog() {
        showDialogScreen(buildExitDialog(board.getEffects(), getString(47), true), true);
    }

    /**
     * Y offset on the same arc: angle 0 gives the radius and pi/2 gives twice the radius, so with
     * offsetXByAngle the items run from (0, r) to (r, 2r).
     */
    private double offsetYByAngle(double radius, double angle) {
        return radius + Math.sin(angle) * radius;
    }

    /**
     * Fixed size of the booster column or row beside the board; the menu button and booster slots
     * are centred inside it.
     */
    private static float getFooterHeight() {
        return 155.0F;
    }

    /**
     * Built from getWidth and passed as an x coordinate. With footer 155 and icon 144 it equals
     * width - 157.5, and getMenuButtonY gives 13.5.
     */
    private float getMenuButtonX() {
        return getWidth() - getFooterHeight() + (getFooterHeight() - getIconSize()) / 2.0F - 8.0F;
    }

    private float getMenuButtonY() {
        return (getFooterHeight() - getIconSize()) / 2.0F + 8.0F;
    }

    /**
     * Recomputes the hint cells for the current tutorial step. A step that can no longer be hinted
     * drops the tutorial; otherwise its message panel is rebuilt.
     */
    private void applyTutorialStep() {
        HintFinder tutorial = hintFinder;
        if (tutorial != null) {
            tutorial.computeHints(board);
            if (!hintFinder.canHint()) {
                hintFinder = null;
            } else {
                showHintMessage();
            }
        }
    }

    /**
     * Hit-tests a touch against the board. Returns false when the touch falls outside the board,
     * hits a non-playable cell in booster mode, or edits a tile in cursor mode. A true return does
     * not promise a valid first cell. A tutorial-blocked tap clears the selection and still
     * returns true, and so does a tap on a non-selectable cell. Callers therefore check first.row
     * and first.col.
     */
    private boolean handleBoardTouch(int touchX, int touchY, BoardState move, boolean dragging, boolean boosterMode) {
        // The cell size is truncated to whole pixels so column and row come out of integer
        // division. The board is centred, so its half extents bound the hit test: 9 columns of 100
        // px give a half width of 450, and a touch exactly 450 px from the centre counts as
        // outside.
        int cell = (int) getCellSize(getGame());
        int boardWidth = board.getWidth() * cell;
        int boardHeight = board.getHeight() * cell;
        int centerX = (int) getBoardCenterX();
        int centerY = (int) getBoardCenterY();
        boolean handled = true;
        int column;
        int row;
        if (boosterMode) {
            int dx = Math.abs(centerX - touchX);
            int halfWidth = boardWidth / 2;
            if (dx >= halfWidth) {
                clearSelection();
                return false;
            }
            int dy = Math.abs(centerY - touchY);
            int halfHeight = boardHeight / 2;
            if (dy >= halfHeight) {
                clearSelection();
                return false;
            }
            // Column and row are counted from the board's left and top edges: with the left edge
            // at 90 and 100 px cells, x = 345 gives column 2.
            column = (touchX - (centerX - halfWidth)) / cell;
            row = (touchY - (centerY - halfHeight)) / cell;
            // Booster taps on cells that board.isValid refuses are rejected without clearing the
            // selection.
            if (!board.isValid(column, row)) {
                return false;
            }
        } else {
            // Dragging compares the current touch with the drag origin. Once the larger axis has
            // moved more than a third of a cell (33 px for 99 px cells), the move picks direction
            // 2 or 1 for positive or negative dx, and 4 or 3 for positive or negative dy; a
            // shorter drag picks 0.
            if (dragging) {
                int dx = touchX - move.getStartX();
                int dy = touchY - move.getStartY();
                if (Math.max(Math.abs(dx), Math.abs(dy)) > cell / 3) {
                    if (Math.abs(dx) > Math.abs(dy)) {
                        if (dx > 0) {
                            move.moveSelection(2);
                        } else {
                            move.moveSelection(1);
                        }
                    } else if (dy > 0) {
                        move.moveSelection(4);
                    } else {
                        move.moveSelection(3);
                    }
                } else {
                    move.moveSelection(0);
                }
                // moveSelection has filled the end cell. Its row and col are the second cell's
                // column and row, because Coord.row holds the x index throughout this class.
                if (move.hasSelection()) {
                    Coord second = move.end;
                    int x = second.row;
                    int y = second.col;
                    HintFinder tutorial = hintFinder;
                    if (tutorial != null && !tutorial.isSpecialStep()) {
                        HintFinder current = hintFinder;
                        Coord first = move.start;
                        // When the tutorial forbids this pair or the target cell cannot be
                        // selected, the direction drops back to 0. True is still returned, and
                        // applySwap re-checks hasSelection.
                        if (!current.isHintPair(first.row, first.col, x, y)) {
                            move.moveSelection(0);
                        }
                    }
                    if (!board.isFree(x, y, true)) {
                        move.moveSelection(0);
                    }
                    return handled;
                }
                return false;
            }
            // Fresh touch: a point outside the board clears the selection and returns false.
            int dx = Math.abs(centerX - touchX);
            int halfWidth = boardWidth / 2;
            if (dx >= halfWidth) {
                clearSelection();
                return false;
            }
            int dy = Math.abs(centerY - touchY);
            int halfHeight = boardHeight / 2;
            if (dy >= halfHeight) {
                clearSelection();
                return false;
            }
            if (dragging) {
                return handled;
            }
            column = (touchX - (centerX - halfWidth)) / cell;
            row = (touchY - (centerY - halfHeight)) / cell;
            HintFinder tutorial = hintFinder;
            // During a tutorial step that is not special, a tap on a cell that isHintPair does not
            // allow on its own clears the selection and still returns true.
            if (tutorial != null && (tutorial == null || !tutorial.isSpecialStep() && !hintFinder.isHintPair(column, row, -1, -1))) {
                clearSelection();
                return handled;
            }
            // A cell that isFree refuses returns true without recording the cell, so the caller's
            // row and col check decides what happens next.
            if (!board.isFree(column, row, true)) {
                return handled;
            }
            // A non-zero cursor count turns taps into board edits. The mapped state code is
            // written when it is non-zero, otherwise the kind code, and false is returned so no
            // move starts.
            int variant = Cursor.toStateCode(getCursorCount());
            int kind = Cursor.toKindCode(getCursorCount());
            if (variant != 0 || kind != 0) {
                if (variant != 0) {
                    board.getCell(column, row).setState(variant);
                    return false;
                }
                if (kind != 0) {
                    board.getCell(column, row).setKind(kind);
                }
                return false;
            }
        }
        // A playable tap records its cell as the move start (column in row, row in col) and the
        // touch point as the drag origin for the dragging branch.
        Coord first = move.start;
        first.row = column;
        first.col = row;
        move.setStartX(touchX);
        move.setStartY(touchY);
        return handled;
    }

    /**
     * State 9 is the only replay state. It stops the state machine in updateInput, blocks booster
     * dialogs and makes drawBoard use plain grid positions.
     */
    private boolean isReplayState() {
        return state == 9;
    }

    /**
     * Shows the localized text for messageId over the board through the trailing popup group; a
     * negative id shows nothing.
     */
    private void showFloatingText(int messageId, int x, int y, String text) {
        if (game != null) {
            SpriteGroup layer = effectLayer;
            if (layer != null && layer.getTrailing() != null && messageId >= 0) {
                effectLayer.getTrailing().showScoreAt(game.getTweens(), getString(messageId), x, y, Colors.WHITE, getCellSize(game));
            }
        }
    }

    /**
     * Chooses and loads the level layout unless the screen was restored, in which case load has
     * already filled the board. Levels mode 2 plays the manager's first level as a standalone
     * game; other modes load the current level path. A missing level falls back to
     * board.newLayoutReset. The animated grid is attached in every case.
     */
    private void loadLevel(AnimatedGrid grid) {
        if (isRestored()) {
            GameUtils.logDebug("Game State is restored");
        } else {
            levelName = game.getLevelManager().getLevelPath();
            setStandalone(false);
            String name;
            Level level;
            if (LevelProgressStore.getInstance().getLevelsMode() == 2) {
                setStandalone(true);
                name = game.getLevelManager().getFirstLevelPath();
                levelName = name;
                level = Level.loadInternal(name);
            } else if (BuildFlags.isProduction() && !game.getLevelManager().hasPending()) {
                level = Level.loadInternal(levelName);
            } else {
                name = levelName;
                level = Level.loadInternal(name);
            }
            if (level != null) {
                board.loadLayout(level);
            } else {
                board.newLayoutReset();
            }
            // A freshly loaded level resumes nothing: pendingState -1 sends state 1 on to state 2.
            pendingState = -1;
            lossReportSuppressed = false;
        }
        board.attach(grid, this);
    }

    /**
     * Pulses the tiles of the first match that a candidate swap would make. The swap is applied to
     * the model only to search for matches and is then swapped back, so the board ends unchanged.
     */
    private void highlightSwap(SortableNode move) {
        if (move != null && move.start != null && move.end != null) {
            Board current = board;
            if (current != null) {
                Array matches;
                // The second swapEdge call, made only after a successful first one, returns the
                // two cells to their places before anything is drawn.
                if (current.swapEdge(move)) {
                    matches = board.findMovesOnEdge(move);
                    board.swapEdge(move);
                } else {
                    matches = null;
                }
                if (matches != null && matches.size > 0) {
                    int i = 0;
                    Array match = (MatchList) matches.get(0);
                    if (match != null) {
                        TweenManager tweens = game.getTweens();
                        // killAll stops every tween on the shared manager, so an earlier pulse
                        // does not keep running alongside this one.
                        tweens.killAll();
                        for (; i < match.size; i++) {
                            int x = ((Coord) match.get(i)).row;
                            int y = ((Coord) match.get(i)).col;
                            Coord first = move.start;
                            int firstX = first.row;
                            // Matches are found with the two cells swapped, so a match coordinate
                            // on the start cell refers to the tile still drawn at the end cell,
                            // and the reverse. The pulse goes to the tile actually sitting there.
                            if (x == firstX && y == first.col) {
                                Coord second = move.end;
                                x = second.row;
                                y = second.col;
                            } else {
                                Coord second = move.end;
                                if (x == second.row && y == second.col) {
                                    y = first.col;
                                    x = firstX;
                                }
                            }
                            Block tile = board.getCell(x, y);
                            if (tile != null) {
                                SpriteEffects.drawPulse(tweens, tile);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Used when the board cannot be generated or reshuffled. The screen waits in state 2 behind a
     * text dialog whose button ends the level as a loss.
     */
    private void showBoardError() {
        BaseWidget.ActionListener listener = new BaseWidget.ActionListener() {
            @Override
            public void onAction(BaseWidget widget) {
                GameState.this.closeDialog(widget);
                GameState.this.endLevel(false, true, false);
            }
        };
        setState(2, false, false);
        showTextDialog(game, null, getString(36), listener);
        GameUtils.logDebug("canNotGenerateBoard");
    }

    /**
     * Booster button action. Boosters 1 and 3 first act as cancel buttons while targeting is on.
     * With stock left a confirm dialog opens, and confirming starts targeting (state 10 or 11) or,
     * for booster 0, applies useExtraMoves at once. With no stock an info dialog offers a purchase
     * through buyBooster and shows the price, coins and stock. Other ids do nothing.
     */
    private void showPowerUpDialog(int booster, BaseWidget dialog) {
        if (isReplayState()) {
            return;
        }
        int icon;
        BaseWidget.ActionListener listener;
        DialogWindow result;
        BaseWidget.ActionListener buyListener;
        String text;
        String price;
        CachedLabel coinsLabel;
        CachedLabel countLabel;
        if (booster != 0) {
            if (booster == 1) {
                int current = state;
                // Pressing either targeting booster while one is active removes the banner and
                // returns to state 2 instead of opening a dialog.
                if (current == 10 || current == 11) {
                    showBanner(-1);
                    setStateAndRefresh(2);
                    return;
                }
                if (App.getInstance().getBooster1Count() > 0) {
                    icon = 53;
                    listener = new BaseWidget.ActionListener() {
                        @Override
                        public void onAction(BaseWidget widget) {
                            // The opener passed in is closed too when present, then the confirm
                            // dialog itself, before targeting starts.
                            BaseWidget owner = dialog;
                            if (owner != null) {
                                GameState.this.closeDialog(owner);
                            }
                            GameState.this.closeDialog(widget);
                            GameState.this.setStateAndRefresh(10);
                        }
                    };
                    result = app.dialog.DialogFactory.createTwoButtonDialog(this, icon, 24, listener, 4, -1, null, -1, true);
                } else {
                    icon = 52;
                    buyListener = new BaseWidget.ActionListener() {
                        @Override
                        public void onAction(BaseWidget widget) {
                            GameState.this.buyBooster(1);
                        }
                    };
                    text = getString(92);
                    price = Integer.toString(App.getBooster1Price());
                    coinsLabel = getCoinsLabel();
                    countLabel = getBooster1StockLabel();
                    result = DialogFactory.createInfoDialog(this, icon, buyListener, text, price, coinsLabel, countLabel);
                }
            } else {
                if (booster != 3) {
                    return;
                }
                int current = state;
                if (current == 11 || current == 10) {
                    showBanner(-1);
                    setStateAndRefresh(2);
                    return;
                }
                if (App.getInstance().getBooster3Count() > 0) {
                    icon = 52;
                    listener = new BaseWidget.ActionListener() {
                        @Override
                        public void onAction(BaseWidget widget) {
                            BaseWidget owner = dialog;
                            if (owner != null) {
                                GameState.this.closeDialog(owner);
                            }
                            GameState.this.closeDialog(widget);
                            GameState.this.setStateAndRefresh(11);
                        }
                    };
                    result = app.dialog.DialogFactory.createTwoButtonDialog(this, icon, 24, listener, 4, -1, null, -1, true);
                } else {
                    icon = 53;
                    buyListener = new BaseWidget.ActionListener() {
                        @Override
                        public void onAction(BaseWidget widget) {
                            GameState.this.buyBooster(3);
                        }
                    };
                    text = getString(93);
                    price = Integer.toString(App.getBooster3Price());
                    coinsLabel = getCoinsLabel();
                    countLabel = getBooster3StockLabel();
                    result = DialogFactory.createInfoDialog(this, icon, buyListener, text, price, coinsLabel, countLabel);
                }
            }
        } else {
            int count = App.getInstance().getBooster0Count();
            icon = 51;
            if (count <= 0) {
                buyListener = new BaseWidget.ActionListener() {
                    @Override
                    public void onAction(BaseWidget widget) {
                        GameState.this.buyBooster(0);
                    }
                };
                text = getString(94);
                price = Integer.toString(App.getBooster0Price());
                coinsLabel = getCoinsLabel();
                countLabel = getBooster0StockLabel();
                result = DialogFactory.createInfoDialog(this, icon, buyListener, text, price, coinsLabel, countLabel);
            } else {
                listener = new BaseWidget.ActionListener() {
                    @Override
                    public void onAction(BaseWidget widget) {
                        BaseWidget owner = dialog;
                        if (owner != null) {
                            GameState.this.closeDialog(owner);
                        }
                        GameState.this.closeDialog(widget);
                        GameState.this.useExtraMoves();
                    }
                };
                result = app.dialog.DialogFactory.createTwoButtonDialog(this, icon, 24, listener, 4, -1, null, -1, true);
            }
        }
        showDialogScreen(result, true);
    }

    /**
     * Called on each entry to state 2. A tutorial whose current step has not been completed (not
     * active) stays as it is. A completed step advances when there is a next one; otherwise the
     * tutorial and its panel are dropped.
     */
    private void advanceTutorial() {
        HintFinder tutorial = hintFinder;
        if (tutorial != null) {
            if (!tutorial.isActive()) {
                return;
            }
            if (hintFinder.advanceStep()) {
                applyTutorialStep();
                return;
            }
        }
        hintFinder = null;
        hintPanel = null;
    }

    /**
     * Finishes the level. Debug mode with retries left restarts instead. A campaign win records
     * the score and stars, pays 20 coins for a first three-star result on a level not yet
     * mastered, and shows the win dialog; a standalone win pays 15 coins once while the training
     * flag is set. A loss records the failure and then either goes to the menu (exit) or shows the
     * lost dialog.
     */
    private void endLevel(boolean won, boolean track, boolean exit) {
        setHintIconsHidden(false);
        LevelId level = game.getLevelManager().getCurrentLevel();
        if (isDebugMode() && retriesLeft > 0) {
            restartBoard(false, true);
        } else {
            DialogWindow dialog;
            if (won) {
                // The saved score includes the level offset: 1200 points on level index 0 give
                // 11200.
                int total = board.getEffects().getTurn().getScore() + getLevelScoreOffset();
                if (!isStandalone()) {
                    LevelProgressData record = LevelProgressStore.getInstance().getLevelData(LevelManager.levelCode(level));
                    // Mastered is read before completeLevel, so the coin bonus compares against
                    // the record as it was before this win.
                    int completed = record != null && record.isMastered() ? 1 : 0;
                    int stars = board.getEffects().countThresholdsPassed();
                    getGame().getLevelManager().completeLevel(level, total, stars, true);
                    boolean firstPerfect;
                    if (stars >= 3 && completed == 0) {
                        firstPerfect = true;
                    } else {
                        firstPerfect = false;
                    }
                    if (firstPerfect) {
                        App.getInstance().addCoins(20);
                        App.getInstance().addTotalCoins(20);
                    }
                    reportLevelStats(level, App.getInstance().getTotalCoins(), total);
                    RepeatButton starsWidget = new RepeatButton();
                    starsWidget.setParticles(particles);
                    starsWidget.setParticleIndex(6);
                    showDialogScreen(DialogFactory.createWinDialog(game, this, board, levelName, track, starsWidget, firstPerfect, false, false), true);
                    reportGameState(1);
                    playSound(8);
                    return;
                }
                boolean daily;
                // The training reward is paid once, since the flag is cleared right after, and
                // only this path reports event 1 for a standalone win.
                if (LevelProgressStore.getInstance().isTrainingPassed()) {
                    App.getInstance().addCoins(15);
                    App.getInstance().addTotalCoins(15);
                    LevelProgressStore.getInstance().setTrainingPassed(false, true);
                    playSound(20);
                    reportGameState(1);
                    daily = true;
                } else {
                    daily = false;
                }
                dialog = DialogFactory.createWinDialog(game, this, board, levelName, track, null, false, true, daily);
            } else {
                playSound(9);
                getGame().getLevelManager().recordFailure(level);
                // lossReportSuppressed, set on restore with no moves left, keeps this loss from
                // being reported.
                if (!lossReportSuppressed) {
                    reportGameState(2);
                }
                // exit comes from the exit dialog: the failure is recorded and reported, then the
                // menu opens without the lost dialog.
                if (exit) {
                    goToMenu();
                    return;
                }
                dialog = buildLevelLostDialog(board.getEffects(), track);
            }
            showDialogScreen(dialog, true);
        }
    }

    /**
     * Passes world, score and coins to the platform service when one is present; a null level
     * reports nothing.
     */
    private void reportLevelStats(LevelId level, int coins, int score) {
        if (level != null && game.getPlatform().getPlayGames() != null) {
            game.getPlatform().getPlayGames().onLevelCompleted(level.world, score, coins);
        }
    }

    /**
     * Delegates to returnToMenu, which completes the level with no result and opens the menu key.
     */
    private void openMapFrom(int source) {
        returnToMenu(source);
    }

    /**
     * Called while dragging in state 3. The tiles are reset before matches are looked up. A swap
     * with matches goes to state 4, one without goes to state 5 (out and back), and no second cell
     * returns to state 2.
     */
    private void applySwap() {
        int next;
        if (boardState.hasSelection()) {
            // resetTiles runs before trySwapEdge. The groups it returns are kept in boardState,
            // and state 4 plays them once the swap animation ends.
            board.resetTiles();
            GemGroupList matches = board.trySwapEdge(boardState, true);
            if (matches != null && matches.size > 0) {
                boardState.setGroups(matches);
                next = 4;
            } else {
                next = 5;
            }
        } else {
            next = 2;
        }
        setStateAndRefresh(next);
    }

    /**
     * Standalone games return to "menu"; campaign games use getMenuKey, which gives "map".
     */
    private void goToMenu() {
        GameHost target;
        String key;
        if (isStandalone()) {
            target = game;
            key = "menu";
        } else {
            target = game;
            key = getMenuKey(target.getLevelManager().getCurrentLevel());
        }
        target.setScreen(key);
    }

    /**
     * A tutorial starts only when the rules supply a sequence whose current step is not 0;
     * otherwise any previous tutorial and its panel are dropped.
     */
    private void startTutorial() {
        TutorialSequence data = board.getRules().getTutorial();
        if (data != null && data.currentStep() != 0) {
            hintFinder = new HintFinder(data);
            applyTutorialStep();
        } else {
            hintFinder = null;
            hintPanel = null;
        }
    }

    /**
     * Draws region so it covers a width by maxHeight area, keeping its aspect ratio and centring
     * it, with blending off for the draw. When the width-fitted height reaches maxHeight it is
     * kept and the overflow splits top and bottom: 100x200 on 720x1280 draws 720x1440 at y -80.
     * Otherwise the height becomes maxHeight and the width grows: 200x100 draws 2560x1280 at x
     * -920.
     */
    public static void drawFitted(SpriteBatch batch, TextureRegion region, float width, float maxHeight) {
        batch.disableBlending();
        float regionWidth = region.getRegionWidth();
        float regionHeight = region.getRegionHeight();
        float height = width * regionHeight / regionWidth;
        float drawWidth;
        if (height > maxHeight || !(height < maxHeight)) {
            drawWidth = width;
        } else {
            height = maxHeight;
            drawWidth = regionWidth * maxHeight / regionHeight;
        }
        batch.draw(region, (width - drawWidth) / 2.0F, (maxHeight - height) / 2.0F, drawWidth, height);
        batch.enableBlending();
    }

    /**
     * Marks the current tutorial step as done; advanceTutorial moves on at the next entry to state
     * 2. It is called on a swap and on each booster use.
     */
    private void completeTutorialStep() {
        HintFinder tutorial = hintFinder;
        if (tutorial != null) {
            tutorial.setActive(true);
        }
    }

    /**
     * Draws the board back to front: floor region 49 on playable cells, the edge overlay, cover
     * regions from cell flags, back particles, tiles in two layer passes, effect layer 0, spawn
     * markers and top covers, moving pieces, tutorial marks, then front particles. A non-null
     * color tints everything; with null each tile uses its own color.
     */
    private void drawBoard(SpriteBatch batch, BoardGrid grid, float delta, Color color) {
        Color tint = color;
        if (grid != null) {
            // The batch color is saved here and restored before the front particles, so they draw
            // with the caller's color.
            float previous = batch.getPackedColor();
            if (color != null) {
                batch.setColor(color);
            }
            float cell = getCellSize(game);
            float left = getBoardLeft(game);
            float top = getBoardTop(game);
            int columns = grid.getWidth();
            int rows = grid.getHeight();
            int[][] flags = grid.getGrid();
            float floorX = left;
            for (int i = 0; i < columns; i++) {
                float floorY = top;
                for (int j = 0; j < rows; j++) {
                    if (grid.getRules().isPlayable(i, j)) {
                        batch.draw(getRegion(49), floorX, floorY, cell, cell);
                    }
                    floorY += cell;
                }
                floorX += cell;
            }
            drawGridOverlay(batch, grid, left, top, cell, columns, rows);
            float coverX = left;
            for (int i = 0; i < columns; i++) {
                float coverY = top;
                for (int j = 0; j < rows; j++) {
                    int cellFlags = flags[i][j];
                    int region;
                    // The cover region is picked in three tiers. One of flags 4, 2, 0x20, 0x40 or
                    // 0x80 picks a base; any of 0x100000, 0x10, 0x200000, 0x400000 or 0x800000
                    // replaces it; and 0x800 replaces both with region 48. Flags 2 | 0x10
                    // therefore give region 22.
                    if ((cellFlags & 4) != 0) {
                        region = 41;
                    } else if ((cellFlags & 2) != 0) {
                        region = 40;
                    } else if ((cellFlags & 0x20) != 0) {
                        region = 42;
                    } else if ((cellFlags & 0x40) != 0) {
                        region = 43;
                    } else if ((cellFlags & 0x80) != 0) {
                        region = 44;
                    } else {
                        region = -1;
                    }
                    if ((0x100000 & cellFlags) != 0) {
                        region = 23;
                    } else if ((cellFlags & 0x10) != 0) {
                        region = 22;
                    } else if ((0x200000 & cellFlags) != 0) {
                        region = 24;
                    } else if ((0x400000 & cellFlags) != 0) {
                        region = 25;
                    } else if ((0x800000 & cellFlags) != 0) {
                        region = 26;
                    }
                    int locked;
                    if ((cellFlags & 0x800) != 0) {
                        region = 48;
                        locked = 1;
                    } else {
                        locked = 0;
                    }
                    if (region >= 0) {
                        TextureAtlas.AtlasRegion atlasRegion;
                        if (locked != 0) {
                            atlasRegion = getRegion(region);
                        } else {
                            atlasRegion = getRegion(region);
                        }
                        batch.draw(atlasRegion, coverX, coverY, cell, cell);
                    }
                    coverY += cell;
                }
                coverX += cell;
            }
            ParticleManager back = particles;
            if (back != null) {
                back.drawGroup(batch, delta, false);
            }
            // A tile is skipped while its drawn y is less than clipY. The clip row comes from
            // getCounts when present; otherwise it is the first row isValid accepts, searching
            // from index j toward 0, and the board top when there is none. With rows 4 and 3
            // invalid and row 2 valid, j = 4 gives clipY = top + 2 * cell.
            int[][] fallRows = grid.getCounts();
            int layerIndex = 1;
            while (layerIndex >= 0) {
                int i = 0;
                while (i < columns) {
                    int j = 0;
                    while (j < rows) {
                        Block tile = grid.getCell(i, j);
                        if (tile != null) {
                            float tileX = i * cell;
                            float tileY = j * cell;
                            float clipY;
                            clip: {
                                int row;
                                if (fallRows == null) {
                                    row = j;
                                    while (true) {
                                        if (row < 0) {
                                            clipY = top;
                                            break clip;
                                        }
                                        if (grid.isValid(i, row)) {
                                            break;
                                        }
                                        row--;
                                    }
                                } else {
                                    row = fallRows[i][j];
                                }
                                clipY = top + row * cell;
                            }
                            int current = state;
                            float scaleX = 1.0F;
                            int tileLayer;
                            float scaleY;
                            // States 1, 4, 5 and 7 use the tile's animated position and layer at
                            // scale 1. Replay state 9 uses the plain grid position and layer 0.
                            // Every other state also applies the tile's own scale.
                            if (current == 1 || current == 7 || current == 4 || current == 5) {
                                tileX = tile.getX();
                                tileY = tile.getY();
                                tileLayer = tile.getLayer();
                                scaleY = 1.0F;
                            } else if (!isReplayState()) {
                                tileX = tile.getX();
                                tileY = tile.getY();
                                tileLayer = tile.getLayer();
                                scaleX = tile.getScaleX();
                                scaleY = tile.getScaleY();
                            } else {
                                tileLayer = 0;
                                scaleY = 1.0F;
                            }
                            float drawX = tileX + left;
                            float drawY = tileY + top;
                            // With no override color, a white tile draws untinted and other tiles
                            // use their own color. tint is reset to color after every cell, so one
                            // tile's color never leaks to the next.
                            if (color == null) {
                                if (tile.packedColor == Colors.WHITE_INT_BITS) {
                                    tint = null;
                                } else {
                                    tint = tile.getColor();
                                }
                            }
                            // Layer 1 is drawn in the first pass and layer 0 in the second, so
                            // layer 0 tiles end up on top.
                            if (tileLayer == layerIndex) {
                                TextureAtlas.AtlasRegion region = getTileRegion(getAssets(), tile.getKind(), tile.getState(), true);
                                if (region != null && !(drawY < clipY)) {
                                    float size = cell;
                                    BaseScreen.drawRegion(batch, region, drawX, drawY, size, size, scaleX, scaleY, tint, 0.0F);
                                }
                                // Flag 8 adds region 21 over the tile, except in state 14 when the
                                // effect layer has an unfinished special cell animation there.
                                if ((flags[i][j] & 8) != 0) {
                                    Cell effect;
                                    if (state == 14) {
                                        effect = effectLayer.getAnimatedGrid().getSpecialCell(i, j);
                                        if (effect != null && effect.isFinished()) {
                                            effect = null;
                                        }
                                    } else {
                                        effect = null;
                                    }
                                    if (effect == null) {
                                        BaseScreen.drawRegionScaled(batch, getRegion(21), drawX, drawY, cell, tint);
                                    }
                                }
                            }
                        }
                        j++;
                        tint = color;
                    }
                    i++;
                    tint = color;
                }
                layerIndex--;
                tint = color;
            }
            SpriteGroup effects = effectLayer;
            if (effects != null) {
                effects.draw(getAssets(), batch, getBoardLeft(game), getBoardTop(game), delta, 0);
            }
            float spawnX = left;
            for (int i = 0; i < columns; i++) {
                float spawnY = top;
                for (int j = 0; j < rows; j++) {
                    if (grid.isSpawnCell(i, j) && grid.isValid(i, j)) {
                        // Spawn markers are drawn half a cell toward smaller y from their cell.
                        batch.draw(getRegion(50), spawnX, spawnY - cell / 2.0F, cell, cell);
                    }
                    int cellFlags = flags[i][j];
                    int region;
                    if ((cellFlags & 0x100) != 0) {
                        region = 45;
                    } else if ((cellFlags & 0x200) != 0) {
                        region = 46;
                    } else if ((cellFlags & 0x400) != 0) {
                        region = 47;
                    } else {
                        region = -1;
                    }
                    if (region >= 0) {
                        batch.draw(getRegion(region), spawnX, spawnY, cell, cell);
                    }
                    spawnY += cell;
                }
                spawnX += cell;
            }
            TileMove[] movers = grid.getPieces();
            if (movers != null) {
                TextureAtlas.AtlasRegion idle = getRegion(30);
                // In state 14, displaced pieces show the current frame of moveAnim; all other
                // pieces show region 30. Each piece draws at its target cell plus its current
                // offset, which setBoardToDefault tweens from the source cell back to zero.
                TextureAtlas.AtlasRegion moving = state == 14 ? getRegion(moveAnim.getFrames().currentFrame(delta)) : idle;
                for (int i = 0; i < movers.length; i++) {
                    if (movers[i].isActive()) {
                        TextureAtlas.AtlasRegion region = movers[i].isDisplaced() ? moving : idle;
                        float baseX = left + movers[i].getToX() * cell;
                        float moverX = movers[i].getX() + baseX;
                        float baseY = top + movers[i].getToY() * cell;
                        BaseScreen.drawRegionScaled(batch, region, moverX, movers[i].getY() + baseY, cell, color);
                    }
                }
            }
            drawHints(batch, grid, delta);
            batch.setPackedColor(previous);
            ParticleManager front = particles;
            if (front != null) {
                front.drawGroup(batch, delta, true);
            }
        }
    }

    /**
     * Builds the three booster buttons in the order 0, 3, 1 and stores their labels for
     * refreshHud. In portrait, slot 155 and button 144 give a 5.5 px gap, and margin 20 gives 104
     * px labels; landscape widens the slot by 20 and stacks the buttons, taking 30 px out of each
     * step. Booster 0 is disabled in standalone play or when boosters are locked; booster 3 is
     * disabled when the board is missing or reports blast disabled.
     */
    private Group buildBoosterBar(boolean landscape, ResourceLoader assets, float slot, float buttonSize, float margin) {
        Group group = new Group();
        if (landscape) {
            slot += 20.0F;
        }
        float gap = (slot - buttonSize) / 2.0F;
        float labelWidth = buttonSize - margin * 2.0F;
        boolean locked = game.getLevelManager().isBoostersLocked();
        float start;
        if (landscape) {
            start = slot + gap + -30.0F + gap;
        } else {
            start = gap;
        }
        boosterLabel0 = DialogFactory.createIconButton(group, assets, 51, boosterListener(0, locked, isStandalone()), gap,
                start + (landscape ? 0.0F : 3.0F * gap), margin, labelWidth, isStandalone() ? true : locked);
        float step = slot + gap;
        float y = start + step;
        if (landscape) {
            y += -30.0F;
        }
        Board current = board;
        boolean available;
        if (current != null) {
            available = !current.isBlastDisabled();
        } else {
            available = false;
        }
        boosterLabel3 = DialogFactory.createIconButton(group, assets, 53, boosterListener(3, locked, !available), gap, y, margin,
                labelWidth, !available);
        float x;
        if (landscape) {
            y += step + -30.0F;
            x = gap;
        } else {
            x = gap + step;
        }
        boosterLabel1 = DialogFactory.createIconButton(group, assets, 52, boosterListener(1, locked, false), x, y, margin,
                labelWidth, locked);
        float advance = buttonSize + gap;
        if (landscape) {
            y += advance;
        } else {
            x += advance;
        }
        float max = Math.max(x, y);
        group.setAnchor(9);
        group.setOffset(0.0F, 0.0F);
        group.setContentWidth(!landscape ? max : slot);
        group.setContentHeight(max);
        group.updateSize();
        if (landscape) {
            group.setBackdrop(WidgetFactory.makeDrawablePair(new NinePatchDrawable(assets.getPatch(10)), null));
        }
        return group;
    }

    /**
     * Draws the edge pieces at cell corners: (columns + 1) by (rows + 1) points, offset by half a
     * cell back on both axes. Each value 1 to 15 from grid.getValue picks region 59 to 63 and a
     * rotation in quarter turns about the piece centre. Values 0 and above 15 draw nothing, and 5
     * and 10 keep the default region 63 with rotations 0 and 1.
     */
    private void drawGridOverlay(SpriteBatch batch, BoardGrid grid, float left, float top, float cell, int columns, int rows) {
        float half = cell / 2.0F;
        float x = left - half;
        for (int i = 0; i < columns + 1; i++) {
            float y = top - half;
            for (int j = 0; j < rows + 1; j++) {
                int mask = grid.getValue(i, j);
                int region = 63;
                int rotation = 3;
                switch (mask) {
                    case 1:
                        region = 59;
                        rotation = 1;
                        break;
                    case 2:
                        region = 59;
                        rotation = 0;
                        break;
                    case 3:
                        region = 61;
                        rotation = 2;
                        break;
                    case 4:
                        region = 59;
                        break;
                    case 5:
                        rotation = 0;
                        break;
                    case 6:
                        region = 61;
                        rotation = 1;
                        break;
                    case 7:
                        region = 60;
                        rotation = 0;
                        break;
                    case 8:
                        region = 59;
                        rotation = 2;
                        break;
                    case 9:
                        region = 61;
                        break;
                    case 10:
                        rotation = 1;
                        break;
                    case 11:
                        region = 60;
                        rotation = 1;
                        break;
                    case 12:
                        region = 61;
                        rotation = 0;
                        break;
                    case 13:
                        region = 60;
                        rotation = 2;
                        break;
                    case 14:
                        region = 60;
                        break;
                    case 15:
                        region = 62;
                        rotation = 0;
                        break;
                    default:
                        region = -1;
                        rotation = 0;
                        break;
                }
                if (region >= 0) {
                    batch.draw(getRegion(region), x, y, half, half, cell, cell, 1.0F, 1.0F, rotation * 90);
                }
                y += cell;
            }
            x += cell;
        }
    }

    private void drawHintBase(SpriteBatch batch) {}

    /**
     * During a tutorial step that is neither completed nor special, spawn cells outside the hint
     * path get region 64.
     */
    private void drawHints(SpriteBatch batch, BoardGrid grid, float delta) {
        if (game != null) {
            HintFinder tutorial = hintFinder;
            if (tutorial != null && !tutorial.isActive() && !hintFinder.isSpecialStep()) {
                float cell = getCellSize(game);
                float left = getBoardLeft(game);
                float top = getBoardTop(game);
                for (int i = 0; i < grid.getWidth(); i++) {
                    for (int j = 0; j < grid.getHeight(); j++) {
                        if (!hintFinder.isInPath(i, j)) {
                            float x = left + i * cell;
                            float y = top + j * cell;
                            if (grid.isSpawnCell(i, j)) {
                                batch.draw(getRegion(64), x, y, cell, cell);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks board.reinitBalls for a new arrangement. Success replays the drop-in state 1; failure
     * shows the board error dialog.
     */
    private void reshuffle(boolean keep) {
        if (board.reinitBalls(keep, true)) {
            setStateAndRefresh(1);
        } else {
            showBoardError();
        }
    }

    /**
     * Builds a wrapped text panel. The label is drawn at 0.9 scale, so it wraps at the inner width
     * divided by 0.9: width 800 and padding 25 wrap at about 833 unscaled pixels. The height is at
     * least 150 plus padding, and a patch of -1 leaves the panel without a backdrop.
     */
    private Group buildMessagePanel(ResourceLoader assets, float x, float y, String text, int font, Color color, float width,
            float padding, int patch) {
        Group group = new Group();
        group.setColor(Color.valueOf("ffffffee"));
        CachedLabel label = CachedLabel.createScaledLabel(assets, "", font, color, padding, padding, 9, 0.0F, null);
        label.setScale(0.9F, 0.9F);
        label.setWrappedText(text, (width - 2.0F * padding) / 0.9F, false);
        float height = padding + Math.max(150.0F, label.getHeight() + padding);
        group.addChild(label);
        group.setAnchor(9);
        group.setOffset(x, y);
        group.setContentWidth(width);
        group.setContentHeight(height);
        group.updateSize();
        if (patch >= 0) {
            group.setBackdrop(WidgetFactory.makeDrawablePair(new NinePatchDrawable(assets.getPatch(patch)), null));
        }
        return group;
    }

    /**
     * Builds the pause menu as a fan of buttons on a quarter circle anchored at the menu button.
     * The radius is sqrt(12) times the icon size, about 499 for 144. The angle step is pi/2
     * divided by count (5 in campaign play, 4 in standalone), and since campaign play has six
     * buttons and standalone five, the last one lands exactly at pi/2. Each button flies in from
     * the menu button.
     */
    private DialogWindow buildPauseMenu(ResourceLoader assets) {
        getWidth();
        getHeight();
        int iconSize = (int) getIconSize();
        DialogWindow dialog = new DialogWindow();
        float size = iconSize;
        int count;
        if (isStandalone()) {
            count = 4;
        } else {
            count = 5;
        }
        double radius = Math.sqrt(iconSize * 12 * iconSize);
        ActorDrawable playIcon = new ActorDrawable(assets, 83);
        float playX = (float) offsetXByAngle(radius, getAngle(0, count));
        float playY = (float) offsetYByAngle(radius, getAngle(0, count));
        float rotation = 0;
        // Play closes the menu and shows the goals panel again.
        BaseWidget playButton = ImageActor.ofAsset(playIcon, playX, playY, 9, rotation, new BaseWidget.ActionListener() {
            @Override
            public void onAction(BaseWidget widget) {
                GameState.this.playClickSound();
                dialog.close(GameState.this.game, true);
                GameState.this.showGoalsPanel();
            }
        });
        playButton.setContentSize(size, size);
        dialog.addChild(playButton);
        float menuX = getMenuButtonX();
        float menuY = getMenuButtonY();
        float max = Math.max(playButton.getScaledHeight(), 0.0F);
        playButton.getScaledWidth();
        BaseWidget retryButton;
        int index;
        if (!isStandalone()) {
            retryButton = ImageActor.ofAsset(new ActorDrawable(assets, 87), (float) offsetXByAngle(radius, getAngle(1, count)),
                    (float) offsetYByAngle(radius, getAngle(1, count)), 9, rotation, new BaseWidget.ActionListener() {
                @Override
                public void onAction(BaseWidget widget) {
                    GameState.this.playClickSound();
                    dialog.close(GameState.this.game, true);
                    GameState.this.showRetryDialog();
                }
            });
            retryButton.setContentSize(size, size);
            dialog.addChild(retryButton);
            max = Math.max(retryButton.getScaledHeight(), max);
            retryButton.getScaledWidth();
            index = 2;
        } else {
            retryButton = null;
            index = 1;
        }
        // The music and sound toggles write the settings store at once. Music is reapplied through
        // the sound manager, and turning sound on plays a click.
        BaseWidget musicButton = DualImageFlipActor.create(assets, SettingsStore.getInstance().isMusicEnabled(), 78, 79,
                (float) offsetXByAngle(radius, getAngle(index, count)), (float) offsetYByAngle(radius, getAngle(index, count)), 9, 0,
                new BaseWidget.PressListener() {
            @Override
            public void onPress(BaseWidget widget, boolean on) {
                SettingsStore.getInstance().setMusicEnabled(on);
                GameState.this.getGame().getSoundManager().updateMusic(false);
            }
        });
        musicButton.setContentSize(size, size);
        dialog.addChild(musicButton);
        float max1 = Math.max(musicButton.getScaledHeight(), max);
        musicButton.getScaledWidth();
        int soundIndex = index + 1;
        BaseWidget soundButton = DualImageFlipActor.create(assets, SettingsStore.getInstance().isSoundEnabled(), 76, 77,
                (float) offsetXByAngle(radius, getAngle(soundIndex, count)), (float) offsetYByAngle(radius, getAngle(soundIndex, count)),
                9, 0, new BaseWidget.PressListener() {
            @Override
            public void onPress(BaseWidget widget, boolean on) {
                SettingsStore.getInstance().setSoundEnabled(on);
                if (on) {
                    GameState.this.playClickSound();
                }
            }
        });
        soundButton.setContentSize(size, size);
        dialog.addChild(soundButton);
        int helpIndex = soundIndex + 1;
        float max2 = Math.max(soundButton.getScaledHeight(), max1);
        soundButton.getScaledWidth();
        // Region 73 opens the exit dialog, which is built before the menu closes.
        BaseWidget helpButton = ImageActor.ofAsset(new ActorDrawable(assets, 73), (float) offsetXByAngle(radius, getAngle(helpIndex, count)),
                (float) offsetYByAngle(radius, getAngle(helpIndex, count)), 9, rotation, new BaseWidget.ActionListener() {
            @Override
            public void onAction(BaseWidget widget) {
                GameState.this.playClickSound();
                GameState.this.showExitDialog(false);
                dialog.close(GameState.this.game, true);
            }
        });
        helpButton.setContentSize(size, size);
        dialog.addChild(helpButton);
        int speedIndex = helpIndex + 1;
        float max3 = Math.max(helpButton.getScaledHeight(), max2);
        helpButton.getScaledWidth();
        BaseWidget speedButton = ImageActor.ofAsset(new ActorDrawable(assets, 84), (float) offsetXByAngle(radius, getAngle(speedIndex, count)),
                (float) offsetYByAngle(radius, getAngle(speedIndex, count)), 9, rotation, new BaseWidget.ActionListener() {
            @Override
            public void onAction(BaseWidget widget) {
                dialog.close(GameState.this.game, true);
                GameState.this.playClickSound();
                // Half a second later MainGame sends the support mail from this screen.
                MainGame.debugTimer = 0.5F;
            }
        });
        speedButton.setContentSize(size, size);
        dialog.addChild(speedButton);
        Math.max(speedButton.getScaledHeight(), max3);
        speedButton.getScaledWidth();
        // Anchor 36 with the menu button's position as the offset. The position source below
        // reports the same coordinates, recomputed from the current width on each call.
        dialog.setAnchor(36);
        dialog.setOffset(menuX, menuY);
        dialog.setRotation(rotation);
        float extent = (float) radius;
        dialog.setContentWidth(extent);
        dialog.setContentHeight(extent);
        dialog.updateSize();
        dialog.addVisibilityListener(this.game, true);
        dialog.setPositionSource(new Measurable() {
            @Override
            public float getMinWidth() {
                return GameState.this.getMenuButtonX();
            }

            @Override
            public float getMinHeight() {
                return GameState.this.getMenuButtonY();
            }
        });
        DialogWindow menu = dialog;
        flyInMenuItem(playButton, dialog, menuX, menuY, 0);
        // retryButton is null in standalone play, and flyInMenuItem skips null items.
        flyInMenuItem(retryButton, menu, menuX, menuY, 1);
        flyInMenuItem(soundButton, menu, menuX, menuY, 2);
        flyInMenuItem(musicButton, menu, menuX, menuY, 3);
        flyInMenuItem(helpButton, menu, menuX, menuY, 4);
        flyInMenuItem(speedButton, menu, menuX, menuY, 5);
        return menu;
    }

    private void clearSelection() {
        boardState.reset();
    }

    /**
     * Wraps label in a fixed-size group, with the label offset to its centre and an optional
     * nine-patch backdrop.
     */
    private Group buildPanel(ResourceLoader assets, float width, float height, CachedLabel label, int patch) {
        Group group = new Group();
        label.setOffset(width / 2.0F, height / 2.0F);
        group.addChild(label);
        group.setAnchor(9);
        group.setOffset(0.0F, 0.0F);
        group.setContentWidth(width);
        group.setContentHeight(height);
        group.updateSize();
        if (patch >= 0) {
            group.setBackdrop(WidgetFactory.makeDrawablePair(new NinePatchDrawable(assets.getPatch(patch)), null));
        }
        return group;
    }

    /**
     * Builds the HUD bar from scratch: background band, booster bar at the right edge, moves title
     * and counter, score label, goal panel, level title, optional reward icon, progress bar and
     * menu button. It runs in runStep step 10 and again in setupScene; the counter label arrays
     * are created once and refilled by buildScoreBoard.
     */
    private void buildHud() {
        ResourceLoader assets = getAssets();
        topBar = new Group();
        float width = getWidth();
        float height = getHeight();
        float header = getHeaderHeight();
        boolean landscape = game.isLandscape();
        setLayoutLandscape(landscape);
        Group background = new Group();
        background.setAnchor(9);
        background.setOffset(0.0F, 0.0F);
        background.setContentWidth(landscape ? header : width);
        background.setContentHeight(!landscape ? header : height);
        background.updateSize();
        background.setBackdrop(WidgetFactory.makeDrawablePair(new NinePatchDrawable(assets.getPatch(10)), null));
        background.setColor(Colors.WHITE_LIGHT);
        topBar.addChild(background);
        BaseWidget boosters = buildBoosterBar(landscape, assets, getFooterHeight(), getIconSize(), 20.0F);
        boosters.setOffset(width - boosters.getScaledWidth(), -7.0F);
        topBar.addChild(boosters);
        float columnWidth;
        if (landscape) {
            columnWidth = header;
        } else {
            columnWidth = 200.0F;
        }
        String movesTitle = getString(17);
        Color white = Color.WHITE;
        float centerX = columnWidth / 2.0F;
        BaseWidget title = CachedLabel.createScaledLabel(assets, movesTitle, 0, white, centerX, 10.0F, 10, 0.0F, null);
        topBar.addChild(title);
        float counterY = 10.0F + (title.getHeight() + 15.0F);
        Color textColor = Colors.WHITE;
        counterLabel = CachedLabel.createScaledLabel(assets, "0", 2, textColor, 0.0F, 0.0F, 18, 0.0F, null);
        // The moves counter is 170 px square (icon 144 + 26); tapping it asks updateHints for a
        // hint.
        float counterSize = getIconSize() + 26.0F;
        Group counter = buildPanel(assets, counterSize, counterSize, counterLabel, 11);
        counter.setOffset((columnWidth - counterSize) / 2.0F, counterY);
        counter.setActionListener(new BaseWidget.ActionListener() {
            @Override
            public void onAction(BaseWidget widget) {
                GameState.this.hintRequested = true;
            }
        });
        float pulseSize = counter.getHeight() * 0.25F;
        (pulseIcon = ImageActor.ofRegion(assets.getRegion(69), counter.getWidth() / 2.0F, counter.getHeight() / 4.0F, 34, 0.0F))
                .setContentSize(pulseSize, pulseSize);
        counter.addChild(pulseIcon);
        topBar.addChild(counter);
        // Minimum length of the goal panel and the progress bar: 460 in portrait, 560 in
        // landscape.
        float boardLength = (landscape ? 500 : 400) + 60.0F;
        if (targetCounters == null) {
            // 28 slots indexed by collect type; refreshHud skips entries that stay null.
            targetCounters = new LabeledToggle[28];
        }
        if (specialCounters == null) {
            specialCounters = new LabeledToggle[Level.matchMasks.length];
        }
        float scoreY = counterY + counterSize;
        scoreLabel = CachedLabel.createScaledLabel(assets, "0", 0, textColor, centerX + 5.0F, scoreY, 10, 0.0F, null);
        BaseWidget scoreBoard = buildScoreBoard(assets, board, 15.0F, boardLength, specialCounters, targetCounters, landscape);
        scoreBoard.setOffset(landscape ? (200.0F - counterSize) / 2.0F : 200.0F,
                landscape ? scoreY + scoreLabel.getHeight() + 30.0F : counterY);
        topBar.addChild(scoreBoard);
        // The goal text is string 37 with its %1 placeholder removed in landscape and getTitleText
        // in portrait. Landscape draws it wrapped under the goal panel, portrait at the top.
        String goal = landscape ? getString(37).replace("%1", "").trim() : getTitleText(getGame());
        String titleText = isStandalone() ? getStartText() : goal;
        String shownText = landscape ? "" : titleText;
        float titleX = landscape ? header / 2.0F : 200.0F;
        CachedLabel levelLabel = CachedLabel.createScaledLabel(assets, shownText, 0, white, titleX,
                landscape ? scoreY + scoreLabel.getHeight() + 60.0F + scoreBoard.getHeight() : 10.0F, (landscape ? 2 : 1) | 8,
                0.0F, null);
        if (landscape) {
            levelLabel.setWrappedText(titleText, header - 10.0F, false);
        }
        topBar.addChild(levelLabel);
        if (landscape && !isStandalone()) {
            float hintOffset = levelLabel.getHeight() + 10.0F;
            CachedLabel hintLabel = CachedLabel.createScaledLabel(assets, getLevelLabel(game), 0, white, header / 2.0F,
                    scoreY + scoreLabel.getHeight() + 60.0F + scoreBoard.getHeight() + hintOffset, 10, 0.0F, null);
            topBar.addChild(hintLabel);
        }
        rewardIcon = null;
        // The reward icon appears only when the settings ask for the hint and hasReachedBoss is
        // true.
        if (SettingsStore.getInstance().shouldShowHint() && game.getLevelManager().hasReachedBoss()) {
            ImageActor icon = rewardIcon = ImageActor.ofRegion(assets.getRegion(99), counter.getOffsetX() + counter.getWidth(),
                    counter.getOffsetY() + counter.getHeight() / 2.0F, 17, 0.0F);
            topBar.addChild(icon);
        }
        setHintIconsHidden(false);
        (progressBar = new ProgressBar()).setPadding(5.0F);
        // Portrait gets a horizontal bar 49 px tall and boardLength - 4 wide; landscape gets a
        // vertical bar boardLength tall.
        progressBar.setMinWidth(landscape ? 49.0F : boardLength - 4.0F);
        progressBar.setMinHeight(!landscape ? 49.0F : boardLength);
        progressBar.setVertical(landscape);
        progressBar.setBackground(WidgetFactory.makePairFromIndices(assets, 1, -1));
        progressBar.setAnchor(9);
        progressBar.setOffset(landscape ? Math.max(200.0F, scoreBoard.getWidth()) + ((200.0F - counterSize) / 2.0F) : 200.0F,
                !landscape ? scoreY + 10.0F : scoreY + scoreLabel.getHeight() + 30.0F);
        progressBar.setTickGraphic(new TextureRegionDrawable(assets.getRegion(80)));
        progressBar.setStateGraphics(new TextureRegionDrawable(assets.getRegion(71)), new TextureRegionDrawable(assets.getRegion(69)));
        progressBar.setThumbSize(48.0F);
        FlippableDrawable track = WidgetFactory.makePairFromIndices(assets, 0, -1);
        ((NinePatchDrawable) track.getDrawable()).setRegion(assets.getRegion(65));
        ((NinePatchDrawable) track.getDrawable()).setFlipped(landscape);
        progressBar.setValueGraphic(new ScaledDrawable(track));
        topBar.addChild(progressBar);
        topBar.addChild(scoreLabel);
        int iconSize = (int) getIconSize();
        BaseWidget menuButton = ImageActor.ofAsset(new ActorDrawable(assets, 74), getMenuButtonX(), getMenuButtonY(), 9, 0.0F,
                new BaseWidget.ActionListener() {
            @Override
            public void onAction(BaseWidget widget) {
                GameState.this.playClickSound();
                GameState.this.openPauseMenu();
            }
        });
        float menuSize = iconSize;
        menuButton.setContentSize(menuSize, menuSize);
        topBar.addChild(menuButton);
    }

    private void setHintDelay(double delay) {
        hintTimer = delay;
    }

    /**
     * Draws a region at the host's cell size with the given scale, color and rotation.
     */
    public static void drawTile(SpriteBatch batch, TextureAtlas.AtlasRegion region, float x, float y, float scaleX, float scaleY,
            Color color, float rotation, GameHost game) {
        BaseScreen.drawRegion(batch, region, x, y, getCellSize(game), getCellSize(game), scaleX, scaleY,
                color, rotation);
    }

    /**
     * Snaps every tile back to its grid cell (position, layer 0, full cell size, opaque,
     * unrotated, scale 1, tweens killed) and then starts the tweens for targetState. Drop-in (1)
     * and fall (7) move tiles along their points, swap (4) trades the two selected tiles, fake
     * swap (5) sends them out and back, and states 6 and 14 add effect animations. Debug mode
     * makes every duration zero.
     */
    private void setBoardToDefault(TweenManager tweens, int targetState, float duration, int effectCount) {
        board.logAndResetGrid("setBoardToDefauld " + targetState);
        if (isDebugMode()) {
            duration = 0.0F;
        }
        float cell = getCellSize(getGame());
        TileMove[] movers = board.getPieces();
        if (movers != null) {
            // Only the leading run of active pieces is handled, because the loop stops at the
            // first inactive one. In state 14 a displaced piece is tweened from its source-cell
            // offset back to zero; in other states each handled piece is snapped to zero.
            for (int i = 0; i < movers.length && movers[i].isActive(); i++) {
                if (state == 14) {
                    if (movers[i].isDisplaced()) {
                        movers[i].setPosition(0.0F, 0.0F);
                        Tween.from(movers[i], 1, duration)
                                .target(-(movers[i].getToX() - movers[i].getFromX()) * cell, -(movers[i].getToY() - movers[i].getFromY()) * cell)
                                .ease(TweenEquations.easeNone).start(tweens);
                    }
                } else {
                    movers[i].setPosition(0.0F, 0.0F);
                }
            }
        }
        for (int i = 0; i < board.getWidth(); i++) {
            for (int j = 0; j < board.getHeight(); j++) {
                float x = i * cell;
                float y = j * cell;
                Block tile = board.getCell(i, j);
                tile.setPosition(x, y);
                tile.setLayer(0);
                tile.setWidth(cell);
                tile.setHeight(cell);
                tile.getColor().a = 1.0F;
                tile.setRotation(0.0F);
                tile.setScale(1.0F, 1.0F);
                tweens.killTarget(tile);
                moves: {
                    // Tiles follow their point path on the drop-in, and on a fall only when the
                    // tile is active.
                    if (targetState != 1 && (targetState != 7 || !tile.isActive())) {
                        int current = state;
                        // Swap: the start tile moves to the end cell and the end tile to the start
                        // cell, with easeOutQuad.
                        if (current == 4) {
                            SortableNode move = boardState;
                            Coord first = move.start;
                            Tween tween;
                            Coord target;
                            if (i == first.row && j == first.col) {
                                tween = Tween.to(tile, 1, duration);
                                target = boardState.end;
                            } else {
                                Coord second = move.end;
                                if (i != second.row || j != second.col) {
                                    break moves;
                                }
                                tween = Tween.to(tile, 1, duration);
                                target = boardState.start;
                            }
                            tween.target(target.row * cell, target.col * cell).ease(TweenEquations.easeOutQuad).start(tweens);
                        } else if (current == 5) {
                            SortableNode move = boardState;
                            Coord first = move.start;
                            Timeline sequence;
                            Tween back;
                            if (i == first.row && j == first.col) {
                                Timeline timeline = Timeline.createSequence();
                                float half = duration / 2.0F;
                                Tween forward = Tween.to(tile, 1, half);
                                Coord second = boardState.end;
                                sequence = timeline.push(forward.target(second.row * cell, second.col * cell).ease(TweenEquations.easeInQuad))
                                        .push(Tween.set(tile, 6).target(1.0F));
                                back = Tween.to(tile, 1, half).target(x, y);
                                sequence.push(back.ease(TweenEquations.easeOutQuad)).start(tweens);
                            } else {
                                Coord second = move.end;
                                if (i == second.row && j == second.col) {
                                    Timeline timeline = Timeline.createSequence().push(Tween.set(tile, 6).target(1.0F));
                                    float half = duration / 2.0F;
                                    Tween forward = Tween.to(tile, 1, half);
                                    Coord origin = boardState.start;
                                    sequence = timeline.push(forward.target(origin.row * cell, origin.col * cell).ease(TweenEquations.easeInQuad))
                                            .push(Tween.set(tile, 6).target(0.0F));
                                    back = Tween.to(tile, 1, half).target(x, y);
                                    sequence.push(back.ease(TweenEquations.easeOutQuad)).start(tweens);
                                }
                            }
                        }
                    } else {
                        // A path whose points pass Block.allSameKind becomes one eased tween that
                        // keeps the first point's x and ends at the last point's y, lasting
                        // duration per step: 4 points at 0.1 s give 0.3 s. Otherwise each point
                        // gets its own linear tween of one duration. A positive tile value delays
                        // the start by value times duration.
                        Array path = tile.getPoints();
                        if (path != null && path.size > 1) {
                            Timeline sequence = Timeline.createSequence();
                            BaseTween animation;
                            if (Block.allSameKind(path)) {
                                tile.setPosition(((Coord) path.get(0)).row * cell, ((Coord) path.get(0)).col * cell);
                                Timeline start = sequence.push(Tween.set(tile, 1)
                                        .target(((Coord) path.get(0)).row * cell, ((Coord) path.get(0)).col * cell)
                                        .ease(TweenEquations.easeNone));
                                if (tile.getValue() > 0) {
                                    start = start.pushPause(tile.getValue() * duration);
                                }
                                animation = start.push(Tween.to(tile, 1, (path.size - 1) * duration)
                                        .target(((Coord) path.get(0)).row * cell,
                                        ((Coord) path.get(path.size - 1)).col * cell).ease(TweenEquations.easeOutQuad));
                            } else {
                                for (int step = 0; step < path.size; step++) {
                                    if (step == 0) {
                                        tile.setPosition(((Coord) path.get(step)).row * cell, ((Coord) path.get(step)).col * cell);
                                        sequence = sequence.push(Tween.set(tile, 1)
                                                .target(((Coord) path.get(step)).row * cell,
                                                ((Coord) path.get(step)).col * cell).ease(TweenEquations.easeNone));
                                        if (tile.getValue() > 0) {
                                            sequence = sequence.pushPause(tile.getValue() * duration);
                                        }
                                    } else {
                                        sequence = sequence.push(Tween.to(tile, 1, duration)
                                                .target(((Coord) path.get(step)).row * cell,
                                                ((Coord) path.get(step)).col * cell).ease(TweenEquations.easeNone));
                                    }
                                }
                                animation = sequence;
                            }
                            animation.start(tweens);
                        } else {
                            GameUtils.logDebug("!!!!!!!!!!!!!!!!!!!!!!!!");
                        }
                    }
                }
                // In state 6, cells without a tile region, with a selected tile or with a bonus
                // cell, and in state 14, cells with a special cell, get an animated-grid effect
                // timed by duration and effectCount (the maximum delay passed in by setState).
                if (state == 6 && (getTileRegion(game.getAssets(), tile.getKind(), tile.getState(), true) == null || tile.isSelected()
                        || effectLayer.getAnimatedGrid().getBonusCell(i, j) != null)
                        || state == 14 && effectLayer.getAnimatedGrid().getSpecialCell(i, j) != null) {
                    if (state == 14) {
                        GameUtils.logDebug("MOVE ANIM");
                    }
                    AnimatedGrid grid = effectLayer.getAnimatedGrid();
                    if (grid != null) {
                        grid.resetGrid();
                        grid.addAnim(tweens, board, this, i, j, x, y, cell, duration, effectCount);
                    }
                }
            }
        }
    }

    /**
     * Passes the booster flags to the platform service when one is present: booster 1 reports
     * (true, false) and booster 3 reports (false, true).
     */
    private void notifyMoveDone(boolean hammer, boolean blast) {
        if (game.getPlatform().getPlayGames() != null) {
            game.getPlatform().getPlayGames().restoreFlags(hammer, blast);
        }
    }

    /**
     * Angle of the index-th pause menu item, index * (pi/2) / count; index 2 of 4 gives pi/4.
     */
    private double getAngle(int index, int count) {
        return index * (Math.PI / 2) / count;
    }

    /**
     * Shows or hides the pulse icon and resets the reward icon's drift. The reward icon is hidden
     * only while the settings still ask for it; showing always re-enables it.
     */
    private void setHintIconsHidden(boolean hidden) {
        BaseWidget icon = pulseIcon;
        if (icon != null) {
            icon.setDisabled(hidden);
        }
        ImageActor reward = rewardIcon;
        if (reward != null) {
            reward.driftX = 0.0F;
            if (hidden && !SettingsStore.getInstance().shouldShowHint()) {
                return;
            }
            rewardIcon.setDisabled(hidden);
        }
    }

    /**
     * Atlas region for a tile, or null when getTileIndex gives -1 (kind 0 or below).
     */
    public static TextureAtlas.AtlasRegion getTileRegion(ResourceLoader assets, int kind, int variant, boolean animated) {
        int tileIndex = getTileIndex(kind, variant, animated);
        return tileIndex >= 0 ? assets.getRegion(tileIndex) : null;
    }

    /**
     * -1 removes the banner. Landscape puts it 20 px left of the board and at most 400 wide.
     * Portrait puts an 800-wide panel centred 20 px above the board. pendingMessage lets setupScene
     * rebuild it.
     */
    private void showBanner(int messageId) {
        messagePanel = null;
        pendingMessage = messageId;
        if (messageId >= 0) {
            boolean landscape = game.isLandscape();
            float width;
            if (landscape) {
                width = Math.min(getBoardLeft(game), 400.0F);
            } else {
                width = 800.0F;
            }
            Group panel = messagePanel = buildMessagePanel(getAssets(), 0.0F, 0.0F, getString(messageId), 0, Colors.WHITE, width,
                    25.0F, 10);
            float x;
            float y;
            if (landscape) {
                x = getBoardLeft(game) - 20 - messagePanel.getWidth();
                y = (getHeight() - messagePanel.getHeight()) / 2.0F;
            } else {
                x = getBoardCenterX() - width / 2.0F;
                y = getBoardTop(game) - 20 - messagePanel.getHeight();
            }
            panel.setOffset(x, y);
        }
    }

    /**
     * Maps a kind and a state variant to a region index. Variant 0 and unlisted variants give kind
     * - 1, variant 1 gives kind + 8, variant 2 gives kind + 14, and variants 5 and 6 give the
     * fixed indices 27 and 28. Kind 3 with variant 1 gives 11; kind 0 or below gives -1.
     */
    public static int getTileIndex(int kind, int variant, boolean animated) {
        int index;
        if (kind > 0) {
            index = kind - 1;
            if (variant != 0) {
                int shifted;
                if (variant != 1) {
                    if (variant != 2) {
                        if (variant != 5) {
                            if (variant != 6) {
                                return index;
                            }
                            return 28;
                        }
                        return 27;
                    }
                    shifted = kind + 15;
                } else {
                    shifted = kind + 9;
                }
                index = shifted - 1;
            }
        } else {
            index = -1;
        }
        return index;
    }

    /**
     * Landscape centres the board between the 310 px header column and the 155 px footer column: a
     * width of 1920 gives 310 + 1455 / 2 = 1037.5. Portrait centres it horizontally.
     */
    private float getBoardCenterX() {
        if (game.isLandscape()) {
            return getHeaderHeight() + (getWidth() - getHeaderHeight() - getFooterHeight()) / 2.0F;
        }
        return getWidth() / 2.0F;
    }

    /**
     * The usual way to change state: it re-shows the hint icons, drops a pending hint request and
     * ignores a switch to the state already current.
     */
    private void setStateAndRefresh(int newState) {
        setHintIconsHidden(false);
        hintRequested = false;
        setState(newState, true, false);
    }

    /**
     * Landscape centres vertically between 0 and getFooterY; portrait centres between the header
     * band and getFooterY.
     */
    private float getBoardCenterY() {
        if (game.isLandscape()) {
            return getFooterY() / 2.0F;
        }
        return getHeaderHeight() + (getFooterY() - getHeaderHeight()) / 2.0F;
    }

    /**
     * Enters newState and runs its entry work: timers, tile tweens, banners and checks. skipSame
     * suppresses re-entering the current state. Cases 1, 6, 10 and 11 end with refreshHud(true);
     * the others return before it.
     */
    private void setState(int newState, boolean skipSame, boolean refresh) {
        if (skipSame && state == newState) {
            GameUtils.logDebug("setSameState !!!! " + newState);
            return;
        }
        state = newState;
        GameUtils.logDebug("setState=" + newState);
        boolean available = true;
        StepTimer timer;
        double length;
        float wait;
        StepTimer waitTimer;
        switch (newState) {
            case 1:
                {
                    GameUtils.logDebug("STATE_INIT");
                    // The drop-in lasts 0.2 s per row of the deepest fall: a depth of 5 waits 1 s
                    // before updateInput leaves state 1.
                    int depth = board.getMaxFallDepth();
                    setBoardToDefault(game.getTweens(), newState, 0.2F, 0);
                    clearSelection();
                    waitTimer = stepTimer;
                    wait = depth * 0.2F;
                    waitTimer.start(0.0, wait);
                    break;
                }
            case 2:
                {
                    settle = false;
                    advanceTutorial();
                    resetHints();
                    setHintDelay(8.0);
                    GameUtils.logDebug("STATE_WAIT");
                    clearSelection();
                    LevelProgress progress = board.getEffects();
                    // Each entry to state 2 re-evaluates the level: completion is set from an
                    // empty layout, candidates are recomputed, and the goal check picks between
                    // playing on, bonus play, ending the level or the no-moves state.
                    progress.setComplete(board.isLayoutEmpty());
                    Array moves = board.findMatchEdges();
                    candidates = moves;
                    if (pulseIcon != null) {
                        // A true argument hides the pulse icon; here that happens when the first
                        // candidate move carries a bonus. moves.size is read directly, so
                        // findMatchEdges must not return null.
                        setHintIconsHidden(moves.size > 0 && ((SortableNode) moves.get(0)).getPriorityLevel() != 0);
                    }
                    candidateIndex = 0;
                    // Goals met: unless the level type allows playing on with moves left, the
                    // score is finalised. In campaign play leftover moves go to state 12 first,
                    // then each bonus cell that findFirstBonus finds is played in state 13
                    // (entered directly, so no timer starts), and only when none is left does the
                    // level end as won.
                    if (progress.isSatisfied()) {
                        setHintIconsHidden(false);
                        if (!progress.isSpecialType() || progress.getMoves() <= 0) {
                            board.updateScoreAndCombo();
                            if (!isStandalone()) {
                                if (progress.getMoves() > 0) {
                                    setStateAndRefresh(12);
                                    return;
                                }
                                Coord cell = cursor.getPosition();
                                board.findFirstBonus(cell);
                                if (cell.row >= 0 && cell.col >= 0) {
                                    state = 13;
                                    showFloatingText(63, board.getWidth() / 2, board.getHeight() / 2, null);
                                    settle = true;
                                    return;
                                }
                            }
                            endLevel(true, true, false);
                            return;
                        }
                        // A special-type level with its goals met and moves left keeps playing
                        // while a move exists; with no candidates it falls to state 8.
                        if (candidates.size != 0) {
                            return;
                        }
                    } else if (candidates.size != 0) {
                        if (progress.isOutOfMoves()) {
                            if (game.getLevelManager().isBoostersLocked()) {
                                endLevel(false, true, false);
                                return;
                            }
                            Board current = board;
                            showEndMenu(current == null || current.isBlastLocked() ? false : available);
                        }
                        return;
                    }
                    // No candidate move at all: state 8 shows the no-moves dialog and reshuffles.
                    setStateAndRefresh(8);
                    return;
                }
            case 3:
                GameUtils.logDebug("STATE_SELECT_OBJ");
                return;
            case 4:
                onSwapStarted();
                completeTutorialStep();
                GameUtils.logDebug("STATE_SWAP");
                // Only campaign play spends a move on a swap; standalone play does not.
                if (!isStandalone()) {
                    board.getEffects().useMove();
                }
                setBoardToDefault(game.getTweens(), newState, 0.3F, 0);
                stepTimer.start(0.0, 0.3);
                playSound(1);
                return;
            case 5:
                GameUtils.logDebug("STATE_FAKE_SWAP");
                setBoardToDefault(game.getTweens(), newState, 0.5F, 0);
                stepTimer.start(0.0, 0.5);
                playSound(2);
                return;
            case 6:
                {
                    // The animated grid's stats give the longest effect delay, which is also
                    // passed on to stagger the removal animations.
                    BoardStats stats = new BoardStats();
                    if (effectLayer.getAnimatedGrid() != null) {
                        effectLayer.getAnimatedGrid().fillStats(stats);
                    }
                    setBoardToDefault(game.getTweens(), newState, 0.3F, stats.maxDelay);
                    // The wait grows with the longest delay: 0.3 s plus 0.05 s per delay step, so a
                    // delay of 10 gives 0.8 s. A ring removal raises it to at least 1.6 s, and a
                    // burst removal to at least 0.7 s.
                    wait = 0.3F + stats.maxDelay * 0.05F;
                    if (stats.hasRingRemoval && wait < 1.6F) {
                        wait = 1.6F;
                    }
                    if (stats.hasBurstRemoval && wait < 0.7F) {
                        wait = 0.7F;
                    }
                    waitTimer = stepTimer;
                    waitTimer.start(0.0, wait);
                    break;
                }
            case 7:
                {
                    clearSelection();
                    int depth = board.getMaxFallDepth();
                    setBoardToDefault(game.getTweens(), newState, 0.1F, 0);
                    // Falls last 0.1 s per row of the deepest fall, half the drop-in rate.
                    timer = stepTimer;
                    length = depth * 0.1F;
                    timer.start(0.0, length);
                    return;
                }
            case 8:
                GameUtils.logDebug("NO MORE MOVES");
                showDialogScreen(buildNoMovesDialog(), false);
                return;
            case 9:
                GameUtils.logDebug("STATE_DEBUG_REPLAY_LAST_MOVE");
                resetHints();
                return;
            case 10:
                // Targeting states show banner 8 or 96 and clear the selection, so the next tap
                // picks the target cell.
                showBanner(8);
                clearSelection();
                break;
            case 11:
                showBanner(96);
                clearSelection();
                break;
            case 12:
                playSound(16);
                timer = stepTimer;
                length = 0.2;
                timer.start(0.0, length);
                return;
            case 14:
                // The spider animation restarts its frames and lasts one second, matching the
                // one-second tweens.
                moveAnim.getFrames().setElapsed(0.0F);
                stepTimer.start(0.0, 1.0);
                setBoardToDefault(game.getTweens(), newState, 1.0F, 0);
                return;
            default:
                return;
        }
        refreshHud(true);
    }

    /**
     * Left edge of the board: the centre minus half its width, so a centre of 540 with 9 cells of
     * 116 gives 18.
     */
    private float getBoardLeft(GameHost target) {
        return getBoardCenterX() - board.getWidth() * getCellSize(target) / 2.0F;
    }

    private float getBoardTop(GameHost target) {
        return getBoardCenterY() - board.getHeight() * getCellSize(target) / 2.0F;
    }

    /**
     * Builds the tutorial message panel for the current step; a negative step code keeps whatever
     * panel was there. Landscape keeps 40 px more clearance than showBanner does.
     */
    private void showHintMessage() {
        HintFinder tutorial = hintFinder;
        if (tutorial != null) {
            int messageId = tutorial.stepCode();
            if (messageId >= 0) {
                boolean landscape = game.isLandscape();
                float width;
                if (landscape) {
                    width = Math.min(getBoardLeft(game) - 40.0F, 400.0F);
                } else {
                    width = 800.0F;
                }
                Group panel = hintPanel = buildMessagePanel(getAssets(), 0.0F, 0.0F, getString(messageId), 0, Colors.WHITE, width,
                        25.0F, 10);
                float x;
                float y;
                if (landscape) {
                    x = getBoardLeft(game) - 20 - hintPanel.getWidth();
                    y = (getHeight() - hintPanel.getHeight()) / 2.0F;
                } else {
                    x = getBoardCenterX() - width / 2.0F;
                    y = getBoardTop(game) - 20 - hintPanel.getHeight();
                }
                panel.setOffset(x, y);
            }
        }
    }

    /**
     * Goals dialog centred in the height left after the banner; standalone play uses the start
     * text and passes string 101 as well.
     */
    private void showGoalsPanel() {
        float banner = game.getScaledBannerHeight();
        DialogFactory.showMessageDialog(getAssets(), this, board, getWidth() / 2.0F, (getHeight() - banner) / 2.0F,
                isStandalone() ? getStartText() : getSubtitleText(getGame()), getString(39),
                isStandalone() ? getString(101) : null, -1, null, null, null, -1, null, false, false);
    }

    /**
     * Builds a booster button listener. Locked boosters show message 55, unavailable ones message
     * 86, and the rest open showPowerUpDialog with the pressed widget as the opener to close on
     * confirm.
     */
    private BaseWidget.ActionListener boosterListener(int booster, boolean locked, boolean unavailable) {
        return new BaseWidget.ActionListener() {
            @Override
            public void onAction(BaseWidget widget) {
                BaseScreen screen;
                int message;
                if (locked) {
                    screen = GameState.this;
                    message = 55;
                } else {
                    if (!unavailable) {
                        GameState.this.showPowerUpDialog(booster, widget);
                        return;
                    }
                    screen = GameState.this;
                    message = 86;
                }
                screen.showMessage(message);
            }
        };
    }

    /**
     * Out-of-moves offer: buttons for boosters 0 and 1, booster 3 only when thirdAvailable, and a
     * give-up action that finalises the score and ends the level as lost with the result dialog.
     */
    private void showEndMenu(boolean thirdAvailable) {
        float banner = game.getScaledBannerHeight();
        DialogFactory.showMessageDialog(getAssets(), this, board, getWidth() / 2.0F, (getHeight() - banner) / 2.0F, getString(40), null, null, 46,
                boosterListener(0, false, false), boosterListener(1, false, false),
                thirdAvailable ? boosterListener(3, false, false) : null, 25, new BaseWidget.ActionListener() {
            @Override
            public void onAction(BaseWidget widget) {
                GameState.this.closeDialog(widget);
                GameState.this.board.updateScoreAndCombo();
                GameState.this.endLevel(false, true, false);
            }
        }, false, true);
    }

    /**
     * Cell size in whole pixels, at most 116. Landscape: (960 - banner) / 9 by integer division,
     * shrunk to (width - 465) / 10 when nine cells plus header and footer exceed the width; banner
     * 0 gives 106. Portrait: (height - 310 - 60 - banner) / 9, shrunk to width / 9 when nine cells
     * are too wide; height 1920 with banner 100 gives 161, capped at 116, and 9 * 116 = 1044 fits
     * a width of 1080.
     */
    private static float getCellSize(GameHost game) {
        if (game.isLandscape()) {
            float size = Math.min((int) (960.0F - game.getScaledBannerHeight()) / 9, 116.0F);
            float footer = getFooterHeight();
            float header = getHeaderHeight();
            return 9.0F * size + header + footer > game.getViewWidth() ? (int) ((game.getViewWidth() - footer - header) / 10.0F) : size;
        }
        float banner = game.getScaledBannerHeight();
        float size = Math.min((int) (game.getViewHeight() - getHeaderHeight() - 60.0F - banner) / 9, 116.0F);
        return size * 9.0F > game.getViewWidth() ? (int) (game.getViewWidth() / 9.0F) : size;
    }

    /**
     * Cancels booster targeting (states 10 and 11) by removing the banner and returning to state
     * 2; other states are left alone.
     */
    private void resumeAfterDialog() {
        int current = state;
        if (current == 10 || current == 11) {
            showBanner(-1);
            setStateAndRefresh(2);
        }
    }

    /**
     * Starts the fly-in for one pause menu item, giving SpriteEffects.drawWave the distance from
     * the menu button to the item and the item's index. A null item or menu is skipped.
     */
    private void flyInMenuItem(BaseWidget item, Group menu, float x, float y, int index) {
        if (item != null && menu != null) {
            float offsetX = menu.getOffsetX() - menu.getWidth() + item.getOffsetX();
            float offsetY = menu.getOffsetY() - menu.getHeight() + item.getOffsetY();
            SpriteEffects.drawWave(game.getTweens(), item, -(offsetX - x), -(offsetY - y), null, index);
        }
    }

    /**
     * Only one dialog at a time: while another is open the menu button does nothing. Opening the
     * menu also cancels booster targeting.
     */
    private void openPauseMenu() {
        if (getActiveDialog() == null) {
            showDialogScreen(buildPauseMenu(getAssets()), false);
            resumeAfterDialog();
        }
    }

    /**
     * On a successful purchase the stock and coin labels are rewritten through their getters and
     * the HUD is refreshed; a failed purchase opens the shop.
     */
    private void buyBooster(int booster) {
        if (App.getInstance().buyBooster(booster)) {
            playSound(21);
            getCoinsLabel();
            getBooster1StockLabel();
            getBooster3StockLabel();
            getBooster0StockLabel();
            refreshHud(true);
        } else {
            showShop(getGame(), getController());
        }
    }

    /**
     * Leaving without a result: the current level is completed with score 0, -1 stars and false,
     * the menu screen opens, and event 6 is reported.
     */
    private void returnToMenu(int source) {
        LevelId level = game.getLevelManager().getCurrentLevel();
        getGame().getLevelManager().completeLevel(level, 0, -1, false);
        GameHost current = game;
        current.setScreen(getMenuKey(current.getLevelManager().getCurrentLevel()));
        reportGameState(6);
    }

    @Override
    public boolean allowsBack() {
        return false;
    }

    /**
     * Frees the effect layer, the frame animations and the particles and nulls them, so runStep
     * creates them again. The score tracker's listener is cleared first.
     */
    @Override
    public void disposeStage() {
        super.disposeStage();
        GameUtils.logDebug("GS.unload");
        Board current = board;
        if (current != null && current.getEffects() != null && board.getEffects().getTurn() != null) {
            board.getEffects().getTurn().setListener(null);
        }
        SpriteGroup layer = effectLayer;
        if (layer != null) {
            layer.dispose();
        }
        effectLayer = null;
        AnimatedFrames line = lineAnim;
        if (line != null) {
            line.dispose();
        }
        lineAnim = null;
        AnimatedFrames overlay = overlayAnim;
        if (overlay != null) {
            overlay.dispose();
        }
        overlayAnim = null;
        AnimatedFrames move = moveAnim;
        if (move != null) {
            move.dispose();
        }
        moveAnim = null;
        ParticleManager layerParticles = particles;
        if (layerParticles != null) {
            layerParticles.dispose();
        }
        particles = null;
    }

    /**
     * Score offset per level, (index + 1) * 10000: index 0 adds 10000, and no current level adds
     * 0.
     */
    public int getLevelScoreOffset() {
        LevelId level = game.getLevelManager().getCurrentLevel();
        if (level != null) {
            return (level.index + 1) * 10000;
        }
        return 0;
    }

    public AnimatedFrames getOverlayAnim() {
        return overlayAnim;
    }

    public String getStartText() {
        return getString(100);
    }

    /**
     * A lazily rebuilt label: it is recreated when missing or when its font cache is gone, and its
     * text is reset to string 90 plus the coin count on every call. The stock label getters follow
     * the same pattern.
     */
    public CachedLabel getCoinsLabel() {
        CachedLabel label = coinsLabel;
        if (label == null || label != null && !label.hasFontCache()) {
            coinsLabel = CachedLabel.createEffectLabel(getAssets(), "", 0, Color.WHITE, 0.0F, 0.0F, 10, 1.2F, 1.2F, 0.0F, null);
        }
        CachedLabel current = coinsLabel;
        if (current != null) {
            current.setText(getString(90) + " " + App.getInstance().getCoins());
        }
        return coinsLabel;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isRestored() {
        return restored;
    }

    public boolean isStandalone() {
        return standalone;
    }

    public void onRestoreReady() {}

    /**
     * Starts off-screen to the right by half its width and slides in. When the callback receives
     * COMPLETE or END, the dialog is removed and the board reshuffled.
     */
    public DialogWindow buildNoMovesDialog() {
        float centerX = getWidth() / 2.0F;
        float centerY = getHeight() / 2.0F;
        DialogWindow dialog = new DialogWindow();
        dialog.setOffset(centerX, centerY);
        dialog.setAnchor(18);
        dialog.setBackdrop(WidgetFactory.makeDrawablePair(new NinePatchDrawable(getPatch(10)), null));
        CachedLabel label = WidgetFactory.createLabelWithDrawables("", getFont(0), Color.WHITE, 0.0F, 0.0F, 18, 30.0F, 1.2F, null, null, null);
        // The text wraps at 850 px and the dialog takes the label's size, so the slide distance
        // depends on the text.
        label.setWrappedText(getString(35), 850.0F, false);
        dialog.addChild(label);
        dialog.setContentWidth(label.getWidth());
        dialog.setContentHeight(label.getHeight());
        label.setOffset(label.getWidth() / 2.0F, label.getHeight() / 2.0F);
        dialog.updateSize();
        // The start point is right of the screen by half the label width; drawSwing is given the
        // distance startX - centerX.
        float startX = getWidth() + label.getScaledWidth() / 2.0F;
        dialog.setOffset(startX, dialog.getOffsetY());
        SpriteEffects.drawSwing(this.game.getTweens(), dialog, startX - centerX, new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                if (type == TweenCallback.COMPLETE || type == TweenCallback.END) {
                    dialog.close(GameState.this.game, false);
                    GameState.this.reshuffle(false);
                }
            }
        });
        return dialog;
    }

    /**
     * Exit or restart confirmation. Confirm leaves to "menu" in standalone play. With restart it
     * reports the finished attempt, records a failure and rebuilds the board; otherwise it ends
     * the level as lost with exit set, which opens the menu. The second button only closes the
     * dialog.
     */
    public DialogWindow buildExitDialog(LevelProgress progress, String text, boolean restart) {
        BaseWidget.ActionListener listener = new BaseWidget.ActionListener() {
            @Override
            public void onAction(BaseWidget widget) {
                GameState.this.closeDialog(widget);
                if (GameState.this.isStandalone()) {
                    GameState.this.game.setScreen("menu");
                    return;
                }
                if (restart) {
                    if (GameState.this.game.getPlatform().getGameServices() != null) {
                        GameState.this.game.getPlatform().getGameServices()
                                .onLevelFinished(true, false, GameState.this.levelName, GameState.this.board.getEffects().getMovesUsed(),
                                GameState.this.board.getCombo(), GameState.this.board.getEffects().getTurn().getScore(),
                                GameState.this.board);
                    }
                    GameState.this.getGame().getLevelManager().recordFailure(GameState.this.getGame().getLevelManager().getCurrentLevel());
                    GameState.this.restartBoard(false, false);
                } else {
                    GameState.this.endLevel(false, true, true);
                }
            }
        };
        return app.dialog.DialogFactory.createFullDialog(getAssets(), this, true, isStandalone() ? getStartText() : getTitleText(this.game), false, -1, text,
                null, getString(26), listener, 8, getString(25), actionListener, 4, 12, 0, null, true, null, null, null);
    }

    /**
     * Writes, in order: a leading 0, the state, the board, hintTimer, the debug flag, world and
     * index (-1 and -1 without a level), savedStage and the standalone flag. load reads the same
     * sequence, so any change must be made in both.
     */
    @Override
    public void save(DataOutputStream stream) throws IOException {
        stream.writeInt(0);
        int saved = state;
        // Input states 3, 10 and 11 are saved as 2, so a restore never resumes in the middle of a
        // drag or of targeting.
        if (saved == 3 || saved == 10 || saved == 11) {
            saved = 2;
        }
        GameUtils.logDebug("GS storeState=" + saved);
        stream.writeInt(saved);
        board.save(stream);
        stream.writeDouble(hintTimer);
        stream.writeBoolean(isDebugMode());
        LevelId level = game.getLevelManager().getCurrentLevel();
        int index;
        if (level == null) {
            index = -1;
            stream.writeInt(-1);
        } else {
            stream.writeInt(level.world);
            index = level.index;
        }
        stream.writeInt(index);
        stream.writeInt(savedStage);
        stream.writeBoolean(isStandalone());
    }

    /**
     * Retry regenerates the board and clears the host's input lock. The third button exists
     * only on a bonus level, and it leaves through returnToMenu.
     */
    public DialogWindow buildLevelLostDialog(LevelProgress progress, boolean track) {
        LevelId level = getGame().getLevelManager().getCurrentLevel();
        LevelProgressStore.getInstance().getLevelData(LevelManager.levelCode(level));
        boolean hasBonus = LevelProgressStore.getInstance().isBonusLevel(level);
        // The lost attempt is reported to the game service only when track is set.
        if (track && game.getPlatform().getGameServices() != null) {
            game.getPlatform().getGameServices().onLevelFinished(false, false, levelName, board.getEffects().getMovesUsed(), board.getCombo(),
                    board.getEffects().getTurn().getScore(), board);
        }
        BaseWidget.ActionListener retryListener = new BaseWidget.ActionListener() {
            @Override
            public void onAction(BaseWidget widget) {
                GameState.this.closeDialog(widget);
                GameState.this.restartBoard(false, false);
                GameState.this.getGame().setInputLocked(false);
            }
        };
        BaseWidget.ActionListener mapListener = new BaseWidget.ActionListener() {
            @Override
            public void onAction(BaseWidget widget) {
                GameState.this.closeDialog(widget);
                GameState.this.game.setScreen("map");
            }
        };
        BaseWidget.ActionListener bonusListener = hasBonus ? new BaseWidget.ActionListener() {
            @Override
            public void onAction(BaseWidget widget) {
                GameState.this.openMapFrom(0);
            }
        } : null;
        return app.dialog.DialogFactory.createFullDialog(getAssets(), this, false, getTitleText(game), false, -1, getString(45), null, getString(21),
                retryListener, 4, getString(30), mapListener, 8, 11, 0, null, false, null, null, bonusListener);
    }

    public void onSwapStarted() {}

    /**
     * Board callback for points: shows them as a popup in the leading group, sized by the cell
     * size.
     */
    @Override
    public void showText(int points, int x, int y, Color color, String text) {
        SpriteGroup layer = effectLayer;
        if (layer != null && layer.getLeading() != null && game != null) {
            effectLayer.getLeading().showScoreAt(game.getTweens(), Integer.toString(points), x, y, color, getCellSize(game));
        }
    }

    /**
     * Without keepBoard, the id counter, the board and the level progress are reset and a new
     * board is generated; a failure shows the board error and returns false. After any successful
     * path, the score tracker gets this screen as its listener again and the hint icons are shown.
     */
    public boolean restartBoard(boolean keepBoard, boolean initial) {
        if (!keepBoard) {
            Board.resetIdCounter();
            board.clearAll();
            board.getEffects().restart();
            if (!board.restartAndCheck(keepBoard)) {
                showBoardError();
                return false;
            }
            refreshHud(true);
        }
        board.getEffects().getTurn().setListener(this);
        setHintIconsHidden(false);
        return true;
    }

    /**
     * Rebuilds the screen-size-dependent parts once loading is done: the HUD, the tutorial panel
     * and the banner. It then snaps all tiles to the grid for the current state with zero
     * duration.
     */
    @Override
    protected void setupScene() {
        if (isReady()) {
            buildHud();
            if (hintPanel != null) {
                showHintMessage();
            }
            showBanner(pendingMessage);
            setBoardToDefault(game.getTweens(), state, 0.0F, 0);
        }
    }

    @Override
    public void grantBonus(int item, boolean added) {
        super.grantBonus(item, added);
        getCoinsLabel();
    }

    public void initSettings(boolean enabled) {}

    @Override
    protected void onBackPressed() {
        // Back with no dialog open shows the exit prompt. A modal dialog is closed, and a
        // non-modal one leaves the key without effect.
        DialogWindow dialog = getActiveDialog();
        if (dialog == null) {
            showExitDialog(true);
        } else if (dialog.isModal()) {
            dialog.close(getGame(), true);
        }
    }

    /**
     * Spawns a particle effect at the centre of cell (x, y), delayed 0.05 s per delay step: 100 px
     * cells, x 2 and delay 4 give left + 250 and 0.2 s.
     */
    @Override
    public void onCellEvent(int type, int x, int y, int delay) {
        if (particles != null) {
            GameHost current = game;
            if (current != null) {
                float cell = getCellSize(current);
                ParticleManager layer = particles;
                float px = getBoardLeft(game) + x * cell;
                float half = 0.5F * cell;
                layer.spawn(px + half, getBoardTop(game) + y * cell + half, type, delay * 0.05F);
            }
        }
    }

    @Override
    public void runStep(int step) {
        // Loading runs in numbered steps. Step 0 resets panels and tutorial, enters state 0 and
        // builds the effect layer with its 9 by 9 animated grid, which loadLevel attaches. Steps 1
        // to 9 load atlases, patches and region ranges. Step 10 needs atlas 2 for the particles,
        // restarts the board (kept when restored), creates the frame animations, builds the HUD
        // and marks the screen ready; it also clears restored, which loadLevel read in step 0.
        super.runStep(step);
        switch (step) {
            case 0: {
                loadFont(1);
                pendingMessage = -1;
                messagePanel = null;
                hintPanel = null;
                hintFinder = null;
                setStateAndRefresh(0);
                loadFont(2);
                (effectLayer = new SpriteGroup()).setLeading(new ScorePopupGroup(getFont(0), 1.6F));
                effectLayer.setTrailing(new ScorePopupGroup(getFont(1), 1.4F));
                effectLayer.setAnimatedGrid(new AnimatedGrid(game, 9, 9));
                loadLevel(effectLayer.getAnimatedGrid());
                break;
            }
            case 1: {
                loadAtlas(0);
                break;
            }
            case 2: {
                loadAtlas(1);
                break;
            }
            case 4: {
                loadAtlas(2);
                break;
            }
            case 6: {
                loadAtlas(3);
                break;
            }
            case 7: {
                loadPatches(0, 13);
                break;
            }
            case 9: {
                loadRegions(0, 59, 0);
                loadRegions(59, 65, 1);
                loadRegions(65, 100, 3);
                loadPatch(6);
                break;
            }
            case 10: {
                particles = new ParticleManager(game.getAssets().getAtlas(2));
                restartBoard(isRestored(), true);
                moveAnim = new AnimatedFrames(getAssets(), 0.1F, 4, 31);
                lineAnim = new AnimatedFrames(getAssets(), 0.1F, 2, 7);
                overlayAnim = new AnimatedFrames(getAssets(), 0.2F, 4, 36);
                buildHud();
                setReady(true);
                setRestored(false);
                break;
            }
        }
    }

    /**
     * Per frame. Nothing at all runs while the shared frozen flag is set. Input and state run
     * first; then, except in state 0, the board, the HUD bar, effect layer 1, the cursor's tile
     * preview, the tutorial and banner panels, and the backdrop are drawn.
     */
    @Override
    public void updateFrame(float delta) {
        if (frozen) {
            return;
        }
        updateInput(delta);
        GameHost current = game;
        if (current != null) {
            SpriteBatch batch = current.getBatch();
            ResourceLoader assets = game.getAssets();
            if (state == 0) {
                return;
            }
            drawBoard(batch, board, delta, null);
            BaseWidget bar = topBar;
            if (bar != null) {
                bar.draw(game.getCamera(), batch, delta, null);
            }
            SpriteGroup layer = effectLayer;
            if (layer != null) {
                layer.draw(assets, batch, getBoardLeft(game), getBoardTop(game), delta, 1);
            }
            float cell = getCellSize(game);
            int variant = Cursor.toStateCode(getCursorCount());
            int kind = Cursor.toKindCode(getCursorCount());
            if (variant != 0 || kind != 0) {
                // In cursor edit mode, the tile kind or state that taps will write is previewed at
                // the fixed point (10, 790).
                BaseScreen.drawRegionScaled(batch, getTileRegion(assets, kind, variant, true), 10.0F, 790.0F, cell, null);
            }
            batch.setColor(Color.WHITE);
            drawHintBase(batch);
            BaseWidget hint = hintPanel;
            if (hint != null) {
                hint.draw(game.getCamera(), batch, delta, null);
            }
            BaseWidget message = messagePanel;
            if (message != null) {
                message.draw(game.getCamera(), batch, delta, null);
            }
            super.drawBackdrop(batch, delta);
        }
    }

    public void setRestored(boolean restored) {
        this.restored = restored;
        GameUtils.logDebug("setRestored=" + restored);
    }

    @Override
    public void pause() {
        super.pause();
    }

    public void setStandalone(boolean standalone) {
        this.standalone = standalone;
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
    }

    /**
     * On resume, an ad with id 2 is requested unless ads were removed.
     */
    @Override
    public void resume() {
        super.resume();
        GameUtils.logDebug("ADS TRY SHOW 1");
        if (game.getPlatform() != null && !App.getInstance().isAdsRemoved()) {
            game.getPlatform().showAd(2);
        }
    }

    public int getCursorCount() {
        return cursor.getCount();
    }

    /**
     * Board callback for combos: ComboMessages maps the combo to a message id for the trailing
     * popup group.
     */
    @Override
    public void showLabel(int combo, int x, int y, String text) {
        showFloatingText(ComboMessages.messageFor(combo), x, y, text);
    }

    /**
     * String 88 plus the booster 3 stock, rebuilt the same way as getCoinsLabel.
     */
    public CachedLabel getBooster3StockLabel() {
        CachedLabel label = booster3StockLabel;
        if (label == null || label != null && !label.hasFontCache()) {
            booster3StockLabel = CachedLabel.createEffectLabel(getAssets(), "", 0, Color.WHITE, 0.0F, 0.0F, 10, 1.2F, 1.2F, 0.0F, null);
        }
        CachedLabel current = booster3StockLabel;
        if (current != null) {
            current.setText(getString(88) + " " + App.getInstance().getBooster3Count());
        }
        return booster3StockLabel;
    }

    /**
     * Reads the fields in the order save wrote them. The saved state is only remembered here. It
     * takes effect when the init state finishes (see state 1 in updateInput).
     */
    @Override
    public void load(DataInputStream stream) throws IOException {
        onRestoreReady();
        // Skips the leading 0 that save writes.
        stream.readInt();
        pendingState = stream.readInt();
        GameUtils.logDebug("GS restoreState=" + pendingState);
        board.load(stream);
        hintTimer = stream.readDouble();
        initSettings(stream.readBoolean());
        int id = stream.readInt();
        int index = stream.readInt();
        LevelId level = new LevelId(id, index);
        // An invalid stored level id becomes no current level, and levelName is then taken from
        // the manager.
        LevelId current = !level.isValid() ? null : level;
        game.getLevelManager().setCurrentLevel(current);
        levelName = game.getLevelManager().getLevelPath();
        GameUtils.logDebug("StateGame.restore levelName=" + levelName);
        savedStage = stream.readInt();
        setRestored(true);
        // A board restored with no moves left will not report a loss.
        lossReportSuppressed = board.getEffects().getMoves() <= 0;
        setStandalone(stream.readBoolean());
    }

    public CachedLabel getBooster0StockLabel() {
        CachedLabel label = booster0StockLabel;
        if (label == null || label != null && !label.hasFontCache()) {
            booster0StockLabel = CachedLabel.createEffectLabel(getAssets(), "", 0, Color.WHITE, 0.0F, 0.0F, 10, 1.2F, 1.2F, 0.0F, null);
        }
        CachedLabel current = booster0StockLabel;
        if (current != null) {
            current.setText(getString(87) + " " + App.getInstance().getBooster0Count());
        }
        return booster0StockLabel;
    }

    public CachedLabel getBooster1StockLabel() {
        CachedLabel label = booster1StockLabel;
        if (label == null || label != null && !label.hasFontCache()) {
            booster1StockLabel = CachedLabel.createEffectLabel(getAssets(), "", 0, Color.WHITE, 0.0F, 0.0F, 10, 1.2F, 1.2F, 0.0F, null);
        }
        CachedLabel current = booster1StockLabel;
        if (current != null) {
            current.setText(getString(89) + " " + App.getInstance().getBooster1Count());
        }
        return booster1StockLabel;
    }

    /**
     * Reports an event code to the game service when one is present. Standalone play sends a fixed
     * id with no record; campaign play sends levelName and the stored record, and nothing when
     * there is no current level.
     */
    protected void reportGameState(int event) {
        if (game.getPlatform().getGameServices() != null) {
            if (isStandalone()) {
                game.getPlatform().getGameServices().onLevelProgress("a001", event, null);
            } else {
                LevelId level = game.getLevelManager().getCurrentLevel();
                if (level != null) {
                    LevelProgressData record = LevelProgressStore.getInstance().getLevelData(LevelManager.levelCode(level));
                    game.getPlatform().getGameServices().onLevelProgress(levelName, event, record);
                }
            }
        }
    }

    /**
     * Debug text in the form "GameState state=N".
     */
    public String describeState() {
        return new StringBuffer("GameState ").append("state=").append(state).toString();
    }

    public AnimatedFrames getLineAnim() {
        return lineAnim;
    }
}
