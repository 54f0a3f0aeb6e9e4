package app.graphics;

import assets.Assets;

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
import core.DebugConfig;
import core.Game;
import core.GameConfig;
import core.GameEvent;
import app.engine.GameUtils;

import app.prefs.App;
import data.GameData;
import data.LevelRecord;
import data.Settings;

import effects.CellEffect;
import effects.EffectGrid;
import app.engine.EffectLayer;
import effects.EffectStats;
import effects.FloatingText;

import game.board.Board;
import game.board.BoardAnimations;
import game.board.BoardListener;
import app.board.Cell;
import game.board.ComboMessages;
import game.board.Cursor;
import game.board.Grid;
import game.board.Level;
import game.board.LevelKeys;
import game.board.LevelProgress;
import game.board.LevelRef;
import game.board.Match;
import game.board.MatchList;
import game.board.Move;
import game.board.Mover;
import game.board.Score;
import game.board.SpriteAnimation;
import game.board.Tile;
import game.board.TouchMove;
import game.board.Tutorial;
import game.board.TutorialData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import particles.ParticleLayer;

import timing.StepTimer;

import ui.Anchor;
import ui.Backgrounds;
import ui.CounterLabel;
import ui.Dialogs;
import app.dialog.ProgressBar;
import ui.StarsWidget;
import ui.ToggleButton;
import ui.UiDialog;
import ui.UiGroup;
import ui.UiImage;
import ui.UiLabel;
import ui.UiWidget;

import ui.drawable.IconDrawable;
import ui.drawable.PanelDrawable;
import ui.drawable.PanelStyle;
import ui.drawable.PatchDrawable;
import ui.drawable.RegionDrawable;

public class GameState extends BaseScreen implements BoardListener {
    /**
     * Static, so it is shared by every GameState and checked first in renderFrame.
     */
    static boolean frozen;
    private ProgressBar progressBar;
    private UiLabel boosterLabel0;
    private UiLabel boosterLabel1;
    private UiLabel boosterLabel3;
    private UiLabel livesLabel;
    private UiLabel keysLabel;
    private UiLabel starsLabel;
    private UiLabel bonusLabel;
    private EffectLayer effectLayer;
    private SpriteAnimation moveAnim;
    private SpriteAnimation lineAnim;
    private SpriteAnimation overlayAnim;
    private ParticleLayer particles;
    /**
     * State read by restore and applied when init finishes; -1 for a fresh level.
     */
    private int pendingState;
    /**
     * When true, the loss report is held back. Restore sets it when no moves are left, and a real
     * swap clears it.
     */
    private boolean reportPending;
    private boolean restored;
    private int pendingMessage;
    private Array candidates;
    private boolean hintRequested;
    private UiImage pulseIcon;
    private UiImage rewardIcon;
    private boolean settle;
    private StringBuffer textBuffer;
    int candidateIndex;
    private int state;
    /**
     * Seconds until the next hint; saved and restored with the screen.
     */
    private double moveTimer2;
    private boolean debugMode;
    private String levelName;
    private int savedStage;
    private boolean standalone;
    private UiGroup topBar;
    private UiLabel counterLabel;
    private UiLabel scoreLabel;
    private CounterLabel[] targetCounters;
    private CounterLabel[] specialCounters;
    private UiWidget.ActionListener actionListener = new UiWidget.ActionListener() {
        @Override
        public void onAction(UiWidget widget) {
            GameState.this.closeDialog(widget);
        }
    };
    private Tutorial hintFinder = null;
    private UiGroup hintPanel = null;
    private UiGroup messagePanel = null;
    private Color tintColor = Color.valueOf("ffffffff");
    private int retriesLeft = 3;
    /**
     * One timer shared by every timed state; each state entry restarts it.
     */
    private StepTimer stepTimer = new StepTimer();
    private TouchMove boardState;
    private Cursor cursor;
    private Board board;
    private int[] counts;

    public GameState(Game game, String name) {
        super(game, name);
        touchPoint = new Vector3();
        boardState = TouchMove.create();
        cursor = new Cursor();
        board = new Board();
        // One count per special type, filled by refreshHud through countSpecials.
        counts = new int[Level.SPECIAL_TYPES.length];
        initSettings(false);
    }

    private static float getHeaderHeight() {
        return 310.0F;
    }

    /**
     * Per-frame driver of the board state machine. The stage gets the touch first, then the top
     * bar, and only then the board. State 9 suspends board input. Branches that fall through end
     * in state 2: state 3 on release, state 5 after its timer, and state 12 once no moves remain.
     */
    private void updateInput(double delta) {
        EffectLayer layer = effectLayer;
        if (layer != null) {
            layer.update();
        }
        UiWidget reward = rewardIcon;
        if (reward != null && !reward.isHidden()) {
            rewardIcon.update(delta);
            rewardIcon.setSpinSpeed(100.0F);
        }
        boolean released = !Gdx.input.isTouched(0);
        boolean justTouched = Gdx.input.justTouched();
        Vector3 point = touchPoint;
        // When the stage consumes the touch, the board sees nothing this frame.
        if (forwardTouch((int) point.x, (int) point.y, justTouched, !released)) {
            refreshHud(false);
        } else {
            UiGroup bar = topBar;
            if (bar != null) {
                Vector3 barPoint = touchPoint;
                // The top bar handles the touch but does not stop the board from handling it too.
                bar.handleTouch(barPoint.x, barPoint.y, Gdx.input.justTouched(), Gdx.input.isTouched(0));
                topBar.update();
                refreshHud(false);
            }
            if (!isDebugMode2()) {
                int current = state;
                // State 8 waits until no dialog is open before reshuffling.
                if (current == 8) {
                    if (getActiveDialog() == null) {
                        tryMove(false);
                        GameUtils.logDebug("STATE_NO_MORE_MOVES " + state);
                    }
                } else {
                    int waitState = 2;
                    if (current != 12) {
                        if (current == 0) {
                            // State 0 runs once: it opens the info panel and starts the init drop
                            // in state 1.
                            showPauseMenu();
                            setStateAndRefresh(1);
                            return;
                        }
                        if (current == 1) {
                            stepTimer.update(delta);
                            if (stepTimer.isDone()) {
                                loadBoardState();
                                int restoredState = pendingState;
                                // Resumes the state remembered by restore. Values 0, 1 and 8, and
                                // the -1 set for a freshly loaded level, fall back to state 2. A
                                // resume therefore never replays the init drop or reopens the
                                // no-moves dialog.
                                setState(restoredState > 1 && restoredState != 8 ? restoredState : waitState, false, true);
                                board.startTurn();
                            }
                            return;
                        }
                        if (current == 2) {
                            if (justTouched) {
                                Vector3 touch = touchPoint;
                                // Only a tap that lands on a real cell moves on to state 3,
                                // because handleBoardTouch can return true without one.
                                if (handleBoardTouch((int) touch.x, (int) touch.y, boardState, false, false)) {
                                    Cell first = boardState.first;
                                    if (first.x >= 0 && first.y >= 0) {
                                        setStateAndRefresh(3);
                                    }
                                }
                            }
                            // Hints only advance while the screen is untouched.
                            if (!justTouched && released) {
                                handleBoardTouch2(delta);
                            }
                            return;
                        }
                        if (current == 13) {
                            // State 13 spends the level-end bonus at the next bonus cell. The move
                            // is set to that single cell, with the second cell at -1, and its
                            // matches go on to state 6.
                            Cell cell = cursor.nextBonusCell();
                            board.findBonusCell(cell);
                            int x = cell.x;
                            int y = cell.y;
                            Move move = boardState;
                            Cell first = move.first;
                            first.x = x;
                            first.y = y;
                            Cell second = move.second;
                            second.x = -1;
                            second.y = -1;
                            Board target = board;
                            target.processMatches(target.getMatchesAt(x, y), boardState, true, true, true, 0, true, false);
                            setStateAndRefresh(6);
                            return;
                        }
                        if (current == 10 || current == 11) {
                            if (!isDebugMode() && justTouched) {
                                Vector3 touch = touchPoint;
                                if (handleBoardTouch((int) touch.x, (int) touch.y, boardState, false, true)) {
                                    Cell first = boardState.first;
                                    int x = first.x;
                                    int y = first.y;
                                    // State 11 spends booster 3 through blast; state 10 spends
                                    // booster 1 through processMatches and refuses locked tiles.
                                    // The booster is used only after the cell check passes, and an
                                    // invalid tap leaves the state unchanged.
                                    if (state == 11) {
                                        if (!board.canBlast(x, y)) {
                                            return;
                                        }
                                        playSound(22);
                                        App.get().useBooster3();
                                        notifyMoveDone(false, true);
                                        finishTransition();
                                        // Removes the booster banner.
                                        showBanner(-1);
                                        board.blast(x, y);
                                    } else {
                                        if (!board.canHammer(x, y) || board.getTile(x, y).isLocked()) {
                                            return;
                                        }
                                        playSound(13);
                                        App.get().useBooster1();
                                        notifyMoveDone(true, false);
                                        board.getProgress().countHammer();
                                        finishTransition();
                                        showBanner(-1);
                                        Board target = board;
                                        target.processMatches(target.getMatchesAt(x, y), boardState, true, true, false, 0, true, true);
                                    }
                                    setStateAndRefresh(6);
                                    return;
                                }
                            }
                            return;
                        }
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
                            MatchList matches;
                            TouchMove move;
                            boolean fromSwap;
                            if (current == 4) {
                                // A real swap clears the flag that restore sets, so a later loss
                                // is reported normally.
                                reportPending = false;
                                stepTimer.update(delta);
                                if (!stepTimer.isDone()) {
                                    return;
                                }
                                // The board swap happens only when the swap animation time is up.
                                // The matches were already found in applySwap.
                                board.swap(boardState);
                                target = board;
                                matches = boardState.getMatches();
                                move = boardState;
                                fromSwap = true;
                                target.processMatches(matches, move, fromSwap, true, false, 0, false, false);
                                setStateAndRefresh(6);
                                return;
                            }
                            if (current != 5) {
                                if (current == 6) {
                                    stepTimer.update(delta);
                                    if (stepTimer.isDone()) {
                                        // settle is true only after the state-13 bonus step;
                                        // entering state 2 sets it back to false.
                                        board.refill(settle);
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
                                    if (current != 14) {
                                        return;
                                    }
                                    stepTimer.update(delta);
                                    if (!stepTimer.isDone()) {
                                        return;
                                    }
                                    setStateAndRefresh(2);
                                    board.endTurn();
                                    return;
                                }
                                stepTimer.update(delta);
                                if (!stepTimer.isDone()) {
                                    return;
                                }
                                playSound(3);
                                board.startTurn();
                                // Cascade check after a refill. New matches loop back through
                                // state 6; without them, active movers get state 14 before the
                                // turn ends.
                                MatchList found = board.findMatches();
                                if (found == null || found.size <= 0) {
                                    if (board.hasMovers()) {
                                        setStateAndRefresh(14);
                                        refreshHud(true);
                                        return;
                                    }
                                    setStateAndRefresh(2);
                                    board.endTurn();
                                    return;
                                }
                                boardState.setMatches(found);
                                target = board;
                                matches = boardState.getMatches();
                                move = boardState;
                                fromSwap = false;
                                target.processMatches(matches, move, fromSwap, true, false, 0, false, false);
                                setStateAndRefresh(6);
                                return;
                            }
                            stepTimer.update(delta);
                            if (!stepTimer.isDone()) {
                                return;
                            }
                        }
                    } else {
                        stepTimer.update(delta);
                        if (!stepTimer.isDone()) {
                            return;
                        }
                        if (board.getProgress().getMovesLeft() > 0) {
                            int movesLeft = board.getProgress().getMovesLeft();
                            Color color = Colors.GREEN;
                            // The colour follows the count before this move is spent: remainder 0
                            // is green, 1 light blue, 2 red. E.g. 7 moves left shows light blue,
                            // then 6 shows green.
                            int remainder = movesLeft % 3;
                            if (remainder == 1) {
                                color = Colors.LIGHT_BLUE;
                            } else if (remainder == 2) {
                                color = Color.RED;
                            }
                            board.getProgress().useMove();
                            board.getProgress().getScore().addBonus();
                            EffectLayer effects = effectLayer;
                            if (effects != null && effects.getScoreText() != null) {
                                effectLayer.getScoreText().show(game.getTweens(), "+100", getHeaderHeight() / 2.0F, 130.0F, color);
                            }
                            // skipSame is false on purpose. setStateAndRefresh(12) would be
                            // ignored because the state is already 12, so the 0.2 s timer and the
                            // sound for the next move would never restart. Each pass turns one
                            // remaining move into a bonus; e.g. 3 moves left gives three 0.2 s
                            // steps before falling through to state 2.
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
     * Builds the goal panel: an 80-pixel icon and counter for each special type in the mask, then
     * for each target with a nonzero requirement. Items run along x in portrait and along y in
     * landscape. The short side is 2 x padding + 80 + gapY + 48 in portrait or + 78 in landscape;
     * padding 15 gives 160 or 204. specialLabels and targetLabels must be at least as long as the
     * type and target arrays.
     */
    public static UiGroup buildScoreBoard(Assets assets, Board board, float padding, float minLength,
            CounterLabel[] specialLabels, CounterLabel[] targetLabels, boolean landscape) {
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
        UiGroup group = new UiGroup();
        LevelProgress progress = board.getProgress();
        float y;
        float x;
        if (progress != null) {
            if (progress.hasSpecialGoals()) {
                int mask = board.getSpecialMask();
                board.getLevel().prepare();
                int merged;
                // With mask bit 0x2000 set, type 8 gets an icon even when its own bit is clear.
                if ((mask & 0x2000) != 0) {
                    merged = 1;
                } else {
                    merged = 0;
                }
                y = padding;
                x = y;
                int i = 0;
                while (true) {
                    int[] types = Level.SPECIAL_TYPES;
                    if (i >= types.length) {
                        break;
                    }
                    int type = types[i];
                    int icon;
                    if (merged != 0 && type == 8) {
                        icon = DialogFactory.getSpecialIcon(8);
                    } else if ((mask & type) != 0) {
                        icon = DialogFactory.getSpecialIcon(type);
                    } else {
                        icon = -1;
                    }
                    if (icon >= 0) {
                        UiWidget image = UiImage.create(assets.getRegion(icon), x + 80.0F, y, 12, 0.0F);
                        image.setSize(80.0F, 80.0F);
                        group.addChild(image);
                        (specialLabels[i] = new CounterLabel(assets, "100", 88, 48.0F))
                                .setPosition(landscape ? x + gapX + 80.0F : x, landscape ? y : y + gapY + 80.0F);
                        group.addChild(specialLabels[i]);
                        // Each special item advances by gap + 80, which is 88 in portrait and 96
                        // in landscape.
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
            if (progress.hasTargetGoals()) {
                int[] required = progress.getTargets().getRequired();
                int[] collected = progress.getTargets().getCollected();
                StringBuffer buffer = new StringBuffer();
                int[] icons = new int[2];
                for (int i = 0; i < required.length; i++) {
                    if (required[i] > 0) {
                        DialogFactory.getTargetIcons(i, icons);
                        int mainIcon = icons[0];
                        int extraIcon = icons[1];
                        int span;
                        // A two-icon target joined by a plus sign takes 160 pixels along the row
                        // instead of 80.
                        if (extraIcon > 0) {
                            span = 2;
                        } else {
                            span = 1;
                        }
                        if (mainIcon >= 0) {
                            if (extraIcon >= 0) {
                                UiWidget image = UiImage.create(assets.getRegion(extraIcon), x + (landscape ? 0.0F : 80.0F),
                                        y + 40.0F + (landscape ? 80.0F : 0.0F), 17, 0.0F);
                                image.setSize(80.0F, 80.0F);
                                group.addChild(image);
                            }
                            UiWidget image = UiImage.create(assets.getRegion(mainIcon), x, y + 40.0F, 17, 0.0F);
                            image.setSize(80.0F, 80.0F);
                            group.addChild(image);
                            if (extraIcon >= 0) {
                                UiImage plus = UiImage.create(assets.getRegion(29), (landscape ? 40.0F : 80.0F) + x,
                                        (landscape ? 80.0F : 40.0F) + y, 18, 0.0F);
                                plus.setSize(160.0F, 80.0F);
                                if (landscape) {
                                    plus.rotateBy(90.0F);
                                }
                                group.addChild(plus);
                            }
                        }
                        buffer.setLength(0);
                        int need = required[i];
                        // Shows what is still needed and never goes negative: need 10 with 12
                        // collected shows 0.
                        buffer.append(need - Math.min(collected[i], need));
                        CounterLabel label = targetLabels[i] = new CounterLabel(assets, "100", 88, 48.0F);
                        float labelX;
                        if (landscape) {
                            labelX = x + gapX + 80.0F - 24.0F;
                        } else {
                            // Portrait centres the label under the icon span; span 2 at x 15 gives
                            // 80 + 15 - 40 = 55.
                            labelX = span * 80.0F / 2.0F + x - 40.0F;
                        }
                        label.setPosition(labelX, landscape ? y + 16.0F : y + gapY + 80.0F);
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
        float width = x + padding;
        group.setAlign(9);
        group.setPosition(0.0F, 0.0F);
        float max = Math.max(!landscape ? width : y, minLength);
        float thickness = 2.0F * padding + 80.0F + gapY + (landscape ? 78.0F : 48.0F);
        group.setSize(landscape ? thickness : max, !landscape ? thickness : max);
        group.pack();
        group.setBackground(Backgrounds.panel(new PatchDrawable(assets.getPatch(1)), null));
        return group;
    }

    private void handleBoardTouch2(double delta) {
        Tutorial tutorial = hintFinder;
        // While a tutorial step restricts moves, hints do not cycle, so they cannot point away
        // from the allowed move.
        if (tutorial != null && !tutorial.isFree()) {
            return;
        }
        // A tap on the moves counter sets hintRequested. Zeroing the timer makes the check below
        // fire on this same frame, so the hint shows at once.
        if (hintRequested) {
            hintRequested = false;
            moveTimer2 = 0.0;
            UiWidget icon = pulseIcon;
            if (icon != null && !icon.isHidden()) {
                // While the pulse icon shows, the hint cycle restarts at the first candidate.
                // Settings is told a hint was used only when the reward icon is visible too.
                candidateIndex = 0;
                UiWidget reward = rewardIcon;
                if (reward != null && !reward.isHidden()) {
                    Settings.get().onHintUsed();
                }
            }
            setHighlightVisible(false);
        }
        if ((moveTimer2 -= delta) < 0.0) {
            moveTimer2 = 0.0;
            Array list = candidates;
            int size;
            if (list != null) {
                size = list.size;
            } else {
                size = 0;
            }
            // The next delay depends on how many moves were found: fewer than 4 gives 4 s, 4 to 6
            // gives 8 s, and 7 or more gives 16 s.
            setMoveDelay(size < 4 ? 4.0 : size < 7 ? 8.0 : 16.0);
            if (candidates == null) {
                candidates = board.findPossibleMoves();
            }
            Array moves = candidates;
            if (moves != null) {
                int count = moves.size;
                Move move;
                if (count > 0) {
                    if (candidateIndex >= count) {
                        candidateIndex = 0;
                    }
                    // Shows one candidate per timer expiry and wraps with modulo; with 3 moves the
                    // order is 0, 1, 2, 0.
                    move = (Move) moves.get(candidateIndex);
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

    private void refreshHud(boolean countSpecials) {
        if (textBuffer == null) {
            textBuffer = new StringBuffer();
        }
        Score score = board.getProgress().getScore();
        if (countSpecials) {
            board.countSpecials(this.counts);
        }
        int value = score.getValue();
        if (counterLabel != null) {
            if (isStandalone()) {
                counterLabel.setText("-");
            } else {
                int movesLeft = board.getProgress().getMovesLeft();
                counterLabel.setText(Integer.toString(movesLeft));
                // The moves counter turns red at 5 moves or fewer.
                int low = movesLeft <= 5 ? 1 : 0;
                counterLabel.setTextColor(low != 0 ? Colors.RED : Colors.WHITE);
            }
        }
        UiLabel label0 = boosterLabel0;
        if (label0 != null) {
            label0.setText(App.get().getBooster0Text());
        }
        UiLabel label1 = boosterLabel1;
        if (label1 != null) {
            label1.setText(App.get().getBooster1Text());
        }
        UiLabel label3 = boosterLabel3;
        if (label3 != null) {
            label3.setText(App.get().getBooster3Text());
        }
        ProgressBar bar = progressBar;
        if (bar != null) {
            bar.setProgress(value, board.getProgress().getStarScores());
        }
        if (scoreLabel != null) {
            // The label pulses only when the score changed since the last refresh; the shown value
            // is then synced.
            int changed = score.getShownValue() != score.getValue() ? 1 : 0;
            int total = getLevelScoreOffset() + score.getValue();
            textBuffer.setLength(0);
            textBuffer.append(total);
            // Pads to 7 digits: level index 4 with 230 points gives 50230, shown as 0050230.
            // Longer numbers are left as they are.
            while (textBuffer.length() < 7) {
                textBuffer.insert(0, 0);
            }
            scoreLabel.setText(textBuffer.toString());
            score.setShownValue(score.getValue());
            if (changed != 0) {
                BoardAnimations.pulse(game.getTweens(), scoreLabel, 1.3F, 1.3F, 0.2F);
            }
        }
        if (targetCounters != null) {
            int[] required = board.getProgress().getTargets().getRequired();
            int[] collected = board.getProgress().getTargets().getCollected();
            textBuffer.setLength(0);
            for (int i = 0; i < required.length; i++) {
                if (required[i] > 0 && targetCounters[i] != null) {
                    textBuffer.setLength(0);
                    int got = collected[i];
                    int need = required[i];
                    boolean done = got >= need;
                    textBuffer.append(need - Math.min(got, need));
                    targetCounters[i].setValue(textBuffer.toString(), done);
                }
            }
        }
        if (specialCounters != null && this.counts != null) {
            int i = 0;
            while (true) {
                int[] values = this.counts;
                if (i >= values.length) {
                    return;
                }
                CounterLabel label = specialCounters[i];
                if (label != null) {
                    // A special counter is drawn as done once its count reaches 0.
                    label.setValue(Integer.toString(values[i]), this.counts[i] == 0);
                }
                i++;
            }
        }
    }

    /**
     * Always returns the map screen, whatever the level.
     */
    public static String getMenuKey(LevelRef level) {
        return "map";
    }

    /**
     * Moves are added only when useBooster0 reports success.
     */
    private void checkFreeMoves() {
        if (App.get().useBooster0()) {
            playSound(14);
            board.getProgress().addMoves();
            refreshHud(false);
        }
    }

    public static float getIconSize() {
        return 144.0F;
    }

    /**
     * Outside standalone play with no lives left, this goes straight to the menu. Otherwise it
     * asks for confirmation, with an extra leading line when opened by Back.
     */
    private void showMovesDialog(boolean fromBack) {
        if (!isStandalone() && board.getProgress().getLives() <= 0) {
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
            showDialog(buildExitDialog(board.getProgress(), buffer.toString(), false), true);
        }
    }

    /**
     * Horizontal offset on a circle of this radius: 0 at angle 0 and radius at 90 degrees.
     */
    private double offsetXByAngle(double radius, double angle) {
        return radius - Math.cos(angle) * radius;
    }

    private void showRetryDialog() {
        showDialog(buildExitDialog(board.getProgress(), getString(47), true), true);
    }

    /**
     * Vertical offset: radius at angle 0 and 2 x radius at 90 degrees.
     */
    private double offsetYByAngle(double radius, double angle) {
        return radius + Math.sin(angle) * radius;
    }

    private static float getFooterHeight() {
        return 155.0F;
    }

    /**
     * Built from getWidth and passed as an x coordinate. With footer 155 and icon 144 it equals
     * width - 157.5, and getBottomBarX gives 13.5.
     */
    private float getBottomBarY() {
        return getWidth() - getFooterHeight() + (getFooterHeight() - getIconSize()) / 2.0F - 8.0F;
    }

    private float getBottomBarX() {
        return (getFooterHeight() - getIconSize()) / 2.0F + 8.0F;
    }

    /**
     * Applies the current tutorial step to the board. An inactive tutorial is dropped; otherwise
     * its message is shown.
     */
    private void clearTransitionTimer() {
        Tutorial tutorial = hintFinder;
        if (tutorial != null) {
            tutorial.apply(board);
            if (!hintFinder.isActive()) {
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
     * returns true, and so does a tap on a non-selectable cell. Callers therefore check first.x
     * and first.y.
     */
    private boolean handleBoardTouch(int touchX, int touchY, TouchMove move, boolean dragging, boolean boosterMode) {
        int cell = (int) getCellSize(getGame());
        int boardWidth = board.getColumns() * cell;
        int boardHeight = board.getRows() * cell;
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
            // Only touches strictly inside the board reach here, so column and row stay inside the
            // grid. E.g. centre 540 with 9 columns of 116 (half 522) maps touch x 100 to (100 -
            // 18) / 116 = column 0.
            column = (touchX - (centerX - halfWidth)) / cell;
            row = (touchY - (centerY - halfHeight)) / cell;
            if (!board.isPlayable(column, row)) {
                return false;
            }
        } else {
            if (dragging) {
                int dx = touchX - move.getTouchX();
                int dy = touchY - move.getTouchY();
                // A drag counts once it passes a third of a cell on either axis (38 px for a 116
                // cell), and the longer axis wins. Positive x gives direction 2, negative x gives
                // 1, positive y gives 4 and negative y gives 3. A shorter drag sets 0.
                if (Math.max(Math.abs(dx), Math.abs(dy)) > cell / 3) {
                    if (Math.abs(dx) > Math.abs(dy)) {
                        if (dx > 0) {
                            move.setDirection(2);
                        } else {
                            move.setDirection(1);
                        }
                    } else if (dy > 0) {
                        move.setDirection(4);
                    } else {
                        move.setDirection(3);
                    }
                } else {
                    move.setDirection(0);
                }
                if (move.hasSecond()) {
                    Cell second = move.second;
                    int x = second.x;
                    int y = second.y;
                    Tutorial tutorial = hintFinder;
                    if (tutorial != null && !tutorial.isFree()) {
                        Tutorial current = hintFinder;
                        Cell first = move.first;
                        // When the tutorial forbids this pair or the target cell cannot be
                        // selected, the direction drops back to 0. True is still returned, and
                        // applySwap re-checks hasSecond.
                        if (!current.allowsMove(first.x, first.y, x, y)) {
                            move.setDirection(0);
                        }
                    }
                    if (!board.isSelectable(x, y, true)) {
                        move.setDirection(0);
                    }
                    return handled;
                }
                return false;
            }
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
            Tutorial tutorial = hintFinder;
            if (tutorial != null && (tutorial == null || !tutorial.isFree() && !hintFinder.allowsMove(column, row, -1, -1))) {
                clearSelection();
                return handled;
            }
            if (!board.isSelectable(column, row, true)) {
                return handled;
            }
            int variant = Cursor.getVariant(getCursorCount());
            int kind = Cursor.getKind(getCursorCount());
            // Cursor edit mode changes the tapped tile's variant, or its kind when no variant is
            // set. It then returns false so nothing is selected.
            if (variant != 0 || kind != 0) {
                if (variant != 0) {
                    board.getTile(column, row).setVariant(variant);
                    return false;
                }
                if (kind != 0) {
                    board.getTile(column, row).setKind(kind);
                }
                return false;
            }
        }
        Cell first = move.first;
        first.x = column;
        first.y = row;
        move.setTouchX(touchX);
        move.setTouchY(touchY);
        return handled;
    }

    private boolean isDebugMode2() {
        return state == 9;
    }

    private void showFloatingText(int messageId, int x, int y, String text) {
        if (game != null) {
            EffectLayer layer = effectLayer;
            if (layer != null && layer.getMessageText() != null && messageId >= 0) {
                effectLayer.getMessageText().showAt(game.getTweens(), getString(messageId), x, y, Colors.WHITE, getCellSize(game));
            }
        }
    }

    /**
     * A restored screen keeps the board read by restore and skips loading. Either way, the board
     * is attached to the effect grid and to this screen.
     */
    private void loadLevel(EffectGrid grid) {
        if (isRestored()) {
            GameUtils.logDebug("Game State is restored");
        } else {
            levelName = game.getLevels().getCurrentName();
            setStandalone(false);
            String name;
            Level level;
            // Mode 2 is standalone play on a random level. Debug builds and custom level sets
            // parse the level by name, and the rest load it. A null level falls back to the
            // default level.
            if (GameData.get().getMode() == 2) {
                setStandalone(true);
                name = game.getLevels().getRandomName();
                levelName = name;
                level = Level.parse(name);
            } else if (!DebugConfig.isDebug() && !game.getLevels().isCustom()) {
                level = Level.load(levelName);
            } else {
                name = levelName;
                level = Level.parse(name);
            }
            if (level != null) {
                board.loadLevel(level);
            } else {
                board.loadDefaultLevel();
            }
            // A fresh level resumes in state 2 after init and reports losses normally.
            pendingState = -1;
            reportPending = false;
        }
        board.attach(grid, this);
    }

    private void highlightSwap(Move move) {
        if (move != null && move.first != null && move.second != null) {
            Board current = board;
            if (current != null) {
                Array matches;
                // The move is swapped only to read the matches it would make, then swapped back so
                // the board is left as it was. If the first swap fails, nothing is read and no
                // second swap happens.
                if (current.swap(move)) {
                    matches = board.getSwapMatches(move);
                    board.swap(move);
                } else {
                    matches = null;
                }
                if (matches != null && matches.size > 0) {
                    int i = 0;
                    Array match = (Match) matches.get(0);
                    if (match != null) {
                        TweenManager tweens = game.getTweens();
                        tweens.killAll();
                        for (; i < match.size; i++) {
                            int x = ((Cell) match.get(i)).x;
                            int y = ((Cell) match.get(i)).y;
                            // The board is back in its unswapped layout, so a match cell on either
                            // swap slot is mapped to the other slot. The tile flashed is the one
                            // that would land there.
                            Cell first = move.first;
                            int firstX = first.x;
                            if (x == firstX && y == first.y) {
                                Cell second = move.second;
                                x = second.x;
                                y = second.y;
                            } else {
                                Cell second = move.second;
                                if (x == second.x && y == second.y) {
                                    y = first.y;
                                    x = firstX;
                                }
                            }
                            Tile tile = board.getTile(x, y);
                            if (tile != null) {
                                BoardAnimations.flash(tweens, tile);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Closing this message ends the level as a loss.
     */
    private void showBoardError() {
        UiWidget.ActionListener listener = new UiWidget.ActionListener() {
            @Override
            public void onAction(UiWidget widget) {
                GameState.this.closeDialog(widget);
                GameState.this.showNextDialog(false, true, false);
            }
        };
        setState(2, false, false);
        showMessage(game, null, getString(36), listener);
        GameUtils.logDebug("canNotGenerateBoard");
    }

    /**
     * Opens the dialog for booster 0, 1 or 3; other values and the debug replay state do nothing.
     * Pressing 1 or 3 while state 10 or 11 is active cancels back to state 2. With stock, a
     * confirm dialog closes itself and the opening widget, then enters state 10 (booster 1) or 11
     * (booster 3), or adds moves for booster 0. Without stock, a buy dialog opens.
     */
    private void showPowerUpDialog(int booster, UiWidget dialog) {
        if (isDebugMode2()) {
            return;
        }
        int icon;
        UiWidget.ActionListener listener;
        UiDialog result;
        UiWidget.ActionListener buyListener;
        String text;
        String price;
        UiLabel coinsLabel;
        UiLabel countLabel;
        if (booster != 0) {
            if (booster == 1) {
                int current = state;
                if (current == 10 || current == 11) {
                    showBanner(-1);
                    setStateAndRefresh(2);
                    return;
                }
                if (App.get().getBooster1Count() > 0) {
                    icon = 53;
                    listener = new UiWidget.ActionListener() {
                        @Override
                        public void onAction(UiWidget widget) {
                            UiWidget owner = dialog;
                            if (owner != null) {
                                GameState.this.closeDialog(owner);
                            }
                            GameState.this.closeDialog(widget);
                            GameState.this.setStateAndRefresh(10);
                        }
                    };
                    result = Dialogs.confirm(this, icon, 24, listener, 4, -1, null, -1, true);
                } else {
                    icon = 52;
                    buyListener = new UiWidget.ActionListener() {
                        @Override
                        public void onAction(UiWidget widget) {
                            GameState.this.useBooster(1);
                        }
                    };
                    text = getString(92);
                    price = Integer.toString(App.getBooster1Price());
                    coinsLabel = getBonusLabel();
                    countLabel = getLivesLabelX();
                    result = DialogFactory.buyBoosterDialog(this, icon, buyListener, text, price, coinsLabel, countLabel);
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
                if (App.get().getBooster3Count() > 0) {
                    icon = 52;
                    listener = new UiWidget.ActionListener() {
                        @Override
                        public void onAction(UiWidget widget) {
                            UiWidget owner = dialog;
                            if (owner != null) {
                                GameState.this.closeDialog(owner);
                            }
                            GameState.this.closeDialog(widget);
                            GameState.this.setStateAndRefresh(11);
                        }
                    };
                    result = Dialogs.confirm(this, icon, 24, listener, 4, -1, null, -1, true);
                } else {
                    icon = 53;
                    buyListener = new UiWidget.ActionListener() {
                        @Override
                        public void onAction(UiWidget widget) {
                            GameState.this.useBooster(3);
                        }
                    };
                    text = getString(93);
                    price = Integer.toString(App.getBooster3Price());
                    coinsLabel = getBonusLabel();
                    countLabel = getStarsLabel();
                    result = DialogFactory.buyBoosterDialog(this, icon, buyListener, text, price, coinsLabel, countLabel);
                }
            }
        } else {
            int count = App.get().getBooster0Count();
            icon = 51;
            if (count <= 0) {
                buyListener = new UiWidget.ActionListener() {
                    @Override
                    public void onAction(UiWidget widget) {
                        GameState.this.useBooster(0);
                    }
                };
                text = getString(94);
                price = Integer.toString(App.getBooster0Price());
                coinsLabel = getBonusLabel();
                countLabel = getKeysLabelX();
                result = DialogFactory.buyBoosterDialog(this, icon, buyListener, text, price, coinsLabel, countLabel);
            } else {
                listener = new UiWidget.ActionListener() {
                    @Override
                    public void onAction(UiWidget widget) {
                        UiWidget owner = dialog;
                        if (owner != null) {
                            GameState.this.closeDialog(owner);
                        }
                        GameState.this.closeDialog(widget);
                        GameState.this.checkFreeMoves();
                    }
                };
                result = Dialogs.confirm(this, icon, 24, listener, 4, -1, null, -1, true);
            }
        }
        showDialog(result, true);
    }

    /**
     * Does nothing until the current tutorial step is complete. It then advances, and when no step
     * is left it drops the tutorial and its panel.
     */
    private void resetTransition() {
        Tutorial tutorial = hintFinder;
        if (tutorial != null) {
            if (!tutorial.isStepComplete()) {
                return;
            }
            if (hintFinder.advance()) {
                clearTransitionTimer();
                return;
            }
        }
        hintFinder = null;
        hintPanel = null;
    }

    /**
     * Ends a level. In debug mode with retries left, the board is regenerated and no dialog opens.
     * A level-play win saves the result and shows the result dialog, and a standalone win may pay
     * the daily reward. A loss marks the level failed, then shows the retry dialog or, with exit
     * set, goes to the menu.
     */
    private void showNextDialog(boolean won, boolean track, boolean exit) {
        setHighlightVisible(false);
        LevelRef level = game.getLevels().getCurrent();
        if (isDebugMode() && retriesLeft > 0) {
            refreshHud2(false, true);
        } else {
            UiDialog dialog;
            if (won) {
                int total = board.getProgress().getScore().getValue() + getLevelScoreOffset();
                if (!isStandalone()) {
                    LevelRecord record = GameData.get().getRecord(LevelKeys.keyOf(level));
                    // Completion is read before saveResult, so it reflects the record before this
                    // win. A win on a level not yet completed that reaches 3 stars pays 20 coins,
                    // added to both the balance and the lifetime total.
                    int completed = record != null && record.isCompleted() ? 1 : 0;
                    int stars = board.getProgress().getStars();
                    getGame().getLevels().saveResult(level, total, stars, true);
                    boolean firstPerfect;
                    if (stars >= 3 && completed == 0) {
                        firstPerfect = true;
                    } else {
                        firstPerfect = false;
                    }
                    if (firstPerfect) {
                        App.get().addCoins(20);
                        App.get().addTotalCoins(20);
                    }
                    reportLevelStats(level, App.get().getTotalCoins(), total);
                    StarsWidget starsWidget = new StarsWidget();
                    starsWidget.setParticles(particles);
                    starsWidget.setStars(6);
                    showDialog(DialogFactory.resultDialog(game, this, board, levelName, track, starsWidget, firstPerfect, false, false), true);
                    reportGameState(1);
                    playSound(8);
                    return;
                }
                boolean daily;
                // The daily reward of 15 coins is paid once: the flag is cleared and saved
                // straight away.
                if (GameData.get().isDailyPending()) {
                    App.get().addCoins(15);
                    App.get().addTotalCoins(15);
                    GameData.get().setDaily(false, true);
                    GameData.get().save();
                    playSound(20);
                    reportGameState(1);
                    daily = true;
                } else {
                    daily = false;
                }
                dialog = DialogFactory.resultDialog(game, this, board, levelName, track, null, false, true, daily);
            } else {
                playSound(9);
                getGame().getLevels().markFailed(level);
                // reportPending, set on restore with no moves left, keeps this loss from being
                // reported.
                if (!reportPending) {
                    reportGameState(2);
                }
                if (exit) {
                    goToMenu();
                    return;
                }
                dialog = buildLevelCompleteDialog(board.getProgress(), track);
            }
            showDialog(dialog, true);
        }
    }

    private void reportLevelStats(LevelRef level, int coins, int score) {
        if (level != null && game.getServices().getStats() != null) {
            game.getServices().getStats().levelCompleted(level.id, score, coins);
        }
    }

    private void openMapFrom(int source) {
        returnToMenu(source);
    }

    /**
     * Called while dragging in state 3. The board is saved before matches are looked up. A swap
     * with matches goes to state 4, one without goes to state 5 (out and back), and no second cell
     * returns to state 2.
     */
    private void applySwap() {
        int next;
        if (boardState.hasSecond()) {
            board.saveState();
            MatchList matches = board.findSwapMatches(boardState, true);
            if (matches != null && matches.size > 0) {
                boardState.setMatches(matches);
                next = 4;
            } else {
                next = 5;
            }
        } else {
            next = 2;
        }
        setStateAndRefresh(next);
    }

    private void goToMenu() {
        Game target;
        String key;
        if (isStandalone()) {
            target = game;
            key = "menu";
        } else {
            target = game;
            key = getMenuKey(target.getLevels().getCurrent());
        }
        target.setScreen(key);
    }

    /**
     * Starts the level's tutorial only when it has steps; this runs when the init drop finishes.
     */
    private void loadBoardState() {
        TutorialData data = board.getLevel().getTutorial();
        if (data != null && data.getStepCount() != 0) {
            hintFinder = new Tutorial(data);
            clearTransitionTimer();
        } else {
            hintFinder = null;
            hintPanel = null;
        }
    }

    public static void drawFitted(SpriteBatch batch, TextureRegion region, float width, float maxHeight) {
        // Blending is off, so the region's alpha is ignored. It is turned back on before
        // returning, because the batch is shared.
        batch.disableBlending();
        float regionWidth = region.getRegionWidth();
        float regionHeight = region.getRegionHeight();
        float height = width * regionHeight / regionWidth;
        float drawWidth;
        // Same as height >= maxHeight. In that case the region is scaled to the full width and
        // centred vertically. Otherwise it is scaled up to the full height and centred
        // horizontally, spilling over both sides. E.g. a 512x256 region with width 1080 and
        // maxHeight 1920 is drawn 3840 wide at x = -1380.
        if (height > maxHeight || !(height < maxHeight)) {
            drawWidth = width;
        } else {
            height = maxHeight;
            drawWidth = regionWidth * maxHeight / regionHeight;
        }
        batch.draw(region, (width - drawWidth) / 2.0F, (maxHeight - height) / 2.0F, drawWidth, height);
        batch.enableBlending();
    }

    private void finishTransition() {
        Tutorial tutorial = hintFinder;
        if (tutorial != null) {
            tutorial.setMoved(true);
        }
    }

    /**
     * Draw order: floor cells, border overlay, cell covers, back particles, tiles in two layer
     * passes, effect layer pass 0, spawn markers and top overlays, movers and tutorial shading.
     * Front particles come last, after the batch colour is restored. A non-null color tints
     * everything; a null color lets each tile use its own colour.
     */
    private void drawBoard(SpriteBatch batch, Grid grid, float delta, Color color) {
        Color tint = color;
        if (grid != null) {
            Color previous = batch.getColor();
            if (color != null) {
                batch.setColor(color);
            }
            float cell = getCellSize(game);
            float left = getBoardLeft(game);
            float top = getBoardTop(game);
            int columns = grid.getColumns();
            int rows = grid.getRows();
            int[][] flags = grid.getCellFlags();
            float floorX = left;
            for (int i = 0; i < columns; i++) {
                float floorY = top;
                for (int j = 0; j < rows; j++) {
                    if (grid.getLevel().hasCell(i, j)) {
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
                    // Later checks win: this group replaces a region picked above, and flag 0x800
                    // replaces both.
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
            ParticleLayer back = particles;
            if (back != null) {
                back.draw(batch, delta, false);
            }
            int[][] fallRows = grid.getFallRows();
            int layerIndex = 1;
            // Layer 1 is drawn first and layer 0 over it, so layer-0 tiles appear on top.
            while (layerIndex >= 0) {
                int i = 0;
                while (i < columns) {
                    int j = 0;
                    while (j < rows) {
                        Tile tile = grid.getTile(i, j);
                        if (tile != null) {
                            float tileX = i * cell;
                            float tileY = j * cell;
                            float clipY;
                            // A tile is not drawn while its drawn y is less than clipY. clipY is
                            // the row from fallRows when present; otherwise the nearest blocked
                            // row at or above this cell in the same column; otherwise the board
                            // top.
                            clip: {
                                int row;
                                if (fallRows == null) {
                                    row = j;
                                    while (true) {
                                        if (row < 0) {
                                            clipY = top;
                                            break clip;
                                        }
                                        if (grid.isBlocked(i, row)) {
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
                            // Init, swap, fake swap and refill draw the tile at its animated
                            // position but ignore its scale. The debug replay state draws every
                            // tile at its grid slot on layer 0.
                            if (current == 1 || current == 7 || current == 4 || current == 5) {
                                tileX = tile.getDrawX();
                                tileY = tile.getDrawY();
                                tileLayer = tile.getLayer();
                                scaleY = 1.0F;
                            } else if (!isDebugMode2()) {
                                tileX = tile.getDrawX();
                                tileY = tile.getDrawY();
                                tileLayer = tile.getLayer();
                                scaleX = tile.getScaleX();
                                scaleY = tile.getScaleY();
                            } else {
                                tileLayer = 0;
                                scaleY = 1.0F;
                            }
                            float drawX = tileX + left;
                            float drawY = tileY + top;
                            // A white tile is drawn untinted. tint is reset to color after each
                            // cell, so one tile's colour never carries over to the next.
                            if (color == null) {
                                if (tile.colorBits == Colors.WHITE_INT_BITS) {
                                    tint = null;
                                } else {
                                    tint = tile.getColor();
                                }
                            }
                            if (tileLayer == layerIndex) {
                                TextureAtlas.AtlasRegion region = getTileRegion(getAssets(), tile.getKind(), tile.getVariant(), true);
                                if (region != null && !(drawY < clipY)) {
                                    float size = cell - 0.0F;
                                    BaseScreen.drawRegion(batch, region, drawX + 0.0F, drawY + 0.0F, size, size, scaleX, scaleY, tint, 0.0F);
                                }
                                if ((flags[i][j] & 8) != 0) {
                                    CellEffect effect;
                                    // In state 14, the flag-8 overlay stays hidden while a move
                                    // effect is still running on the cell.
                                    if (state == 14) {
                                        effect = effectLayer.getGrid().getMoveEffect(i, j);
                                        if (effect != null && effect.isDone()) {
                                            effect = null;
                                        }
                                    } else {
                                        effect = null;
                                    }
                                    if (effect == null) {
                                        BaseScreen.drawCell(batch, getRegion(21), drawX, drawY, cell, tint);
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
            EffectLayer effects = effectLayer;
            if (effects != null) {
                effects.draw(getAssets(), batch, getBoardLeft(game), getBoardTop(game), delta, 0);
            }
            float spawnX = left;
            for (int i = 0; i < columns; i++) {
                float spawnY = top;
                for (int j = 0; j < rows; j++) {
                    if (grid.isSpawnCell(i, j) && grid.isBlocked(i, j)) {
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
            Mover[] movers = grid.getMovers();
            if (movers != null) {
                TextureAtlas.AtlasRegion idle = getRegion(30);
                // Moving movers use the animated frame only in state 14; otherwise they share the
                // idle region.
                TextureAtlas.AtlasRegion moving = state == 14 ? getRegion(moveAnim.getPlayer().frameAt(delta)) : idle;
                for (int i = 0; i < movers.length; i++) {
                    if (movers[i].isActive()) {
                        TextureAtlas.AtlasRegion region = movers[i].isMoving() ? moving : idle;
                        float baseX = left + movers[i].getCellX() * cell;
                        float moverX = movers[i].getOffsetX() + baseX;
                        float baseY = top + movers[i].getCellY() * cell;
                        BaseScreen.drawCell(batch, region, moverX, movers[i].getOffsetY() + baseY, cell, color);
                    }
                }
            }
            drawHints(batch, grid, delta);
            batch.setColor(previous);
            ParticleLayer front = particles;
            if (front != null) {
                front.draw(batch, delta, true);
            }
        }
    }

    /**
     * Lays out booster buttons 0, 3 and 1. Booster 0 is disabled in standalone play or when
     * boosters are locked. Booster 3 is disabled when there is no board or its blast is disabled.
     * Portrait example: slot 155 and button 144 give gap 5.5, step 160.5 and a label width of 144
     * - 2 x 20 = 104.
     */
    private UiGroup buildTopBar(boolean landscape, Assets assets, float slot, float buttonSize, float margin) {
        UiGroup group = new UiGroup();
        if (landscape) {
            slot += 20.0F;
        }
        float gap = (slot - buttonSize) / 2.0F;
        float labelWidth = buttonSize - margin * 2.0F;
        boolean locked = game.getLevels().isBoostersLocked();
        float start;
        if (landscape) {
            start = slot + gap + -30.0F + gap;
        } else {
            start = gap;
        }
        boosterLabel0 = DialogFactory.boosterButton(group, assets, 51, boosterListener(0, locked, isStandalone()), gap,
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
        boosterLabel3 = DialogFactory.boosterButton(group, assets, 53, boosterListener(3, locked, !available), gap, y, margin,
                labelWidth, !available);
        float x;
        if (landscape) {
            y += step + -30.0F;
            x = gap;
        } else {
            x = gap + step;
        }
        boosterLabel1 = DialogFactory.boosterButton(group, assets, 52, boosterListener(1, locked, false), x, y, margin,
                labelWidth, locked);
        float advance = buttonSize + gap;
        if (landscape) {
            y += advance;
        } else {
            x += advance;
        }
        float max = Math.max(x, y);
        group.setAlign(9);
        group.setPosition(0.0F, 0.0F);
        group.setWidth(!landscape ? max : slot);
        group.setHeight(max);
        group.pack();
        if (landscape) {
            group.setBackground(Backgrounds.panel(new PatchDrawable(assets.getPatch(10)), null));
        }
        return group;
    }

    /**
     * Draws border pieces at the (columns + 1) x (rows + 1) cell corners, shifted back half a
     * cell. The 4-bit border mask picks a region and a rotation in 90-degree steps about the piece
     * centre; mask 0 draws nothing. Cases that set only one value keep the other's default of 63
     * or rotation 3: mask 5 draws 63 at 0 degrees, and mask 4 draws 59 at 270 degrees.
     */
    private void drawGridOverlay(SpriteBatch batch, Grid grid, float left, float top, float cell, int columns, int rows) {
        float half = cell / 2.0F;
        float x = left - half;
        for (int i = 0; i < columns + 1; i++) {
            float y = top - half;
            for (int j = 0; j < rows + 1; j++) {
                int mask = grid.getBorderMask(i, j);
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
     * Only while an incomplete tutorial step restricts moves: spawn cells outside the step's
     * highlight get region 64.
     */
    private void drawHints(SpriteBatch batch, Grid grid, float delta) {
        if (game != null) {
            Tutorial tutorial = hintFinder;
            if (tutorial != null && !tutorial.isStepComplete() && !hintFinder.isFree()) {
                float cell = getCellSize(game);
                float left = getBoardLeft(game);
                float top = getBoardTop(game);
                for (int i = 0; i < grid.getColumns(); i++) {
                    for (int j = 0; j < grid.getRows(); j++) {
                        if (!hintFinder.isHighlighted(i, j)) {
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
     * A successful shuffle reruns the init drop; a failed one goes through the board error.
     */
    private void tryMove(boolean keep) {
        if (board.shuffle(keep, true)) {
            setStateAndRefresh(1);
        } else {
            showBoardError();
        }
    }

    private UiGroup buildMessagePanel(Assets assets, float x, float y, String text, int font, Color color, float width,
            float padding, int patch) {
        UiGroup group = new UiGroup();
        group.setColor(Color.valueOf("ffffffee"));
        UiLabel label = UiLabel.create(assets, "", font, color, padding, padding, 9, 0.0F, null);
        label.setScale(0.9F, 0.9F);
        // The label is drawn at 0.9 scale, so the wrap width is divided by 0.9; width 800 with
        // padding 25 wraps at about 833 unscaled. The panel is at least 150 + padding tall.
        label.setWrappedText(text, (width - 2.0F * padding) / 0.9F, false);
        float height = padding + Math.max(150.0F, label.getHeight() + padding);
        group.addChild(label);
        group.setAlign(9);
        group.setPosition(x, y);
        group.setWidth(width);
        group.setHeight(height);
        group.pack();
        if (patch >= 0) {
            group.setBackground(Backgrounds.panel(new PatchDrawable(assets.getPatch(patch)), null));
        }
        return group;
    }

    private UiDialog buildPauseMenu(Assets assets) {
        getWidth();
        getHeight();
        int iconSize = (int) getIconSize();
        UiDialog dialog = new UiDialog();
        float size = iconSize + 0;
        int count;
        if (isStandalone()) {
            count = 4;
        } else {
            count = 5;
        }
        // Radius is iconSize x sqrt(12), about 498.8 for 144.
        double radius = Math.sqrt(iconSize * 12 * iconSize);
        IconDrawable playIcon = new IconDrawable(assets, 83);
        float playX = (float) offsetXByAngle(radius, getAngle(0, count));
        float playY = (float) offsetYByAngle(radius, getAngle(0, count));
        float rotation = 0;
        UiWidget playButton = UiImage.createButton(playIcon, playX, playY, 9, rotation, new UiWidget.ActionListener() {
            @Override
            public void onAction(UiWidget widget) {
                GameState.this.playClick();
                dialog.close(GameState.this.game, true);
                GameState.this.showPauseMenu();
            }
        });
        playButton.setSize(size, size);
        dialog.addChild(playButton);
        float menuX = getBottomBarY();
        float menuY = getBottomBarX();
        float max = Math.max(playButton.getScaledHeight(), 0.0F);
        playButton.getScaledWidth();
        UiWidget retryButton;
        int index;
        if (!isStandalone()) {
            retryButton = UiImage.createButton(new IconDrawable(assets, 87), (float) offsetXByAngle(radius, getAngle(1, count)),
                    (float) offsetYByAngle(radius, getAngle(1, count)), 9, rotation, new UiWidget.ActionListener() {
                @Override
                public void onAction(UiWidget widget) {
                    GameState.this.playClick();
                    dialog.close(GameState.this.game, true);
                    GameState.this.showRetryDialog();
                }
            });
            retryButton.setSize(size, size);
            dialog.addChild(retryButton);
            max = Math.max(retryButton.getScaledHeight(), max);
            retryButton.getScaledWidth();
            index = 2;
        } else {
            retryButton = null;
            index = 1;
        }
        UiWidget musicButton = ToggleButton.create(assets, Settings.get().isMusicOn(), 78, 79,
                (float) offsetXByAngle(radius, getAngle(index, count)), (float) offsetYByAngle(radius, getAngle(index, count)), 9, 0,
                new UiWidget.PressListener() {
            @Override
            public void onPress(UiWidget widget, boolean on) {
                Settings.get().setMusicOn(on);
                GameState.this.getGame().getSession().updateAudio(false);
            }
        });
        musicButton.setSize(size, size);
        dialog.addChild(musicButton);
        float max1 = Math.max(musicButton.getScaledHeight(), max);
        musicButton.getScaledWidth();
        int soundIndex = index + 1;
        UiWidget soundButton = ToggleButton.create(assets, Settings.get().isSoundOn(), 76, 77,
                (float) offsetXByAngle(radius, getAngle(soundIndex, count)), (float) offsetYByAngle(radius, getAngle(soundIndex, count)),
                9, 0, new UiWidget.PressListener() {
            @Override
            public void onPress(UiWidget widget, boolean on) {
                Settings.get().setSoundOn(on);
                if (on) {
                    GameState.this.playClick();
                }
            }
        });
        soundButton.setSize(size, size);
        dialog.addChild(soundButton);
        int helpIndex = soundIndex + 1;
        float max2 = Math.max(soundButton.getScaledHeight(), max1);
        soundButton.getScaledWidth();
        UiWidget helpButton = UiImage.createButton(new IconDrawable(assets, 73), (float) offsetXByAngle(radius, getAngle(helpIndex, count)),
                (float) offsetYByAngle(radius, getAngle(helpIndex, count)), 9, rotation, new UiWidget.ActionListener() {
            @Override
            public void onAction(UiWidget widget) {
                GameState.this.playClick();
                GameState.this.showMovesDialog(false);
                dialog.close(GameState.this.game, true);
            }
        });
        helpButton.setSize(size, size);
        dialog.addChild(helpButton);
        int speedIndex = helpIndex + 1;
        float max3 = Math.max(helpButton.getScaledHeight(), max2);
        helpButton.getScaledWidth();
        UiWidget speedButton = UiImage.createButton(new IconDrawable(assets, 84), (float) offsetXByAngle(radius, getAngle(speedIndex, count)),
                (float) offsetYByAngle(radius, getAngle(speedIndex, count)), 9, rotation, new UiWidget.ActionListener() {
            @Override
            public void onAction(UiWidget widget) {
                dialog.close(GameState.this.game, true);
                GameState.this.playClick();
                // Sets the shared time scale to half speed; this screen never sets it back.
                GameConfig.timeScale = 0.5F;
            }
        });
        speedButton.setSize(size, size);
        dialog.addChild(speedButton);
        Math.max(speedButton.getScaledHeight(), max3);
        speedButton.getScaledWidth();
        dialog.setAlign(36);
        dialog.setPosition(menuX, menuY);
        dialog.setRotation(rotation);
        float extent = (float) radius;
        dialog.setWidth(extent);
        dialog.setHeight(extent);
        dialog.pack();
        dialog.attach(this.game, true);
        dialog.setAnchor(new Anchor() {
            @Override
            public float getX() {
                return GameState.this.getBottomBarY();
            }

            @Override
            public float getY() {
                return GameState.this.getBottomBarX();
            }
        });
        UiDialog menu = dialog;
        positionDialog(playButton, dialog, menuX, menuY, 0);
        positionDialog(retryButton, menu, menuX, menuY, 1);
        positionDialog(soundButton, menu, menuX, menuY, 2);
        positionDialog(musicButton, menu, menuX, menuY, 3);
        positionDialog(helpButton, menu, menuX, menuY, 4);
        positionDialog(speedButton, menu, menuX, menuY, 5);
        return menu;
    }

    private void clearSelection() {
        boardState.clear();
    }

    private UiGroup buildPanel(Assets assets, float width, float height, UiLabel label, int patch) {
        UiGroup group = new UiGroup();
        label.setPosition(width / 2.0F, height / 2.0F);
        group.addChild(label);
        group.setAlign(9);
        group.setPosition(0.0F, 0.0F);
        group.setWidth(width);
        group.setHeight(height);
        group.pack();
        if (patch >= 0) {
            group.setBackground(Backgrounds.panel(new PatchDrawable(assets.getPatch(patch)), null));
        }
        return group;
    }

    private void buildHud() {
        Assets assets = getAssets();
        topBar = new UiGroup();
        float width = getWidth();
        float height = getHeight();
        float header = getHeaderHeight();
        boolean landscape = game.isLandscape();
        setLandscape(landscape);
        UiGroup background = new UiGroup();
        background.setAlign(9);
        background.setPosition(0.0F, 0.0F);
        background.setWidth(landscape ? header : width);
        background.setHeight(!landscape ? header : height);
        background.pack();
        background.setBackground(Backgrounds.panel(new PatchDrawable(assets.getPatch(10)), null));
        background.setColor(Colors.WHITE_LIGHT);
        topBar.addChild(background);
        UiWidget boosters = buildTopBar(landscape, assets, getFooterHeight(), getIconSize(), 20.0F);
        boosters.setPosition(width - boosters.getScaledWidth(), -7.0F);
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
        UiWidget title = UiLabel.create(assets, movesTitle, 0, white, centerX, 10.0F, 10, 0.0F, null);
        topBar.addChild(title);
        float counterY = 10.0F + (title.getHeight() + 15.0F);
        Color textColor = Colors.WHITE;
        counterLabel = UiLabel.create(assets, "0", 2, textColor, 0.0F, 0.0F, 18, 0.0F, null);
        float counterSize = getIconSize() + 26.0F;
        UiGroup counter = buildPanel(assets, counterSize, counterSize, counterLabel, 11);
        counter.setPosition((columnWidth - counterSize) / 2.0F, counterY);
        counter.setOnClick(new UiWidget.ActionListener() {
            @Override
            public void onAction(UiWidget widget) {
                // A tap on the moves counter requests a hint on the next waiting frame.
                GameState.this.hintRequested = true;
            }
        });
        float pulseSize = counter.getLayoutHeight() * 0.25F;
        (pulseIcon = UiImage.create(assets.getRegion(69), counter.getLayoutWidth() / 2.0F, counter.getLayoutHeight() / 4.0F, 34, 0.0F))
                .setSize(pulseSize, pulseSize);
        counter.addChild(pulseIcon);
        topBar.addChild(counter);
        float boardLength = (landscape ? 500 : 400) + 60.0F;
        if (targetCounters == null) {
            // Sized 28 because buildScoreBoard writes one label per target index, so a level can
            // have at most 28 target types.
            targetCounters = new CounterLabel[28];
        }
        if (specialCounters == null) {
            specialCounters = new CounterLabel[Level.SPECIAL_TYPES.length];
        }
        float scoreY = counterY + counterSize;
        scoreLabel = UiLabel.create(assets, "0", 0, textColor, centerX + 5.0F, scoreY, 10, 0.0F, null);
        UiWidget scoreBoard = buildScoreBoard(assets, board, 15.0F, boardLength, specialCounters, targetCounters, landscape);
        scoreBoard.setPosition(landscape ? (200.0F - counterSize) / 2.0F : 200.0F,
                landscape ? scoreY + scoreLabel.getHeight() + 30.0F : counterY);
        topBar.addChild(scoreBoard);
        String goal = landscape ? getString(37).replace("%1", "").trim() : getLevelTitle(getGame());
        String titleText = isStandalone() ? getStartText() : goal;
        String shownText = landscape ? "" : titleText;
        float titleX = landscape ? header / 2.0F : 200.0F;
        UiLabel levelLabel = UiLabel.create(assets, shownText, 0, white, titleX,
                landscape ? scoreY + scoreLabel.getHeight() + 60.0F + scoreBoard.getHeight() : 10.0F, (landscape ? 2 : 1) | 8,
                0.0F, null);
        if (landscape) {
            levelLabel.setWrappedText(titleText, header - 10.0F, false);
        }
        topBar.addChild(levelLabel);
        if (landscape && !isStandalone()) {
            float hintOffset = levelLabel.getHeight() + 10.0F;
            UiLabel hintLabel = UiLabel.create(assets, getLevelHint(game), 0, white, header / 2.0F,
                    scoreY + scoreLabel.getHeight() + 60.0F + scoreBoard.getHeight() + hintOffset, 10, 0.0F, null);
            topBar.addChild(hintLabel);
        }
        rewardIcon = null;
        if (Settings.get().isHintEnabled() && game.getLevels().hasRewards()) {
            UiImage icon = rewardIcon = UiImage.create(assets.getRegion(99), counter.getX() + counter.getLayoutWidth(),
                    counter.getY() + counter.getLayoutHeight() / 2.0F, 17, 0.0F);
            topBar.addChild(icon);
        }
        setHighlightVisible(false);
        (progressBar = new ProgressBar()).setSpacing(5.0F);
        progressBar.setMinimum(0.0F);
        progressBar.setBarWidth(landscape ? 49.0F : boardLength - 4.0F);
        progressBar.setBarHeight(!landscape ? 49.0F : boardLength);
        progressBar.setVertical(landscape);
        progressBar.setBackground(Backgrounds.style(assets, 1, -1));
        progressBar.setAlign(9);
        progressBar.setPosition(landscape ? Math.max(200.0F, scoreBoard.getWidth()) + ((200.0F - counterSize) / 2.0F + 0.0F) : 200.0F,
                !landscape ? scoreY + 10.0F : scoreY + scoreLabel.getHeight() + 30.0F);
        progressBar.setFill(new RegionDrawable(assets.getRegion(80)));
        progressBar.setMarkers(new RegionDrawable(assets.getRegion(71)), new RegionDrawable(assets.getRegion(69)));
        progressBar.setMarkerSize(48.0F);
        PanelStyle track = Backgrounds.style(assets, 0, -1);
        ((PatchDrawable) track.getDrawable()).setRegion(assets.getRegion(65));
        ((PatchDrawable) track.getDrawable()).setVertical(landscape);
        progressBar.setTrack(new PanelDrawable(track));
        topBar.addChild(progressBar);
        topBar.addChild(scoreLabel);
        int iconSize = (int) getIconSize();
        UiWidget menuButton = UiImage.createButton(new IconDrawable(assets, 74), getBottomBarY(), getBottomBarX(), 9, 0.0F,
                new UiWidget.ActionListener() {
            @Override
            public void onAction(UiWidget widget) {
                GameState.this.playClick();
                GameState.this.checkLevelEnd();
            }
        });
        float menuSize = iconSize - 0;
        menuButton.setSize(menuSize, menuSize);
        topBar.addChild(menuButton);
    }

    private void setMoveDelay(double delay) {
        moveTimer2 = delay;
    }

    public static void drawTile(SpriteBatch batch, TextureAtlas.AtlasRegion region, float x, float y, float scaleX, float scaleY,
            Color color, float rotation, Game game) {
        BaseScreen.drawRegion(batch, region, x + 0.0F, y + 0.0F, getCellSize(game) - 0.0F, getCellSize(game) - 0.0F, scaleX, scaleY,
                color, rotation);
    }

    /**
     * Puts every tile back in its grid slot on layer 0, with full alpha, no rotation and unit
     * scale. It then builds the animation for targetState: tiles follow their paths in states 1
     * and 7, the two swapped tiles move in 4 and 5, movers in 14, and effect-grid animations run
     * in 6 and 14. In debug mode every duration is zero.
     */
    private void setBoardToDefault(TweenManager tweens, int targetState, float duration, int effectCount) {
        board.log("setBoardToDefauld " + targetState);
        if (isDebugMode()) {
            duration = 0.0F;
        }
        float cell = getCellSize(getGame());
        Mover[] movers = board.getMovers();
        if (movers != null) {
            // The loop stops at the first inactive mover, so active movers must come before
            // inactive ones in the array.
            for (int i = 0; i < movers.length && movers[i].isActive(); i++) {
                if (state == 14) {
                    if (movers[i].isMoving()) {
                        movers[i].setOffset(0.0F, 0.0F);
                        Tween.from(movers[i], 1, duration)
                                .target(-(movers[i].getCellX() - movers[i].getStartX()) * cell, -(movers[i].getCellY() - movers[i].getStartY()) * cell)
                                .ease(TweenEquations.easeNone).start(tweens);
                    }
                } else {
                    movers[i].setOffset(0.0F, 0.0F);
                }
            }
        }
        for (int i = 0; i < board.getColumns(); i++) {
            for (int j = 0; j < board.getRows(); j++) {
                float x = i * cell + 0.0F;
                float y = j * cell + 0.0F;
                Tile tile = board.getTile(i, j);
                tile.setPosition(x, y);
                tile.setLayer(0);
                tile.setWidth(cell);
                tile.setHeight(cell);
                tile.getColor().a = 1.0F;
                tile.setRotation(0.0F);
                tile.setScale(1.0F, 1.0F);
                tweens.killTarget(tile);
                moves: {
                    // targetState 1 moves every tile along its path, while targetState 7 moves
                    // only tiles marked new. The swap branches test the state field, not
                    // targetState, so state must already hold the new value.
                    if (targetState != 1 && (targetState != 7 || !tile.isNew())) {
                        int current = state;
                        if (current == 4) {
                            Move move = boardState;
                            Cell first = move.first;
                            Tween tween;
                            Cell target;
                            if (i == first.x && j == first.y) {
                                tween = Tween.to(tile, 1, duration);
                                target = boardState.second;
                            } else {
                                Cell second = move.second;
                                if (i != second.x || j != second.y) {
                                    break moves;
                                }
                                tween = Tween.to(tile, 1, duration);
                                target = boardState.first;
                            }
                            tween.target(target.x * cell + 0.0F, target.y * cell + 0.0F).ease(TweenEquations.easeOutQuad).start(tweens);
                        } else if (current == 5) {
                            Move move = boardState;
                            Cell first = move.first;
                            Timeline sequence;
                            Tween back;
                            if (i == first.x && j == first.y) {
                                Timeline timeline = Timeline.createSequence();
                                // In a fake swap each tile spends half the duration going to the
                                // other slot and half coming back to its own (x, y).
                                float half = duration / 2.0F;
                                Tween forward = Tween.to(tile, 1, half);
                                Cell second = boardState.second;
                                sequence = timeline.push(forward.target(second.x * cell + 0.0F, second.y * cell + 0.0F).ease(TweenEquations.easeInQuad))
                                        .push(Tween.set(tile, 6).target(1.0F));
                                back = Tween.to(tile, 1, half).target(x, y);
                                sequence.push(back.ease(TweenEquations.easeOutQuad)).start(tweens);
                            } else {
                                Cell second = move.second;
                                if (i == second.x && j == second.y) {
                                    Timeline timeline = Timeline.createSequence().push(Tween.set(tile, 6).target(1.0F));
                                    float half = duration / 2.0F;
                                    Tween forward = Tween.to(tile, 1, half);
                                    Cell origin = boardState.first;
                                    sequence = timeline.push(forward.target(origin.x * cell + 0.0F, origin.y * cell + 0.0F).ease(TweenEquations.easeInQuad))
                                            .push(Tween.set(tile, 6).target(0.0F));
                                    back = Tween.to(tile, 1, half).target(x, y);
                                    sequence.push(back.ease(TweenEquations.easeOutQuad)).start(tweens);
                                }
                            }
                        }
                    } else {
                        Array path = tile.getPath();
                        if (path != null && path.size > 1) {
                            Timeline sequence = Timeline.createSequence();
                            BaseTween animation;
                            if (Tile.isStraightPath(path)) {
                                tile.setPosition(((Cell) path.get(0)).x * cell + 0.0F, ((Cell) path.get(0)).y * cell + 0.0F);
                                Timeline start = sequence.push(Tween.set(tile, 1)
                                        .target(((Cell) path.get(0)).x * cell + 0.0F, ((Cell) path.get(0)).y * cell + 0.0F)
                                        .ease(TweenEquations.easeNone));
                                if (tile.getDelay() > 0) {
                                    start = start.pushPause(tile.getDelay() * duration);
                                }
                                // A straight path plays as one segment of (path.size - 1) x
                                // duration; e.g. 4 cells at 0.1 gives 0.3 s. A bent path gets one
                                // duration-long step per cell after the first. In both cases the
                                // tile's delay is scaled by duration.
                                animation = start.push(Tween.to(tile, 1, (path.size - 1) * duration)
                                        .target(((Cell) path.get(0)).x * cell + 0.0F,
                                        ((Cell) path.get(path.size - 1)).y * cell + 0.0F).ease(TweenEquations.easeOutQuad));
                            } else {
                                for (int step = 0; step < path.size; step++) {
                                    if (step == 0) {
                                        tile.setPosition(((Cell) path.get(step)).x * cell + 0.0F, ((Cell) path.get(step)).y * cell + 0.0F);
                                        sequence = sequence.push(Tween.set(tile, 1)
                                                .target(((Cell) path.get(step)).x * cell + 0.0F,
                                                ((Cell) path.get(step)).y * cell + 0.0F).ease(TweenEquations.easeNone));
                                        if (tile.getDelay() > 0) {
                                            sequence = sequence.pushPause(tile.getDelay() * duration);
                                        }
                                    } else {
                                        sequence = sequence.push(Tween.to(tile, 1, duration)
                                                .target(((Cell) path.get(step)).x * cell + 0.0F,
                                                ((Cell) path.get(step)).y * cell + 0.0F).ease(TweenEquations.easeNone));
                                    }
                                }
                                animation = sequence;
                            }
                            Timeline started = (Timeline) animation.start(tweens);
                        } else {
                            GameUtils.logDebug("!!!!!!!!!!!!!!!!!!!!!!!!");
                        }
                    }
                }
                // In state 6, tiles with no region, removed tiles and tiles under a blast effect
                // are animated by the effect grid. In state 14, tiles under a move effect are.
                if (state == 6 && (getTileRegion(game.getAssets(), tile.getKind(), tile.getVariant(), true) == null || tile.isRemoved()
                        || effectLayer.getGrid().getBlastEffect(i, j) != null)
                        || state == 14 && effectLayer.getGrid().getMoveEffect(i, j) != null) {
                    if (state == 14) {
                        GameUtils.logDebug("MOVE ANIM");
                    }
                    EffectGrid grid = effectLayer.getGrid();
                    if (grid != null) {
                        grid.prepare();
                        grid.animate(tweens, board, this, i, j, x, y, cell, duration, effectCount);
                    }
                }
            }
        }
    }

    private void notifyMoveDone(boolean hammer, boolean blast) {
        if (game.getServices().getStats() != null) {
            game.getServices().getStats().boosterUsed(hammer, blast);
        }
    }

    /**
     * Spreads the buttons over a quarter circle: angle = index x (pi/2) / count, so index 2 of 5
     * sits at 36 degrees. Indexes run from 0 to count, putting the first button at 0 and the last
     * at 90 degrees.
     */
    private double getAngle(int index, int count) {
        double position = index;
        double total = count;
        return position * 1.5707963267948966 / total;
    }

    /**
     * true hides the pulse icon, and the reward icon too unless hints are disabled; false shows
     * both. The reward spin is reset either way.
     */
    private void setHighlightVisible(boolean highlight) {
        UiWidget icon = pulseIcon;
        if (icon != null) {
            icon.setVisible(!highlight);
        }
        UiImage reward = rewardIcon;
        if (reward != null) {
            reward.spin = 0.0F;
            if (highlight && !Settings.get().isHintEnabled()) {
                return;
            }
            rewardIcon.setVisible(!highlight);
        }
    }

    public static TextureAtlas.AtlasRegion getTileRegion(Assets assets, int kind, int variant, boolean animated) {
        int tileIndex = getTileIndex(kind, variant, animated);
        return tileIndex >= 0 ? assets.getRegion(tileIndex) : null;
    }

    /**
     * -1 removes the banner. Landscape puts it 20 px left of the board and at most 400 wide.
     * Portrait puts an 800-wide panel centred 20 px above the board. pendingMessage lets onLayout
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
            UiGroup panel = messagePanel = buildMessagePanel(getAssets(), 0.0F, 0.0F, getString(messageId), 0, Colors.WHITE, width,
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
            panel.setPosition(x, y);
        }
    }

    /**
     * Maps tile kind and variant to an atlas region index, or -1 when kind is 0 or less. Variant 0
     * and any unlisted variant give kind - 1. Variant 1 gives kind + 8 and variant 2 gives kind +
     * 14. Variants 5 and 6 give 27 and 28 whatever the kind. E.g. kind 3: variant 0 gives 2, 1
     * gives 11, 2 gives 17.
     */
    public static int getTileIndex(int kind, int variant, boolean animated) {
        int index;
        if (kind > 0) {
            index = kind - 1 + 0;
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
     * Landscape centres the board between header and footer: width 1920 gives 310 + (1920 - 465) /
     * 2 = 1037.5.
     */
    private float getBoardCenterX() {
        if (game.isLandscape()) {
            return getHeaderHeight() + (getWidth() - getHeaderHeight() - getFooterHeight()) / 2.0F;
        }
        return getWidth() / 2.0F;
    }

    /**
     * The usual way to change state: it hides highlights, drops a pending hint request and ignores
     * a repeat of the current state.
     */
    private void setStateAndRefresh(int newState) {
        setHighlightVisible(false);
        hintRequested = false;
        setState(newState, true, false);
    }

    /**
     * Portrait centres the board below the header, at 310 + (maxHeight - 310) / 2.
     */
    private float getBoardCenterY() {
        if (game.isLandscape()) {
            return getMaxHeight() / 2.0F;
        }
        return getHeaderHeight() + (getMaxHeight() - getHeaderHeight()) / 2.0F;
    }

    /**
     * Enters a state and runs its entry actions. With skipSame true, a repeat of the current state
     * is only logged, so nothing restarts. Cases that break (1, 6, 10, 11) end with
     * refreshHud(true); all other cases return without it. state is assigned before any entry
     * action, which setBoardToDefault relies on.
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
                    int depth = board.getDropDepth();
                    setBoardToDefault(game.getTweens(), newState, 0.2F, 0);
                    clearSelection();
                    waitTimer = stepTimer;
                    // Waits 0.2 s per level of drop depth, so depth 5 gives 1.0 s.
                    wait = depth * 0.2F;
                    waitTimer.start(0.0, wait);
                    break;
                }
            case 2:
                {
                    settle = false;
                    resetTransition();
                    resetHints();
                    setMoveDelay(8.0);
                    GameUtils.logDebug("STATE_WAIT");
                    clearSelection();
                    LevelProgress progress = board.getProgress();
                    progress.setHasMoves(board.hasPossibleMoves());
                    Array moves = board.findPossibleMoves();
                    candidates = moves;
                    if (pulseIcon != null) {
                        // A true argument hides the pulse icon; here that happens when the first
                        // candidate move carries a bonus. moves.size is read directly, so
                        // findPossibleMoves must not return null.
                        setHighlightVisible(moves.size > 0 && ((Move) moves.get(0)).getBonus() != 0);
                    }
                    candidateIndex = 0;
                    if (progress.isFinished()) {
                        setHighlightVisible(false);
                        if (!progress.hasMoveBonus() || progress.getMovesLeft() <= 0) {
                            board.finishLevel();
                            if (!isStandalone()) {
                                if (progress.getMovesLeft() > 0) {
                                    setStateAndRefresh(12);
                                    return;
                                }
                                Cell cell = cursor.nextBonusCell();
                                board.findBonusCell(cell);
                                if (cell.x >= 0 && cell.y >= 0) {
                                    // Assigned directly instead of through setState, so no entry
                                    // actions or HUD refresh run; updateInput handles state 13 on
                                    // the next frame. settle makes the following refill in state 6
                                    // receive true.
                                    state = 13;
                                    showFloatingText(63, board.getColumns() / 2, board.getRows() / 2, null);
                                    settle = true;
                                    return;
                                }
                            }
                            showNextDialog(true, true, false);
                            return;
                        }
                        // The level is finished, but the move bonus applies and moves remain. Play
                        // continues while a move exists; otherwise it falls through to state 8.
                        if (candidates.size != 0) {
                            return;
                        }
                    } else if (candidates.size != 0) {
                        // Not finished and moves exist. Only a stuck level interrupts play: it
                        // ends outright when boosters are locked, and otherwise offers boosters
                        // through the end menu.
                        if (progress.isStuck()) {
                            if (game.getLevels().isBoostersLocked()) {
                                showNextDialog(false, true, false);
                                return;
                            }
                            Board current = board;
                            // available is always true here, so the third booster is offered
                            // exactly when the board exists and its blast is not locked.
                            showEndMenu(current == null || current.isBlastLocked() ? false : available);
                        }
                        return;
                    }
                    // Reached only when no possible move exists. State 8 shows the no-moves
                    // dialog, which reshuffles when its slide ends.
                    setStateAndRefresh(8);
                    return;
                }
            case 3:
                GameUtils.logDebug("STATE_SELECT_OBJ");
                return;
            case 4:
                onSwapStarted();
                finishTransition();
                GameUtils.logDebug("STATE_SWAP");
                // Standalone play does not spend moves, which is why the HUD shows "-" instead of
                // a count.
                if (!isStandalone()) {
                    board.getProgress().useMove();
                }
                setBoardToDefault(game.getTweens(), newState, 0.3F, 0);
                stepTimer.restart();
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
                    EffectStats stats = new EffectStats();
                    if (effectLayer.getGrid() != null) {
                        effectLayer.getGrid().collectStats(stats);
                    }
                    setBoardToDefault(game.getTweens(), newState, 0.3F, stats.count);
                    // The wait grows with the effect count: 0.3 s plus 0.05 s per effect, so 10
                    // effects give 0.8 s. A long effect raises it to at least 1.6 s, and a medium
                    // one to at least 0.7 s.
                    wait = 0.3F + stats.count * 0.05F;
                    if (stats.hasLong && wait < 1.6F) {
                        wait = 1.6F;
                    }
                    if (stats.hasMedium && wait < 0.7F) {
                        wait = 0.7F;
                    }
                    waitTimer = stepTimer;
                    waitTimer.start(0.0, wait);
                    break;
                }
            case 7:
                {
                    clearSelection();
                    int depth = board.getDropDepth();
                    setBoardToDefault(game.getTweens(), newState, 0.1F, 0);
                    timer = stepTimer;
                    // Waits 0.1 s per level of drop depth, so depth 6 gives 0.6 s.
                    length = depth * 0.1F;
                    timer.start(0.0, length);
                    return;
                }
            case 8:
                GameUtils.logDebug("NO MORE MOVES");
                showDialog(buildGameOverDialog(), false);
                return;
            case 9:
                GameUtils.logDebug("STATE_DEBUG_REPLAY_LAST_MOVE");
                resetHints();
                return;
            case 10:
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
                moveAnim.getPlayer().setTime(0.0F);
                stepTimer.start(0.0, 1.0);
                setBoardToDefault(game.getTweens(), newState, 1.0F, 0);
                return;
            default:
                return;
        }
        refreshHud(true);
    }

    /**
     * E.g. centre 540 with 9 columns of 116 gives 540 - 522 = 18.
     */
    private float getBoardLeft(Game target) {
        return getBoardCenterX() - board.getColumns() * getCellSize(target) / 2.0F;
    }

    private float getBoardTop(Game target) {
        return getBoardCenterY() - board.getRows() * getCellSize(target) / 2.0F;
    }

    /**
     * Laid out like the banner, but the landscape width is boardLeft - 40, capped at 400.
     */
    private void showHintMessage() {
        Tutorial tutorial = hintFinder;
        if (tutorial != null) {
            int messageId = tutorial.getMessageId();
            if (messageId >= 0) {
                boolean landscape = game.isLandscape();
                float width;
                if (landscape) {
                    width = Math.min(getBoardLeft(game) - 40.0F, 400.0F);
                } else {
                    width = 800.0F;
                }
                UiGroup panel = hintPanel = buildMessagePanel(getAssets(), 0.0F, 0.0F, getString(messageId), 0, Colors.WHITE, width,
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
                panel.setPosition(x, y);
            }
        }
    }

    private void showPauseMenu() {
        float banner = game.getBannerHeight();
        DialogFactory.infoPanel(getAssets(), this, board, getWidth() / 2.0F, (getHeight() - banner) / 2.0F,
                isStandalone() ? getStartText() : getLevelGoal(getGame()), getString(39),
                isStandalone() ? getString(101) : null, -1, null, null, null, -1, null, false, false);
    }

    /**
     * Locked boosters, then unavailable ones, show a toast instead of the dialog; locked is
     * checked first.
     */
    private UiWidget.ActionListener boosterListener(int booster, boolean locked, boolean unavailable) {
        return new UiWidget.ActionListener() {
            @Override
            public void onAction(UiWidget widget) {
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
                screen.showToast(message);
            }
        };
    }

    private void showEndMenu(boolean thirdAvailable) {
        float banner = game.getBannerHeight();
        DialogFactory.infoPanel(getAssets(), this, board, getWidth() / 2.0F, (getHeight() - banner) / 2.0F, getString(40), null, null, 46,
                boosterListener(0, false, false), boosterListener(1, false, false),
                thirdAvailable ? boosterListener(3, false, false) : null, 25, new UiWidget.ActionListener() {
            @Override
            public void onAction(UiWidget widget) {
                GameState.this.closeDialog(widget);
                GameState.this.board.finishLevel();
                GameState.this.showNextDialog(false, true, false);
            }
        }, false, true);
    }

    /**
     * Cell size in pixels, sized for 9 cells and capped at 116. The (int) cast applies before the
     * division, so the quotient is whole. Portrait example: view 1080x1920 with banner 100 gives
     * (1920 - 310 - 60 - 100) / 9 = 161, capped to 116, and 9 x 116 = 1044 fits. A view width of
     * 1000 gives (int)(1000 / 9) = 111 instead.
     */
    private static float getCellSize(Game game) {
        if (game.isLandscape()) {
            // Landscape sizes against a fixed height of 960. Banner 60 gives 900 / 9 = 100. The
            // row then needs 900 + 310 + 155 = 1365, so a 1280 view width drops to (int)((1280 -
            // 465) / 10) = 81.
            float size = Math.min((int) (960.0F - game.getBannerHeight()) / 9, 116.0F);
            float footer = getFooterHeight();
            float header = getHeaderHeight();
            return 9.0F * size + header + footer > game.getViewWidth() ? (int) ((game.getViewWidth() - footer - header) / 10.0F) : size;
        }
        float banner = game.getBannerHeight();
        float size = Math.min((int) (game.getViewHeight() - getHeaderHeight() - 60.0F - banner) / 9, 116.0F);
        return size * 9.0F > game.getViewWidth() ? (int) (game.getViewWidth() / 9.0F) : size;
    }

    private void resumeAfterDialog() {
        int current = state;
        if (current == 10 || current == 11) {
            showBanner(-1);
            setStateAndRefresh(2);
        }
    }

    /**
     * Flies each menu button in from the menu anchor, with the offset taken relative to the menu's
     * laid-out size.
     */
    private void positionDialog(UiWidget item, UiGroup menu, float x, float y, int index) {
        if (item != null && menu != null) {
            float offsetX = menu.getX() - menu.getLayoutWidth() + item.getX();
            float offsetY = menu.getY() - menu.getLayoutHeight() + item.getY();
            BoardAnimations.flyIn(game.getTweens(), item, -(offsetX - x), -(offsetY - y), null, index);
        }
    }

    /**
     * The pause menu opens only when no dialog is up; an active booster state is then cancelled.
     */
    private void checkLevelEnd() {
        if (getActiveDialog() == null) {
            showDialog(buildPauseMenu(getAssets()), false);
            resumeAfterDialog();
        }
    }

    /**
     * The label getters are called only to refresh their texts after a purchase.
     */
    private void useBooster(int booster) {
        if (App.get().buyBooster(booster)) {
            playSound(21);
            getBonusLabel();
            getLivesLabelX();
            getStarsLabel();
            getKeysLabelX();
            refreshHud(true);
        } else {
            showNotEnoughCoins(getGame(), getShopListener());
        }
    }

    /**
     * Saves a result with score 0 and stars -1 before leaving, then reports event 6.
     */
    private void returnToMenu(int source) {
        LevelRef level = game.getLevels().getCurrent();
        getGame().getLevels().saveResult(level, 0, -1, false);
        Game current = game;
        current.setScreen(getMenuKey(current.getLevels().getCurrent()));
        reportGameState(6);
    }

    @Override
    public boolean allowsBack() {
        return false;
    }

    /**
     * The score listener is cleared so the board no longer calls into this screen. Each field is
     * set to null so the null checks in drawing and input skip it.
     */
    @Override
    public void disposeStage() {
        super.disposeStage();
        GameUtils.logDebug("GS.unload");
        Board current = board;
        if (current != null && current.getProgress() != null && board.getProgress().getScore() != null) {
            board.getProgress().getScore().setListener(null);
        }
        EffectLayer layer = effectLayer;
        if (layer != null) {
            layer.dispose();
        }
        effectLayer = null;
        SpriteAnimation line = lineAnim;
        if (line != null) {
            line.dispose();
        }
        lineAnim = null;
        SpriteAnimation overlay = overlayAnim;
        if (overlay != null) {
            overlay.dispose();
        }
        overlayAnim = null;
        SpriteAnimation move = moveAnim;
        if (move != null) {
            move.dispose();
        }
        moveAnim = null;
        ParticleLayer layerParticles = particles;
        if (layerParticles != null) {
            layerParticles.dispose();
        }
        particles = null;
    }

    /**
     * Each level adds a fixed base to its score of (index + 1) x 10000, so index 4 adds 50000.
     * With no current level it adds 0.
     */
    public int getLevelScoreOffset() {
        LevelRef level = game.getLevels().getCurrent();
        if (level != null) {
            return (level.index + 1) * 10000;
        }
        return 0;
    }

    public SpriteAnimation getOverlayBatch() {
        return overlayAnim;
    }

    public String getStartText() {
        return getString(100);
    }

    /**
     * Recreated when missing or detached, so every dialog gets a label it can attach. The text is
     * refreshed on each call.
     */
    public UiLabel getBonusLabel() {
        UiLabel label = bonusLabel;
        if (label == null || label != null && !label.isAttached()) {
            bonusLabel = UiLabel.createScaled(getAssets(), "", 0, Color.WHITE, 0.0F, 0.0F, 10, 1.2F, 1.2F, 0.0F, null);
        }
        UiLabel current = bonusLabel;
        if (current != null) {
            current.setText(getString(90) + " " + App.get().getCoins());
        }
        return bonusLabel;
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
     * type 8 or 4, the dialog is removed and the board reshuffled.
     */
    public UiDialog buildGameOverDialog() {
        float centerX = getWidth() / 2.0F;
        float centerY = getHeight() / 2.0F;
        UiDialog dialog = new UiDialog();
        dialog.setPosition(centerX, centerY);
        dialog.setAlign(18);
        dialog.setBackground(Backgrounds.panel(new PatchDrawable(getPatch(10)), null));
        UiLabel label = Backgrounds.label("", getFont(0), Color.WHITE, 0.0F, 0.0F, 18, 30.0F, 1.2F, null, null, null);
        label.setWrappedText(getString(35), 850.0F, false);
        dialog.addChild(label);
        dialog.setWidth(label.getWidth());
        dialog.setHeight(label.getHeight());
        label.setPosition(label.getWidth() / 2.0F, label.getHeight() / 2.0F);
        dialog.pack();
        float startX = getWidth() + label.getScaledWidth() / 2.0F;
        dialog.setPosition(startX, dialog.getY());
        BoardAnimations.slideOut(this.game.getTweens(), dialog, startX - centerX, new TweenCallback() {
            @Override
            public void c(int type, BaseTween source) {
                if (type == 8 || type == 4) {
                    dialog.remove(true);
                    GameState.this.tryMove(false);
                }
            }
        });
        return dialog;
    }

    /**
     * In standalone play, confirm goes to the menu. With restart, it tracks the level end, marks
     * the level failed and regenerates the board. Otherwise the level ends as a loss with exit
     * set, which goes to the menu. The other button uses the shared actionListener, which only
     * closes the dialog.
     */
    public UiDialog buildExitDialog(LevelProgress progress, String text, boolean restart) {
        UiWidget.ActionListener listener = new UiWidget.ActionListener() {
            @Override
            public void onAction(UiWidget widget) {
                GameState.this.closeDialog(widget);
                if (GameState.this.isStandalone()) {
                    GameState.this.game.setScreen("menu");
                    return;
                }
                if (restart) {
                    if (GameState.this.game.getServices().getTracker() != null) {
                        GameState.this.game.getServices().getTracker()
                                .trackLevelEnd(true, false, GameState.this.levelName, GameState.this.board.getMovesUsed(),
                                GameState.this.board.getPlayTime(), GameState.this.board.getProgress().getScore().getValue(),
                                GameState.this.board);
                    }
                    GameState.this.getGame().getLevels().markFailed(GameState.this.getGame().getLevels().getCurrent());
                    GameState.this.refreshHud2(false, false);
                } else {
                    GameState.this.showNextDialog(false, true, true);
                }
            }
        };
        return Dialogs.message(getAssets(), this, true, isStandalone() ? getStartText() : getLevelTitle(this.game), false, -1, text,
                null, getString(26), listener, 8, getString(25), actionListener, 4, 12, 0, null, true, null, null, null);
    }

    /**
     * Save layout, which restore must read back in the same order: int 0, state, board, hint
     * timer, debug flag, level id, level index, savedStage, standalone flag. States 3, 10 and 11
     * are saved as 2, so a restore never resumes mid-selection or mid-booster. With no current
     * level, both id and index are written as -1.
     */
    @Override
    public void store(DataOutputStream stream) throws IOException {
        stream.writeInt(0);
        int saved = state;
        if (saved == 3 || saved == 10 || saved == 11) {
            saved = 2;
        }
        GameUtils.logDebug("GS storeState=" + saved);
        stream.writeInt(saved);
        board.store(stream);
        stream.writeDouble(moveTimer2);
        stream.writeBoolean(isDebugMode());
        LevelRef level = game.getLevels().getCurrent();
        int index;
        if (level == null) {
            index = -1;
            stream.writeInt(-1);
        } else {
            stream.writeInt(level.id);
            index = level.index;
        }
        stream.writeInt(index);
        stream.writeInt(savedStage);
        stream.writeBoolean(isStandalone());
    }

    /**
     * Retry regenerates the board and clears the session's game-over flag. The third button exists
     * only when a bonus level does, and it leaves through returnToMenu.
     */
    public UiDialog buildLevelCompleteDialog(LevelProgress progress, boolean track) {
        LevelRef level = getGame().getLevels().getCurrent();
        GameData.get().getRecord(LevelKeys.keyOf(level));
        boolean hasBonus = GameData.get().hasBonusLevel(level);
        if (track && game.getServices().getTracker() != null) {
            game.getServices().getTracker().trackLevelEnd(false, false, levelName, board.getMovesUsed(), board.getPlayTime(),
                    board.getProgress().getScore().getValue(), board);
        }
        UiWidget.ActionListener retryListener = new UiWidget.ActionListener() {
            @Override
            public void onAction(UiWidget widget) {
                GameState.this.closeDialog(widget);
                GameState.this.refreshHud2(false, false);
                GameState.this.getGame().getSession().setGameOver(false);
            }
        };
        UiWidget.ActionListener mapListener = new UiWidget.ActionListener() {
            @Override
            public void onAction(UiWidget widget) {
                GameState.this.closeDialog(widget);
                GameState.this.game.setScreen("map");
            }
        };
        UiWidget.ActionListener bonusListener = hasBonus ? new UiWidget.ActionListener() {
            @Override
            public void onAction(UiWidget widget) {
                GameState.this.openMapFrom(0);
            }
        } : null;
        return Dialogs.message(getAssets(), this, false, getLevelTitle(game), false, -1, getString(45), null, getString(21),
                retryListener, 4, getString(30), mapListener, 8, 11, 0, null, false, null, null, bonusListener);
    }

    public void onSwapStarted() {}

    @Override
    public void showScorePopup(int points, int x, int y, Color color, String text) {
        EffectLayer layer = effectLayer;
        if (layer != null && layer.getScoreText() != null && game != null) {
            effectLayer.getScoreText().showAt(game.getTweens(), Integer.toString(points), x, y, color, getCellSize(game));
        }
    }

    /**
     * Regenerates the board unless keepBoard is set. If generation fails, it shows the board error
     * and returns false before the score listener is reattached.
     */
    public boolean refreshHud2(boolean keepBoard, boolean initial) {
        if (!keepBoard) {
            Board.resetCounters();
            board.clear();
            board.getProgress().reset();
            if (!board.generate(keepBoard)) {
                showBoardError();
                return false;
            }
            refreshHud(true);
        }
        board.getProgress().getScore().setListener(this);
        setHighlightVisible(false);
        return true;
    }

    /**
     * Rebuilds the HUD for the new size, restores the tutorial and banner panels, and snaps tiles
     * to the new cell size with zero duration.
     */
    @Override
    protected void onLayout() {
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
    public void onInventoryChanged(int item, boolean added) {
        super.onInventoryChanged(item, added);
        getBonusLabel();
    }

    public void initSettings(boolean enabled) {}

    /**
     * Back never leaves the screen directly. With no dialog it opens the exit confirmation;
     * otherwise it closes a cancelable dialog.
     */
    @Override
    protected void onBack() {
        UiDialog dialog = getActiveDialog();
        if (dialog == null) {
            showMovesDialog(true);
        } else if (dialog.isCancelable()) {
            dialog.close(getGame(), true);
        }
    }

    /**
     * Spawns particles at the cell centre, delayed 0.05 s per delay unit, so delay 4 gives 0.2 s.
     */
    @Override
    public void onSwap(int type, int x, int y, int delay) {
        if (particles != null) {
            Game current = game;
            if (current != null) {
                float cell = getCellSize(current);
                ParticleLayer layer = particles;
                float px = getBoardLeft(game) + x * cell;
                float half = 0.5F * cell;
                layer.spawn(px + half, getBoardTop(game) + y * cell + half, type, delay * 0.05F);
            }
        }
    }

    /**
     * Staged loading, one step per call; steps not listed do nothing here beyond the superclass.
     * Step 0 must create the effect layer before loadLevel, which attaches its grid. Step 10
     * builds what needs the loaded assets and marks the screen ready.
     */
    @Override
    public void loadStep(int step) {
        super.loadStep(step);
        switch (step) {
            case 0: {
                loadAtlas(1);
                pendingMessage = -1;
                messagePanel = null;
                hintPanel = null;
                hintFinder = null;
                setStateAndRefresh(0);
                loadAtlas(2);
                (effectLayer = new EffectLayer()).setScoreText(new FloatingText(getFont(0), 1.6F));
                effectLayer.setMessageText(new FloatingText(getFont(1), 1.4F));
                effectLayer.setGrid(new EffectGrid(game, 9, 9));
                loadLevel(effectLayer.getGrid());
                break;
            }
            case 1: {
                loadTextures(0);
                break;
            }
            case 2: {
                loadTextures(1);
                break;
            }
            case 4: {
                loadTextures(2);
                break;
            }
            case 6: {
                loadTextures(3);
                break;
            }
            case 7: {
                loadSounds(0, 13);
                break;
            }
            case 9: {
                loadRegions(0, 59, 0);
                loadRegions(59, 65, 1);
                loadRegions(65, 100, 3);
                loadPatches(6);
                break;
            }
            case 10: {
                particles = new ParticleLayer(game.getAssets().getParticleEffect(2));
                // A restored board is kept as it is; otherwise a new one is generated. The
                // restored flag is cleared only after this.
                refreshHud2(isRestored(), true);
                moveAnim = new SpriteAnimation(getAssets(), 0.1F, 4, 31);
                lineAnim = new SpriteAnimation(getAssets(), 0.1F, 2, 7);
                overlayAnim = new SpriteAnimation(getAssets(), 0.2F, 4, 36);
                buildHud();
                setReady(true);
                setRestored(false);
                break;
            }
        }
    }

    /**
     * frozen is static, so it stops update and drawing for every GameState. Input runs before
     * drawing, and state 0 draws nothing.
     */
    @Override
    public void renderFrame(float delta) {
        if (frozen) {
            return;
        }
        updateInput(delta);
        Game current = game;
        if (current != null) {
            SpriteBatch batch = current.getBatch();
            Assets assets = game.getAssets();
            if (state == 0) {
                return;
            }
            drawBoard(batch, board, delta, null);
            UiWidget bar = topBar;
            if (bar != null) {
                bar.draw(game.getViewport(), batch, delta, null);
            }
            EffectLayer layer = effectLayer;
            if (layer != null) {
                // The effect layer draws twice each frame: pass 0 inside drawBoard and pass 1
                // here, above the top bar.
                layer.draw(assets, batch, getBoardLeft(game), getBoardTop(game), delta, 1);
            }
            float cell = getCellSize(game);
            int variant = Cursor.getVariant(getCursorCount());
            int kind = Cursor.getKind(getCursorCount());
            if (variant != 0 || kind != 0) {
                // In cursor edit mode, the tile to be placed is previewed at a fixed spot.
                BaseScreen.drawCell(batch, getTileRegion(assets, kind, variant, true), 10.0F, 790.0F, cell, null);
            }
            batch.setColor(Color.WHITE);
            drawHintBase(batch);
            UiWidget hint = hintPanel;
            if (hint != null) {
                hint.draw(game.getViewport(), batch, delta, null);
            }
            UiWidget message = messagePanel;
            if (message != null) {
                message.draw(game.getViewport(), batch, delta, null);
            }
            super.drawStage(batch, delta);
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

    @Override
    public void resume() {
        super.resume();
        GameUtils.logDebug("ADS TRY SHOW 1");
        if (game.getServices() != null && !App.get().isAdsRemoved()) {
            game.getServices().showAd(2);
        }
    }

    public int getCursorCount() {
        return cursor.getMode();
    }

    @Override
    public void showComboText(int combo, int x, int y, String text) {
        showFloatingText(ComboMessages.messageFor(combo), x, y, text);
    }

    public UiLabel getStarsLabel() {
        UiLabel label = starsLabel;
        if (label == null || label != null && !label.isAttached()) {
            starsLabel = UiLabel.createScaled(getAssets(), "", 0, Color.WHITE, 0.0F, 0.0F, 10, 1.2F, 1.2F, 0.0F, null);
        }
        UiLabel current = starsLabel;
        if (current != null) {
            current.setText(getString(88) + " " + App.get().getBooster3Count());
        }
        return starsLabel;
    }

    /**
     * Reads the fields in the order store wrote them. The saved state is only remembered here. It
     * takes effect when the init state finishes (see state 1 in updateInput).
     */
    @Override
    public void restore(DataInputStream stream) throws IOException {
        onRestoreReady();
        stream.readInt();
        pendingState = stream.readInt();
        GameUtils.logDebug("GS restoreState=" + pendingState);
        board.restore(stream);
        moveTimer2 = stream.readDouble();
        initSettings(stream.readBoolean());
        int id = stream.readInt();
        int index = stream.readInt();
        LevelRef level = new LevelRef(id, index);
        LevelRef current = !level.isValid() ? null : level;
        game.getLevels().setCurrent(current);
        levelName = game.getLevels().getCurrentName();
        GameUtils.logDebug("StateGame.restore levelName=" + levelName);
        savedStage = stream.readInt();
        setRestored(true);
        // With no moves left at restore time, the loss report is held back until a real swap
        // clears the flag.
        reportPending = board.getProgress().getMovesLeft() <= 0;
        setStandalone(stream.readBoolean());
    }

    public UiLabel getKeysLabelX() {
        UiLabel label = keysLabel;
        if (label == null || label != null && !label.isAttached()) {
            keysLabel = UiLabel.createScaled(getAssets(), "", 0, Color.WHITE, 0.0F, 0.0F, 10, 1.2F, 1.2F, 0.0F, null);
        }
        UiLabel current = keysLabel;
        if (current != null) {
            current.setText(getString(87) + " " + App.get().getBooster0Count());
        }
        return keysLabel;
    }

    @Override
    public void onEvent(GameEvent event) {}

    public UiLabel getLivesLabelX() {
        UiLabel label = livesLabel;
        if (label == null || label != null && !label.isAttached()) {
            livesLabel = UiLabel.createScaled(getAssets(), "", 0, Color.WHITE, 0.0F, 0.0F, 10, 1.2F, 1.2F, 0.0F, null);
        }
        UiLabel current = livesLabel;
        if (current != null) {
            current.setText(getString(89) + " " + App.get().getBooster1Count());
        }
        return livesLabel;
    }

    /**
     * Standalone play reports under the fixed key a001. Level play reports under the level name
     * with its stored record, and reports nothing without a current level. Events used here: 1 on
     * a win, 2 on a loss, 6 on leaving to the menu.
     */
    protected void reportGameState(int event) {
        if (game.getServices().getTracker() != null) {
            if (isStandalone()) {
                game.getServices().getTracker().trackEvent("a001", event, null);
            } else {
                LevelRef level = game.getLevels().getCurrent();
                if (level != null) {
                    LevelRecord record = GameData.get().getRecord(LevelKeys.keyOf(level));
                    game.getServices().getTracker().trackEvent(levelName, event, record);
                }
            }
        }
    }

    public String describeState() {
        return new StringBuffer("GameState ").append("state=").append(state).toString();
    }

    public SpriteAnimation getLineBatch() {
        return lineAnim;
    }
}
