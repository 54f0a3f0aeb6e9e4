/*
 * Runs the game as an Android activity on libGDX's AndroidApplication and also acts as the
 * GameServices object the game calls back into. onCreate builds the billing manager, the lifecycle
 * helper and the GameHost, places the game view in a FrameLayout, then starts analytics, a Remote
 * Config fetch and finally the host. The activity's lifecycle callbacks are passed on to the host
 * and the lifecycle listener, and onDestroy releases them. The keepScreenOn field mirrors the
 * window's keep-screen-on flag so that repeated requests can be skipped. onLevelFinished,
 * onCoinsSpent and onDebugAction return early in production builds.
 */
package com.dalteno.threematch2.android;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.engine.BuildFlags;
import app.engine.GameServices;
import app.engine.GameUtils;
import app.engine.ListenerHub;
import app.engine.MainGame;
import app.games.ActivityLifecycleListener;
import games.GameHost;
import app.games.GamesHelper;
import app.games.MarketLauncher;
import app.games.ProgressHelper;
import app.prefs.LevelProgressData;
import app.prefs.LevelProgressStore;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.quasavel.BillingDataSource;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import analytics.AnalyticsConfig;

import game.board.Board;
import game.board.LevelProgress;

public class AndroidLauncher extends AndroidApplication implements GameServices
{
	/**
	 * Billing backend created in onCreate. It is handed to GameHost and has its observers released
	 * in onDestroy.
	 */
	private ListenerHub billing;
	
	/**
	 * Last value written to FLAG_KEEP_SCREEN_ON by setKeepScreenOn. It changes only when the flag
	 * was actually added or cleared.
	 */
	private boolean keepScreenOn;
    /**
     * Receives onStart, onStop and onActivityResult from this activity. It is created as a
     * GamesHelper.
     */
    private ActivityLifecycleListener lifecycleListener;

    /**
     * Started at the end of onCreate, paused and resumed with the activity, and destroyed in
     * onDestroy.
     */
    private GameHost gameHost;
    private FrameLayout gameContainer;
    /**
     * Null if getInstance throws during setup, and set back to null in onDestroy.
     * getRemoteConfigString checks for this.
     */
    private FirebaseRemoteConfig remoteConfig;

    /**
     * Set true in onPause and false in onResume.
     */
    public boolean paused;

    /**
     * Installs settings and the XML defaults, then fetches. Fetched values are activated only when
     * the fetch succeeds. Any exception during setup is caught and ignored, which leaves the game
     * running on whatever config state had been reached.
     */
    private void setupRemoteConfig() {
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
            remoteConfig.setConfigSettingsAsync(configSettings);
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

            // Within this window, fetch returns cached values instead of asking the server again.
            long cacheExpiration = 3600; // 1 hour in seconds.
            remoteConfig.fetch(cacheExpiration)
                    .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                // Until activate runs, getString keeps returning the defaults or
                                // the values activated earlier.
                                remoteConfig.activate();
                            }
                        }
                    });
        }
        catch (Exception ex) {
        }
    }

    /**
     * Returns null before setup or after onDestroy. Otherwise it returns the active or default
     * value for key.
     */
    public String getRemoteConfigString(String key) { return remoteConfig != null ? remoteConfig.getString(key) : null; }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Looks up AsyncTask by name before the libGDX setup runs. If the class is missing, the
		// failure is only logged.
		try {
			Class<?> asyncTask = Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			Log.w("myprogramname", "Can't load AsyncTask");
		}

		super.onCreate(savedInstanceState);
		
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();

		// Wakelock and sensors stay off. Keeping the screen awake is handled through the window
		// flag in setKeepScreenOn instead.
		config.useWakelock = false;		
		config.useCompass = false;
		config.useAccelerometer = false;
	
		// billing and lifecycleListener must exist before GameHost, because its constructor takes
		// both. The data source is created with every SKU, and coinSkus is passed in separately.
		billing = new BillingManager(this, BillingDataSource.getInstance(getApplication(), BillingManager.allSkus, null, BillingManager.coinSkus));
		lifecycleListener = new GamesHelper(this);
		gameHost = new GameHost(this, billing, null, this, lifecycleListener);

		gameContainer = new FrameLayout(this);
		// initializeForView starts libGDX with MainGame and returns its view. The host receives
		// the container before the view is added to it.
		View gameView = initializeForView(new MainGame(gameHost), config);
		gameHost.attachContainer(gameContainer);

		gameContainer.addView(gameView);
		// Keeps the status bar shown: the window is not fullscreen.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(gameContainer);

        AnalyticsConfig.init(this);

        // The fetch finishes asynchronously, so early getRemoteConfigString calls may see only the
        // defaults.
        setupRemoteConfig();

        // Started last, once the view, analytics and remote config setup are in place.
        gameHost.start();
	}

	@Override
	protected void onDestroy() {
        super.onDestroy();

        // The host is destroyed before billing removes its LiveData observers.
        if (gameHost != null)
            gameHost.destroy();

        if (billing != null)
            billing.onDestroy();

        remoteConfig = null;
        ProgressHelper.applyProgress(null);
    }
	
    @Override
    protected void onStart() {

        super.onStart();

        if (lifecycleListener != null)
            lifecycleListener.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (lifecycleListener != null)
            lifecycleListener.onStop();
    }



	@Override
	protected void onPause() {
		super.onPause();

        if (gameHost != null)
            gameHost.pause();

        paused = true;
    }

	@Override
	protected void onResume() {

		super.onResume();

        if (gameHost != null)
            gameHost.resume();

        // Runs on every resume with onlyIfChanged false, so the flag is added again even when
        // keepScreenOn is already true.
        setKeepScreenOn(true, false);

        paused = false;

    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (lifecycleListener != null)
            lifecycleListener.onActivityResult(requestCode, resultCode, data);

    }

    public boolean isNetworkConnected() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        // False when there is no active network, or when the active one reports that it is not
        // connected.
        return (networkInfo != null && networkInfo.isConnected());
    }

    // Tells whether setKeepScreenOn with the same arguments would add or clear the window flag
    public boolean canSetKeepScreenOn(boolean screenOn, boolean onlyIfChanged) {
        boolean touchesFlag = false;
        if (screenOn) {
            // Reduces to: always true when onlyIfChanged is false; otherwise true only when
            // screenOn differs from keepScreenOn.
            if (!onlyIfChanged || onlyIfChanged && !keepScreenOn)
                touchesFlag = true;

        } else
        if (!onlyIfChanged || onlyIfChanged && keepScreenOn)
            touchesFlag = true;
        // Uses the same conditions as setKeepScreenOn but leaves the window alone. For example,
        // with keepScreenOn false, (false, true) returns false.
        return touchesFlag;
    }

    public void rateApp() {
        MarketLauncher.rateApp(this);
    }

    /**
     * With onlyIfChanged true, nothing happens if screenOn already equals keepScreenOn. With
     * false, the flag is always applied. keepScreenOn changes only when the flag was touched.
     * Example: with keepScreenOn true, (true, true) does nothing and (false, true) clears it.
     */
    public void setKeepScreenOn(boolean screenOn, boolean onlyIfChanged) {
        // newKeepScreenOn is copied into keepScreenOn only when flagTouched is set, so its initial
        // false never leaks on the path that does nothing.
        boolean newKeepScreenOn = false;
        boolean flagTouched = false;
        if (screenOn) {
            if (!onlyIfChanged || onlyIfChanged && !keepScreenOn) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                newKeepScreenOn = true;
                flagTouched = true;
            }
        } else
        if (!onlyIfChanged || onlyIfChanged && keepScreenOn) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            newKeepScreenOn = false;
            flagTouched = true;
        }

        if(flagTouched)
            keepScreenOn = newKeepScreenOn;
    }

    @Override
    public void onLevelProgress(String sku, int itemId, LevelProgressData levelProgressData){}

    /**
     * Builds a level result event name in debug builds.
     */
    @Override
    public void onLevelFinished(boolean result, boolean failed, String levelName, int movesLeft, int stars, int score, Board board){
        if(BuildFlags.isProduction())
            return;
        // In non-production builds, the name is built only when moves remain.
        if(GameApplication.debugBuild && movesLeft > 0) {
            String gaEventName = getString(R.string.gaversion);
            try {

                LevelProgress levelData = board.getEffects();

                StringBuffer evBuffer = new StringBuffer();
                // Keeps the text after the first "levelname_" (10 characters long). For example,
                // "levelname_12" gives "12". Names without the marker are used whole.
                String levelNumber = levelName.contains("levelname_") ? levelName.substring(levelName.indexOf("levelname_")+10) : levelName;
                // Letter code is r for a result, p for failed without a result, and f otherwise.
                // For example, result false, failed true, level "12" and 3 moves appends
                // "pl_12_m3" to the prefix.
                evBuffer.append(gaEventName).append(result ? "r" : failed ? "p" : "f").append("l_").append(levelNumber).append("_m").append(movesLeft);

                // Bonus and extra are added only when positive, while target is always added.
                if(levelData.getBonus() > 0)
                    evBuffer.append("_em").append(levelData.getBonus());

                evBuffer.append("_im").append(levelData.getTarget());

                if(levelData.getExtra()>0)
                    evBuffer.append("_h").append(levelData.getExtra());

                evBuffer.append("_s").append(stars);
                if(failed)
                    evBuffer.append("_sf").append(score);
                // Needs at least three thresholds. A shorter array, or a null board, throws and is
                // caught below.
                evBuffer.append("_tf").append(levelData.getThresholds()[0])
                        .append("_ts").append(levelData.getThresholds()[1])
                        .append("_th").append(levelData.getThresholds()[2]).append("_");

            }catch (Exception ex){
                GameUtils.logDebug("GA ERROR="+ex.toString());
            }
        }
    }

	@Override
	public void onCoinsSpent(int itemType){
        // Reads the mode, the last level and the last expert level from LevelProgressStore and
        // strips the "levelname_" prefix as onLevelFinished does. It then maps item types 3, 4 and
        // 5 to coin action strings, and any other type returns.
        if(GameApplication.debugBuild) {
            if(BuildFlags.isProduction())
                return;
            int levelsMode = LevelProgressStore.getInstance().getLevelsMode();
            String lastSubModeLevelName = LevelProgressStore.getInstance().getLastExpertLevel();
            String lastSubModeLevelDescription = "";
            String modeLevel = LevelProgressStore.getInstance().getLastLevel();
            String modeLevelUserString = "";
            if (modeLevel.contains("levelname_")) {
                modeLevelUserString = modeLevel.substring(modeLevel.indexOf("levelname_") + 10);
            }
            if (lastSubModeLevelName.contains("levelname_")) {
                lastSubModeLevelDescription = lastSubModeLevelName.substring(lastSubModeLevelName.indexOf("levelname_") + 10);
            }
            int resId = 0;
            if(itemType == 3)
                resId =  R.string.coinsActionCoins1;
            else if(itemType == 4)
                resId = R.string.coinsActionCoins5;
            else if(itemType == 5)
                resId = R.string.coinsActionCoins10;
            else return;
            String action = getString(resId);
        }
    }

    @Override
    public void onDebugAction() {
        // Does nothing beyond the build checks.
        if(GameApplication.debugBuild) {
            if(BuildFlags.isProduction())
                return;

        }
    }

}
