/*
 * Implements the game's Platform on Android by returning the services it was constructed with and
 * by driving the activity and a bottom banner. The launcher calls attachContainer, then start on
 * the UI thread, and forwards pause, resume and destroy to the banner, so those three must come
 * after start. Calls that touch views or start activities are posted with runOnUiThread because
 * the game makes them from its render thread. Several Platform callbacks have nothing to do here
 * and are empty.
 */
package games;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.dalteno.threematch2.android.AndroidLauncher;
import com.google.android.gms.ads.AdSize;

import java.io.File;
import java.util.Locale;

import app.analytics.AnalyticsSink;
import app.engine.GameServices;
import app.engine.ListenerHub;
import app.engine.Overlay;
import app.engine.Platform;
import app.games.ActivityLifecycleListener;
import app.games.BannerAdView;
import app.games.MarketLauncher;

/**
 * The game's Android platform: billing, game services and the Play Games overlay handed over by the
 * launcher, and the bottom banner, which stays hidden until showAd. The game calls in from its GL
 * thread, so view and activity work is passed to the UI thread.
 */
public class GameHost implements Platform
{
	private final AndroidLauncher activity;
	private final ListenerHub billing;
	private final AnalyticsSink analytics;
	private final GameServices services;
	private final ActivityLifecycleListener games;

	/**
	 * start dereferences this, so attachContainer must be called first.
	 */
	private FrameLayout container;
	/**
	 * Null until start; getBannerHeight checks for that, but pause, resume and destroy assume the
	 * banner exists.
	 */
	private BannerAdView banner;

	public GameHost(AndroidLauncher activity, ListenerHub billing, AnalyticsSink analytics, GameServices services, ActivityLifecycleListener games) {
		this.activity = activity;
		this.billing = billing;
		this.analytics = analytics;
		this.services = services;
		this.games = games;
	}

	/**
	 * The layout that start adds the banner to.
	 */
	public void attachContainer(FrameLayout container) {
		this.container = container;
	}

	/**
	 * Adds the banner at the bottom centre, hidden, and loads its remote-config settings. Runs on the
	 * UI thread, after attachContainer.
	 */
	public void start() {
		banner = new BannerAdView(activity);
		banner.setAdSize(AdSize.BANNER);
		// 1: non-personalised ads only.
		banner.setAllowAdsType(1);
		// Created as GONE so it takes no space until showAd makes it visible.
		banner.setVisibility(View.GONE);
		container.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		banner.loadConfig();
	}

	public void pause() {
		banner.pauseAds();
	}

	public void resume() {
		banner.resumeAds();
	}

	public void destroy() {
		banner.destroyAds();
	}

	private void setBannerVisibility(final int visibility) {
		// Posted to the UI thread because Android views may only be changed there, and the game
		// calls hideAd and showAd from its own thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				banner.setVisibility(visibility);
			}
		});
	}

	@Override
	public AnalyticsSink getAnalytics() {
		return analytics;
	}

	@Override
	public ListenerHub getBilling() {
		return billing;
	}

	@Override
	public GameServices getGameServices() {
		return services;
	}

	/**
	 * The height in pixels the shown banner takes at the bottom of the screen; 0 while it is hidden.
	 */
	@Override
	public float getBannerHeight() {
		// The null check covers calls made before start; a GONE banner reports 0 so the game
		// reserves no room for it.
		if (banner == null || banner.getVisibility() != View.VISIBLE) {
			return 0;
		}
		// getHeight is the laid-out height, so it can still be 0 until the first layout pass after
		// the banner is shown.
		return banner.getHeight();
	}

	@Override
	public Overlay getPlayGames() {
		return games;
	}

	@Override
	public boolean isNetworkAvailable() {
		return activity.isNetworkConnected();
	}

	/**
	 * Hides the banner.
	 */
	@Override
	public void hideAd() {
		setBannerVisibility(View.GONE);
	}

	/**
	 * Opens a mail app with the given parts; any of them may be null. attachment is a file path.
	 */
	@Override
	public void sendReport(final String recipient, final String subject, final String body, final String attachment) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type limits the chooser to apps that handle mail.
				intent.setType("message/rfc822");
				if (recipient != null) {
					// EXTRA_EMAIL expects an array of addresses, even when there is only one
					// recipient.
					intent.putExtra(Intent.EXTRA_EMAIL, new String[] { recipient });
				}
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				intent.putExtra(Intent.EXTRA_TEXT, body);
				if (attachment != null) {
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(attachment)));
				}
				// As in MarketLauncher, a failure to start the activity is swallowed.
				try {
					// The chooser lets the player pick a mail app and uses subject as its title.
					activity.startActivity(Intent.createChooser(intent, subject));
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Keeps the screen on while the player is active.
	 */
	@Override
	public void setUserActive(final boolean active) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.setKeepScreenOn(active, true);
			}
		});
	}

	@Override
	public void showRating() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.rateApp();
			}
		});
	}

	/**
	 * The default locale in "pt_BR" form.
	 */
	@Override
	public String getLocale() {
		// Locale.toString joins language and country with an underscore, or gives the language
		// alone, such as "de", when no country is set.
		return Locale.getDefault().toString();
	}

	/**
	 * Opens a sister game, or its store page when it is not installed. id is the banner icon:
	 * 54 and 55 (banner_match_candy1/2) are the candy game, 56 (banner_jewels_jems) the jewels game.
	 */
	@Override
	public void openPage(final int id) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any id other than 56 maps to game 0.
				MarketLauncher.launchGame(activity, id == 56 ? 1 : 0);
			}
		});
	}

	@Override
	public void saveScreenshot(FileHandle fileHandle, Pixmap pixmap) {
		// Runs on the calling thread, unlike the view work above, because it touches no view.
		PixmapIO.writePNG(fileHandle, pixmap);
	}

	/**
	 * Shows the banner; every caller passes 2.
	 */
	@Override
	public void showAd(int id) {
		// id is not used in the decision.
		setBannerVisibility(View.VISIBLE);
	}

	/**
	 * The close button of the level-end dialog; nothing more to do here.
	 */
	@Override
	public void dismiss() {
	}

	/**
	 * The confirmed resume-level prompt; nothing more to do here.
	 */
	@Override
	public void onDialogConfirmed() {
	}

	/**
	 * The menu's rate button (icon_giveme5), shown once a level is done.
	 */
	@Override
	public void showPlatformUi() {
		// Goes through showRating, so this call also runs on the UI thread.
		showRating();
	}

	/**
	 * The free coin gift was granted; nothing more to do here.
	 */
	@Override
	public void onBonusGranted() {
	}

	@Override
	public String resolveString(String key) {
		// Delegates to the activity's remote-config lookup.
		return activity.getRemoteConfigString(key);
	}
}
