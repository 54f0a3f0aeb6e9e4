/*
 * Builds the game's dialog layouts from the loader's atlas regions and nine-patches: icon buttons
 * with captions, option rows, goal summaries, info dialogs, labeled buttons, message dialogs and
 * win dialogs. Layout runs top to bottom along a running y cursor. drawGoals and drawOptionRow
 * attach widgets to the dialog passed in and return the height they used, and the caller adds that
 * height to its own cursor. Once the cursor is final, the caller sizes the dialog with
 * setContentHeight followed by updateSize. showMessageDialog chains drawGoals and then
 * drawOptionRow, while createInfoDialog ends its stack with createLabeledButton.
 */
package app.graphics;

import app.dialog.BaseWidget;
import app.dialog.BaseWidget.ActionListener;
import app.dialog.CachedLabel;
import app.dialog.DialogWindow;
import app.dialog.Group;
import app.dialog.IconLabel;
import app.dialog.ImageActor;
import app.dialog.RepeatButton;
import app.engine.Colors;
import app.engine.GameHost;
import app.prefs.App;
import app.prefs.LevelProgressStore;
import app.render.ResourceLoader;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import animation.ActorDrawable;
import animation.ColoredLabelDrawable;
import animation.NinePatchDrawable;

import game.board.Board;
import game.board.Level;
import game.board.LevelProgress;

/**
 * Abstract, and every member is static, so the class is called without ever being instantiated.
 */
public abstract class DialogFactory {
	/**
	 * Returns the caption label under the button with empty text, for the caller to fill in. When
	 * grayed is true, the button is tinted gray.
	 */
	public static CachedLabel createIconButton(Group dialog, ResourceLoader loader, int icon, ActionListener actionListener, float offsetX, float offsetY, float padding, float size, boolean grayed)
	{
		// The button image is made square with side size after creation, and the padding passed
		// here surrounds that square.
		ImageActor button = ImageActor.ofAsset(new ActorDrawable(loader, icon), offsetX, offsetY, 9, padding, actionListener);
		button.setContentSize(size, size);
		button.setBackdrop(new ColoredLabelDrawable(new NinePatchDrawable(loader.getPatch(12))));
		if (grayed) {
			button.setColor(Colors.GRAY);
		}
		// The caption sits 20 units right of the button's left edge and 20 units above the padded
		// bottom. For example, with size 100 and padding 25 it lands at offsetY + 130.
		CachedLabel label = CachedLabel.createScaledLabel(loader, "",
				0, Colors.WHITE, offsetX + 20.0f, offsetY + size + 2.0f * padding - 20.0f, 33, 0.0f, null);
		label.setScale(1.0f, 1.0f);
		dialog.addChild(button);
		dialog.addChild(label);
		return label;
	}

	/**
	 * Returns the height consumed, which is 0 when stringKey is negative because nothing is drawn
	 * then. The first button is always placed; the other two appear only with both a listener and
	 * an icon >= 0.
	 */
	public static float drawOptionRow(DialogWindow dialog, BaseScreen screen, float offsetX, float offsetY, float padding, int stringKey, float width,
			int icon0, ActionListener action0, String action0Text,
			int icon1, ActionListener action1, String action1Text,
			int icon2, ActionListener action2, String action2Text,
			boolean grayed) {
		ResourceLoader loader = screen.getAssets();
		// The starting y is kept so the method can return only the height it added.
		float offsetY0 = offsetY;
		if (stringKey >= 0) {
			offsetY += padding;
			CachedLabel label = CachedLabel.createEffectLabel(loader, "", 0,
					Colors.RED, offsetX, offsetY, 9, 1.0f, 1.0f, 0.0f, null);
			label.setWrappedText(screen.getString(stringKey), width, false);
			dialog.addChild(label);
			offsetY += label.getScaledHeight() + padding;
			// Buttons are 30 units smaller than the game's icon size, so an icon size of 130 gives
			// 100.
			float buttonSize = GameState.getIconSize() + 20.0f - 50.0f;
			// The first button is created whenever the row is drawn, with no check on action0 or
			// icon0. Its caption comes back empty and is filled in right afterwards.
			CachedLabel caption = createIconButton(dialog, loader, icon0, action0, offsetX, offsetY, 25.0f, buttonSize, grayed);
			caption.setText(action0Text);
			if (action1 != null && icon1 >= 0) {
				// Each column step is buttonSize plus 50 for the two 25-unit paddings plus a
				// 10-unit gap. With buttonSize 100, the three buttons start at offsetX, offsetX +
				// 160 and offsetX + 320.
				caption = createIconButton(dialog, loader, icon1, action1, offsetX + buttonSize + 50.0f + 10.0f, offsetY, 25.0f, buttonSize, grayed);
				caption.setText(action1Text);
			}
			if (action2 != null && icon2 >= 0) {
				caption = createIconButton(dialog, loader, icon2, action2, offsetX + 2.0f * buttonSize + 100.0f + 20.0f, offsetY, 25.0f, buttonSize, grayed);
				caption.setText(action2Text);
			}
			// The button row takes the button plus its padding on both sides, plus one padding
			// below. The whole row therefore adds 3 paddings, the wrapped label height, buttonSize
			// and 50.
			offsetY += buttonSize + 50.0f + padding;
		}
		return offsetY - offsetY0;
	}

	/**
	 * Stacks up to three optional sections: the score threshold, the layout-clear flags and the
	 * collection targets. It returns 0 when the board has no effects.
	 */
	public static float drawGoals(ResourceLoader loader, BaseScreen screen, DialogWindow dialog, Board board, float offsetX, float offsetY, float width, float padding) {
		float offsetY0 = offsetY;
		LevelProgress item = board.getEffects();
		if (item != null) {
			if (item.requiresScore()) {
				BaseWidget header0 = CachedLabel.createEffectLabel(loader, screen.getString(41),
						0, Colors.WHITE, offsetX, offsetY,
						9, 1.0f, 1.0f, 0.0f, null);
				dialog.addChild(header0);
				// Only the first threshold is shown, placed at x = width - offsetX on the header's
				// line.
				dialog.addChild(CachedLabel.createEffectLabel(loader, Integer.toString(item.getThresholds()[0]),
						0, Colors.WHITE, width - offsetX, offsetY,
						12, 1.0f, 1.0f, 0.0f, null));
				// Only the header height is added after the score line, with no padding.
				offsetY += header0.getScaledHeight();
			}
			if (item.requiresLayoutClear()) {
				CachedLabel header1 = CachedLabel.createEffectLabel(loader, "",
						0, Colors.WHITE, offsetX, offsetY,
						9, 0.9f, 0.9f, 0.0f, null);
				// The header wraps to the left half, so the icon grid on the right does not
				// overlap it.
				header1.setWrappedText(screen.getString(43), width/2.0f - offsetX, false);
				dialog.addChild(header1);
				int flags, specials;
				int n = 0;
				float rowY = 0;
				// The start mask decides which flags get an icon. The rules mask decides which
				// marker region is drawn beside it: 90 when the flag is present there, otherwise
				// 88.
				flags = board.getStartCollectMask();
				specials = board.getRules().collectMask();
				boolean switched = (flags & 0x2000) != 0;
				boolean unselected = (specials & 0x2000) != 0;
				for (int i = 0; i < Level.matchMasks.length; i++) {
					int flag = Level.matchMasks[i];
					boolean normal = (specials & flag) != 0;
					int icon = -1, icon2 = -1;
					// The 8192 entry never gets its own cell. It appears only as the overlay on
					// flag 8 when bit 0x2000 is set.
					if (flag != 8192) {
						// flag 8 is drawn combined with the 8192 overlay when 0x2000 is set
						if (switched && flag == 8) {
							icon = flagToIconId(8);
							icon2 = flagToIconId(8192);
							normal = normal || unselected;
						} else if ((flags & flag) != 0) {
							icon = flagToIconId(flag);
						}
						if (icon >= 0) {
							// Icons fill two columns that grow leftward from width - offsetX, and
							// each odd n shifts one quarter-width left. With width 900 and offsetX
							// 30, cells sit at 870 and 652.5, and each flag icon is drawn 56 units
							// left of its cell.
							float colX = width - offsetX;
							float columnWidth = colX / 4.0f;
							TextureAtlas.AtlasRegion region = loader.getRegion(icon);
							colX -= (n % 2) * columnWidth;
							float startX = colX - 56.0f;
							BaseWidget bullet = ImageActor.ofRegion(region, startX, offsetY + rowY, 12, 0);
							bullet.setContentSize(80.0f, 80.0f);
							dialog.addChild(bullet);
							if (icon2 >= 0) {
								region = loader.getRegion(icon2);
								bullet = ImageActor.ofRegion(region, startX, offsetY + rowY, 12, 0);
								dialog.addChild(bullet);
							}
							bullet = ImageActor.ofRegion(loader.getRegion(normal ? 90 : 88), colX, offsetY + rowY, 12, 0);
							bullet.setContentSize(48.0f, 48.0f);
							dialog.addChild(bullet);
							n++;
							// The row moves down 88 units after every second icon, so pairs share
							// a row.
							if ((n % 2) == 0) {
								rowY += 50.0f + 32.0f + 6.0f;
							}
						}
					}
				}
				// An odd count leaves a half-filled last row, which still needs its height.
				if ((n % 2) != 0) {
					rowY += 50.0f + 32.0f + 6.0f;
				}
				// The section is as tall as whichever is taller, the wrapped header or the icon
				// grid, plus one padding.
				offsetY += Math.max(header1.getScaledHeight(), rowY) + padding;
			}
			if (item.requiresCollection()) {
				CachedLabel header2 = CachedLabel.createEffectLabel(loader, "",
						0, Colors.WHITE, offsetX, offsetY,
						9, 0.9f, 0.9f, 0.0f, null);
				header2.setWrappedText(screen.getString(42), width/2.0f - offsetX, false);
				dialog.addChild(header2);
				// Targets are indexed by kind, and only kinds with a positive target get a row.
				// counts is read at the same index.
				int targets[] = item.getCollectProgress().getTargets();
				int counts[] = item.getCollectProgress().getCounts();
				// One buffer is reused for every row and cleared with setLength(0) before each
				// use.
				final StringBuffer text = new StringBuffer();
				float rowY = 0;
				int firstIcon = 0, secondIcon = 0;
				int iconPair[] = new int[2];
				for (int target = 0; target < targets.length; target++) {
					if (targets[target] > 0) {
						float rowTop = offsetY + rowY + 32.0f;
						float colX = width - offsetX;
						float columnWidth = colX / 4.0f;
						// The icon slots start at width - offsetX - 176. A lone icon is moved 64
						// units right into the second slot, so with width 900 and offsetX 30 a
						// pair sits at 694 and 758 and a single icon at 758.
						colX = colX - 128.0f - 48.0f;
						resolveIconPair(target, iconPair);
						firstIcon = iconPair[0];
						secondIcon = iconPair[1];
						if (firstIcon >= 0) {
							BaseWidget image =
									ImageActor.ofRegion(loader.getRegion(firstIcon), colX + (secondIcon < 0 ? 64 : 0), rowTop, 17, 0);
							image.setContentSize(64.0f, 64.0f);
							dialog.addChild(image);
							if (secondIcon >= 0) {
								image =
										ImageActor.ofRegion(loader.getRegion(secondIcon), colX + 64, rowTop, 17, 0);
								image.setContentSize(64.0f, 64.0f);
								dialog.addChild(image);
							}
						}
						// The count text starts one quarter-width plus 8 left of the right edge:
						// 870 - 217.5 - 8 = 644.5 in the same example.
						colX = width - offsetX - columnWidth - 8.0f;
						text.setLength(0);
						// The collected count is clamped to the target, so 7 collected against 5
						// shows "5/5". counts must be at least as long as targets.
						text.append(Math.min(counts[target], targets[target]));
						text.append("/");
						text.append(targets[target]);
						BaseWidget label2 = CachedLabel.createScaledLabel(loader, text.toString(), 0,
								Color.WHITE, colX, rowTop, 20, 0, null);
						dialog.addChild(label2);
						// Each target row is 72 units tall, which is a 64-unit icon plus an 8-unit
						// gap.
						rowY += 64.0f + 8.0f;
					}
				}
				// No padding follows the collection section, unlike the layout-clear section.
				offsetY += Math.max(header2.getScaledHeight(), rowY);
			}
		}
		return offsetY - offsetY0;
	}

	/**
	 * Writes an icon pair into icons[0] and icons[1], so icons needs at least two slots. -1 means
	 * no icon, and callers skip a negative first entry.
	 */
	public static void resolveIconPair(int target, int icons[]) {
		int first, second;
		first = -1;
		second = -1;
		// Targets below 7 map to a single icon with the same number.
		if (target < 7) {
			first = target;
		} else
		if (target >= 7 && target < 18) {
			// For targets 7 to 17, second defaults to 27 and stays 27 in the cases that set only
			// first. Target 12 (case 5), for example, yields 27 and 27.
			second = 27;
			switch (target - 7) {
			case 0:
				first = 19;
				second = 15;
				break;
			case 1:
				first = 19;
				second = 28;
				break;
			case 2:
				first = 27;
				second = -1;
				break;
			case 3:
				first = 28;
				second = 28;
				break;
			case 4:
				first = 28;
				second = -1;
				break;
			case 5:
				first = 27;
				break;
			case 6:
				first = 19;
				second = -1;
				break;
			case 7:
				first = 28;
				break;
			case 8:
				first = 19;
				break;
			// Targets 16 and 17 reach this default and end with no icon, because first is still
			// -1.
			default:
				second = -1;
				break;
			}
		} else
		if (target >= 18 && target < 28) {
			// Only targets 18, 19 and 20 get an icon here. Targets 21 and above keep -1 for both
			// slots, so callers draw nothing for them.
			switch (target - 18) {
			case 0:
				first = 45;
				break;
			case 1:
				first = 46;
				break;
			case 2:
				first = 47;
				break;
			}
		}
		icons[0] = first;
		icons[1] = second;
	}

	/**
	 * Unlisted flags return -1, which drawGoals treats as "do not draw".
	 */
	public static int flagToIconId(int flag) {
		// Matches single bit values only. Any combined mask falls through to -1.
		switch (flag) {
		case 2:
			return 40;
		case 4:
			return 41;
		case 8:
			return 21;
		case 16:
			return 22;
		case 32:
			return 42;
		case 64:
			return 43;
		case 128:
			return 44;
		case 8192:
			return 30;
		case 1048576:
			return 23;
		case 2097152:
			return 24;
		case 4194304:
			return 25;
		case 8388608:
			return 26;
		default:
			return -1;
		}
	}

	public static DialogWindow createInfoDialog(final BaseScreen screen, int icon, ActionListener action, final String keyTitle, final String buttonText, final CachedLabel top, final CachedLabel bottom) {
		final ResourceLoader loader = screen.getAssets();
		float viewportWidth = screen.getWidth();
		float viewportHeight = screen.getHeight();
		float width = 1000.0f;
		float height = 810.0f;
		float offsetX = viewportWidth / 2.0f;
		// The dialog is centred horizontally in the viewport and vertically in the height left
		// after the scaled banner.
		float offsetY = (viewportHeight - screen.getGame().getScaledBannerHeight()) / 2.0f;
		final DialogWindow dialog = app.dialog.DialogFactory.createBaseDialog(loader, screen.getGame(), offsetX, offsetY, width, height, true, 10, null, true);
		// Every child is placed at x = width / 2 with the same anchor value, 10, which stacks them
		// in one column.
		float innerX = width/2.0f;
		float innerY = 40.0f;
		CachedLabel header = CachedLabel.createEffectLabel(loader, screen.getString(keyTitle),
				0, Colors.WHITE, innerX, innerY,
				10, 1.4f, 1.4f, 0.0f, null);
		dialog.addChild(header);
		final float buttonPadding = 30.0f;
		// The cursor restarts below the header, with the 30-unit spacing plus 40.
		innerY = header.getScaledHeight() + buttonPadding + 40.0f;
		if (icon >= 0) {
			ImageActor image = ImageActor.ofRegion(loader.getRegion(icon), innerX, innerY, 10, 5.0f);
			image.setScale(1.5f, 1.5f);
			dialog.addChild(image);
			// The scaled height already includes the 1.5 scale set just above.
			innerY += image.getScaledHeight() + buttonPadding;
		}
		if (top != null) {
			// The caller creates top and bottom, and this method only repositions and attaches
			// them.
			top.setOffset(innerX, innerY);
			dialog.addChild(top);
			innerY += top.getScaledHeight() + buttonPadding;
		}
		if (bottom != null) {
			bottom.setOffset(innerX, innerY);
			dialog.addChild(bottom);
			innerY += bottom.getScaledHeight() + buttonPadding;
		}
		BaseWidget button = createLabeledButton(loader, 81, innerX, innerY, buttonText, action);
		dialog.addChild(button);
		// The content height is the final cursor plus the button and a 40-unit bottom margin.
		// updateSize must follow so the new height takes effect.
		dialog.setContentHeight(innerY + button.getHeight() + 40.0f);
		dialog.updateSize();
		return dialog;
	}

	public static BaseWidget createLabeledButton(ResourceLoader loader, final int buttonIcon, float offsetX, float offsetY, String text,
			ActionListener listener) {
		CachedLabel buttonLabel = CachedLabel.createEffectLabel(loader, text, 0,
				Colors.WHITE, 0, 0, 17, 1.0f, 1.0f, 40.0f, null);
		buttonLabel.setTextOffsetY(-6.0f);
		// The height is read before the 1.6 scale is applied, so the button's height comes from
		// the unscaled label.
		float width, height = buttonLabel.getScaledHeight();
		buttonLabel.setScale(1.6f, 1.6f);
		buttonLabel.setMargin(0);
		float labelWidth = buttonLabel.getScaledWidth();
		// label plus icon and gap
		float contentWidth = 77.0f + labelWidth;
		// Buttons are at least 500 wide and grow to fit longer labels. A 300-wide label gives
		// content 377, width 500, a text offset of 61.5 and the icon at 366.5.
		width = 500.0f;
		if (width < contentWidth) {
			width = contentWidth;
		}
		float offset = (width - contentWidth) / 2.0f;
		buttonLabel.setOffset(offset, height / 2.0f);
		Group button = new Group();
		button.setOffset(offsetX, offsetY);
		button.setAnchor(10);
		button.setContentSize(width, height);
		button.setActionListener(listener);
		button.setBackdrop(new ColoredLabelDrawable(new NinePatchDrawable(loader.getPatch(4))));
		button.addChild(buttonLabel);
		BaseWidget image = ImageActor.ofRegion(loader.getRegion(buttonIcon),
				offset + labelWidth + 5.0f, height / 2.0f, 17, 0);
		// The icon is 48 scaled by 1.5, which is 72 on each side.
		image.setContentSize(48.f * 1.5f, 48.f * 1.5f);
		button.addChild(image);
		return button;
	}

	public static void showMessageDialog(final ResourceLoader loader, final BaseScreen screen, final Board board,
			float offsetX, float offsetY,
			String headerText, String header1, String message,
			int helpLabel, ActionListener helpAction, ActionListener action1, ActionListener action2,
			int closeLabel, ActionListener closeAction,
			boolean helpColored,
			boolean helpAvailable) {
		float dialogHeight = 810.0f;
		// Without a close action the dialog is built fullscreen, gets a visibility listener, and
		// shows no close label.
		boolean fullscreen = closeAction == null;
		// Showing help widens the dialog to 1000 instead of 900 and tightens the padding from 30
		// to 10.
		float dialogWidth = (helpAvailable ? 150 : 50) + 850.0f;
		DialogWindow dialog = app.dialog.DialogFactory.createBaseDialog(loader, screen.getGame(), offsetX, offsetY, dialogWidth, dialogHeight, fullscreen, 10, null, fullscreen);
		if (fullscreen) {
			dialog.addVisibilityListener(screen.getGame(), true);
		}
		float padding = helpAvailable ? 10.0f : 30.0f;
		BaseWidget header = CachedLabel.createEffectLabel(loader, headerText,
				0, helpColored ? Colors.RED : Colors.WHITE, 30.0f, 30.0f,
				9, 1.2f, 1.2f, 0.0f, null);
		dialog.addChild(header);
		float y;
		// A message replaces header1. header1 is drawn only when there is no message, on the
		// header's line just right of it.
		if (message != null) {
			y = header.getScaledHeight() + padding + 30.0f;
			CachedLabel label = CachedLabel.createEffectLabel(loader, "",
					0, Colors.LIGHT_BLUE, 30.0f, y,
					9, 1.2f, 1.2f, 0.0f, null);
			label.setWrappedText(message, 708.3333f, false);
			dialog.addChild(label);
			y += label.getScaledHeight() + padding;
		} else {
			if (header1 != null) {
				dialog.addChild(CachedLabel.createEffectLabel(loader, " " + header1,
						0, Colors.LIGHT_BLUE, header.getScaledWidth() + 30.0f, 30.0f,
						9, 1.2f, 1.2f, 0.0f, null));
			}
			y = header.getScaledHeight() + padding + 30.0f;
		}
		y += drawGoals(loader, screen, dialog, board, 30.0f, y, dialogWidth, padding);
		// The option row gets 10 more padding than the goals section.
		padding += 10.0f;
		// A negative helpLabel makes drawOptionRow add nothing and return 0.
		float optionsHeight = drawOptionRow(dialog, screen, 30.0f, y,
				padding, helpLabel, dialogWidth - 2.0f * 30.0f,
				51, helpAction, App.getInstance().getBooster0Text(),
				52, action1, App.getInstance().getBooster1Text(),
				53, action2, App.getInstance().getBooster3Text(),
				helpColored);
		y += optionsHeight;
		if (!fullscreen) {
			// The close label is placed relative to the option row's height: y + 60 -
			// optionsHeight / 2.
			dialog.addChild(CachedLabel.createSizedIconLabel(loader,
					screen.getString(closeLabel),
					dialogWidth - 30.0f, y + 60.0f - optionsHeight / 2.0f,
					20, 1.0f, 4, closeAction, 40.0f, 400.0f));
		}
		// A 30-unit bottom margin is added before sizing, and the dialog is shown only after
		// updateSize.
		dialog.setContentHeight(y + 30.0f);
		dialog.updateSize();
		screen.showDialogScreen(dialog, true);
	}

	public static DialogWindow createWinDialog(final GameHost host,
			final GameState screen, Board level,
			String levelName, boolean reportResult, RepeatButton repeat,
			boolean firstPerfect, boolean standalone, boolean dailyBonus) {
		// The effects must be non-null here, unlike in drawGoals, because the turn score is
		// read without a check.
		LevelProgress item = level.getEffects();
		if (reportResult) {
			// The level is reported only with reportResult, when the platform has game services.
			if (host.getPlatform().getGameServices() != null) {
				host.getPlatform().getGameServices().onLevelFinished(false, true, levelName, level.getEffects().getMovesUsed(), level.getCombo(), level.getEffects().getTurn().getScore(), level);
			}
		}
		// The score shown is the turn score plus the screen's level score offset.
		int levelScore = item.getTurn().getScore() + screen.getLevelScoreOffset();
		ActionListener closeAction = new ActionListener() {
			@Override public void onAction(BaseWidget actor) {
				host.getPlatform().dismiss();
			}
		};
		ActionListener retryAction = new ActionListener() {
			@Override public void onAction(BaseWidget r) {
				// The dialog is closed first. Training is marked passed only when the restart
				// succeeds and standalone is set.
				screen.closeDialog(r);
				if (screen.restartBoard(false, false)) {
					if (standalone) {
						LevelProgressStore.getInstance().setTrainingPassed(true, true);
					}
					screen.getGame().setInputLocked(false);
				}
			}
		};
		// A standalone level returns to "menu". Otherwise input is locked before the screen for
		// the current level's menu key is opened.
		ActionListener continueAction = new ActionListener() {
			@Override public void onAction(BaseWidget r) {
				if (standalone) {
					host.setScreen("menu");
				} else {
					host.setInputLocked(true);
					host.setScreen(GameState.getMenuKey(host.getLevelManager().getCurrentLevel()));
				}
			}
		};
		final ResourceLoader loader = screen.getAssets();
		IconLabel statsLabel;
		// The bonus label exists only for firstPerfect or dailyBonus, and firstPerfect takes the
		// +20 text.
		if (!firstPerfect && !dailyBonus) {
			statsLabel = null;
		} else {
			String bonusText = screen.formatString(104, firstPerfect ? " +20" : " +15");
			statsLabel = new IconLabel(loader, bonusText, 81, 72.0f, -10.0f, 20.0f);
		}
		// The score line reads string 18, a colon and levelScore. The number of thresholds passed
		// is handed over alongside the repeat button and the optional bonus label.
		return app.dialog.DialogFactory.createFullDialog(loader, screen,
				false, standalone ? screen.getStartText() : screen.getTitleText(host),
				true, -1, screen.getString(18) + ": " + levelScore,
				firstPerfect ? screen.getString(105) : null, screen.getString(22), continueAction, 4,
				screen.getString(21), retryAction, 8, 12, item.countThresholdsPassed(), repeat, false, closeAction,
				statsLabel, null);
	}
}
