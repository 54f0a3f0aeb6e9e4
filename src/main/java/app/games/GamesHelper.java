/*
 * Connects to Google Play Games services, opens the achievements and leaderboards screens, and
 * holds level results until they can reach the services. Level results set flags and best scores
 * in a GameProgress record kept in a private file; syncProgress sends whatever is pending once
 * connected, clears it and saves what is left. A connect runs automatically on activity start, but
 * a failure opens the sign-in resolution only after an explicit signIn, and its result returns
 * through onActivityResult, which reconnects. Registered listeners hear of each connect, failure
 * and sign-out.
 */
package app.games;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import app.engine.ViewListener;
import app.ui.DialogHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.dalteno.threematch2.android.R;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

public class GamesHelper
	extends ActivityLifecycleListener
	implements GoogleApiClient.ConnectionCallbacks
		,	GoogleApiClient.OnConnectionFailedListener
	
{	
    /**
     * True while a sign-in resolution started here is open; further failures are ignored until
     * onActivityResult clears it.
     */
    private boolean resolving = false;
    
    /**
     * Set only by signIn. A failed automatic connect from onActivityStart opens no resolution
     * unless this flag or signInPending is set.
     */
    private boolean connectRequested = false;
    private boolean signInPending = false;
                    
	final String tag = GamesHelper.class.getSimpleName ();
	
	private Activity activity;
	private Context appContext;
	private GoogleApiClient apiClient;
	/**
	 * Request code of the sign-in resolution; results with other codes, such as the 5001 used for
	 * the overview screens, are ignored by onActivityResult.
	 */
	private static final int RC_SIGN_IN = 9001;
	
	private String getResString (int stringResId) {
		return appContext.getString (stringResId);
	}
	
	/**
	 * Raw list of ViewListener objects, cast back on each notification; addListener keeps entries
	 * unique.
	 */
	private ArrayList listeners;
	
	public GamesHelper (Activity activity) {
		this.activity = activity;
		
		listeners = new ArrayList ();
		appContext = activity.getApplicationContext ();
		
		// Built against the activity so resolution screens can be started; it does not connect
		// until onActivityStart or signIn.
		apiClient = new GoogleApiClient.Builder (activity)
			.addConnectionCallbacks (this)
			.addOnConnectionFailedListener (this)
			.addApi (Games.API)
			.addScope (Games.SCOPE_GAMES)
			.build ();
			
		// appContext has to be set first, because GameProgress reads its file through the outer
		// appContext; the progress field initializer has already run before this body.
		progress.loadFromFile (appContext);
	}
	
	private void notifyListeners () {
		Iterator iter = listeners.iterator ();
		while (iter.hasNext ()) {
			ViewListener listener = (ViewListener) iter.next ();
			listener.onViewReady (this);
		}
	}
	
	/**
	 * Posts to the activity's UI thread, and does nothing when activity is null.
	 */
	private void runOnUi (Runnable runnable) {

		if (activity != null) {
			activity.runOnUiThread (runnable);
		}
	}
	
	@Override
	public void showAchievements () {

		runOnUi (new Runnable () {
		
			@Override
			public void run () {
				// Signed out: a message dialog is shown instead of the achievements screen.
				if (isSignedIn ()) {
					activity.startActivityForResult (Games.Achievements.getAchievementsIntent (apiClient), 5001);
				}
				else {
					AlertDialog popup = DialogHelper.createMessageDialog (activity, getResString (R.string.achievements_not_available));
					popup.show ();
				}
			}
		});
	}
	
	@Override
	public void restoreFlags (boolean hammerUnlocked, boolean magicWaterUnlocked) {
		if (hammerUnlocked) {
			progress.hammerUnlocked = true;
		}
		if (magicWaterUnlocked) {
			progress.magicWaterUnlocked = true;
		}
		syncProgress ();
	}
	
	@Override
	public void addListener (ViewListener listener) {
		if (!listeners.contains (listener)) {
			listeners.add (listener);
		}
	}
	
	@Override
	public void signOut () {
		connectRequested = false;
		// Clearing connectRequested first means a later automatic connect failure opens no
		// resolution until signIn is called again.
		Games.signOut (apiClient);
		if (apiClient.isConnected ()) {
			apiClient.disconnect ();
		}
		notifyListeners ();
	}
	
	@Override
	public boolean isSignedIn () {
		return apiClient != null && apiClient.isConnected ();
	}
	
	@Override
	public void onLevelCompleted (int gameType, int score, int coins) {
		recordProgress (gameType, score, coins);
		updateLeaderboard (gameType, score);
		syncProgress ();
	}
			
	@Override
	public void signIn () {
		connectRequested = true;
		apiClient.connect ();
	}
	
	@Override
	public void showLeaderboards () {

		runOnUi (new Runnable () {
		
			@Override
			public void run () {
				if (isSignedIn ()) {
					activity.startActivityForResult (Games.Leaderboards.getAllLeaderboardsIntent (apiClient), 5001);
				}
				else {
					AlertDialog popup = DialogHelper.createMessageDialog (activity, getResString (R.string.leaderboards_not_available));
					popup.show ();
				}
			}
		});
	}
	
	@Override
	public void onActivityResult (int requestCode, int responseCode, Intent intent) {

        // A sign-in result ends resolving; success retries the connection, and any other code
        // shows an error dialog.
        if (requestCode == RC_SIGN_IN) {
		    connectRequested = false;
            resolving = false;
            
            if (responseCode == Activity.RESULT_OK) {
                apiClient.connect ();
            }
            else {
	            DialogHelper.showErrorDialog (activity, requestCode, responseCode, R.string.signin_other_error);
            }
        }
	}	
	
	@Override
	public void onActivityStart () {
		Log.d (tag, "onStart(): connecting");
		// Connects on every start; a failure here stays silent unless signIn set connectRequested.
		apiClient.connect ();			
	}
	
	@Override
	public void onActivityStop () {
		Log.d (tag, "onStop(): disconnecting");
		if (apiClient.isConnected ()) {
			apiClient.disconnect ();
		}
	}
	
	@Override
	public void onConnected (Bundle connectionHint) {
		Log.d (tag, "onConnected(): connected to Google APIs");
		notifyListeners ();
		
		// Results queued while offline are sent on the UI thread, and a toast tells the player
		// they will be uploaded.
		if (!progress.isEmpty ()) {
			runOnUi (new Runnable () {
				@Override
				public void run () {
					syncProgress ();
					Toast.makeText (appContext, getResString (R.string.your_progress_will_be_uploaded), Toast.LENGTH_LONG).show ();
				}
			});
		}
	}
	
	@Override
	public void onConnectionFailed (final ConnectionResult result) {
		Log.d (tag, "onConnectionFailed(): attempting to resolve");
		if (resolving) {
			Log.d (tag, "onConnectionFailed(): already resolving");
			return;
		}
		
	    runOnUi (new Runnable () {
		    
            @Override
            public void run () {

                // Only a requested sign-in opens the resolution UI; both flags are cleared so one
                // request opens at most one resolution.
                if (connectRequested || signInPending) {
                    signInPending = false;
                    connectRequested = false;
	                resolving = true;
	                                        
                    // When this returns false, resolving is reset so a later failure can try
                    // again.
                    if (!DialogHelper.resolveConnectionError (activity, apiClient, result, RC_SIGN_IN, getResString (R.string.signin_other_error))) {
                        resolving = false;
                    }                
                }
            }
		});
		
		// Listeners are notified of the failure even when no resolution is shown.
		notifyListeners ();
	}
	
	@Override
	public void onConnectionSuspended (int cause) {
		Log.d (tag, "onConnectionSuspended(): attempting to connect");
		// Reconnects straight away on suspension.
		apiClient.connect ();
	}
	
	/**
	 * Results not yet sent: flags for achievements to unlock and best scores to submit, where -1
	 * means no score pending.
	 */
	class GameProgress {
	
		boolean hammerUnlocked = false;
		boolean magicWaterUnlocked = false;		
		boolean coins100Earned = false;
		boolean expert25Done = false;
		boolean normal50Done = false;
		
		int expertBestScore = -1;
		int normalBestScore = -1;			
		
		private int toInt (boolean bool) {
			return bool ? 1 : 0;
		}
		
		/**
		 * Reads the comma list from serialize by position. Example: 1,0,0,0,0,-1,1200 sets
		 * hammerUnlocked and normalBestScore 1200, with any positive number counting as true;
		 * fields past the seventh are ignored.
		 */
		private void parseSaved (String fileSaved) {
			if (fileSaved == null || fileSaved.length () <= 0) {
				return;
			}
			
			String [] values = fileSaved.split (",");
			if (values.length <= 0) {
				return;
			}
			
			for (int i = 0; i < values.length; ++i) {
				String value = values [i];
				
				int intValue = -2;				
				
				try {
					// trim strips the newline that loadFromFile adds after each line.
					intValue = Integer.parseInt (value.trim ());
				}
				catch (Exception e) {
				}
				
				// A field below -1 (serialize's "no score pending") or an unparsable one ends
				// parsing. It and all later fields keep their defaults.
				if (intValue < -1) {
					return;
				}
				
				switch (i) {
				case 0:
					hammerUnlocked = intValue > 0;
					break;
				case 1:
					magicWaterUnlocked = intValue > 0;
					break;
				case 2:
					coins100Earned = intValue > 0;
					break;
				case 3:
					expert25Done = intValue > 0;
					break;
				case 4:
					normal50Done = intValue > 0;
					break;
				case 5:
					expertBestScore = intValue;
					break;
				case 6:
					normalBestScore = intValue;
					break;
				}
			}				
		}
		
		/**
		 * Writes the seven fields in the order parseSaved reads them, booleans as 1 or 0.
		 */
		private String serialize () {
			return new StringBuffer ()
				.append (toInt (hammerUnlocked)).append (",")
				.append (toInt (magicWaterUnlocked)).append (",")
				.append (toInt (coins100Earned)).append (",")				
				.append (toInt (expert25Done)).append (",")				
				.append (toInt (normal50Done)).append (",")
				.append (expertBestScore).append (",")
				.append (normalBestScore).toString ();
		}
		
		/**
		 * True when nothing is pending; onConnected uses it to decide whether to sync and show the
		 * toast.
		 */
		boolean isEmpty () {
			return !hammerUnlocked &&
				!magicWaterUnlocked &&
				!coins100Earned &&
				!expert25Done &&
				!normal50Done &&
				expertBestScore < 0 &&
				normalBestScore < 0;
		}

	    /**
	     * Reads the private file line by line, adding a newline after each, then parses it; a
	     * missing or unreadable file is ignored and the defaults stay.
	     */
	    public void loadFromFile (Context context) {

			StringBuffer fileContent = new StringBuffer ();

	        try {
	            BufferedReader reader = new BufferedReader (new InputStreamReader (appContext.openFileInput ("abc")));
	            String line = null;
	            
	            while ((line = reader.readLine ()) != null) {
	                fileContent.append (line)
	                    .append ("\n");
	            }
	            reader.close ();
	        }
	        catch (Exception e) {
	        } 
	        
	        parseSaved (fileContent.toString ());
	    }
	
	    /**
	     * Overwrites the private file with the serialized record; write errors are ignored.
	     */
	    public void saveToFile (Context context) {
	    	String save = serialize ();
	    
	        if (save != null) {
	            try {
	                FileOutputStream stream = appContext.openFileOutput ("abc", Context.MODE_PRIVATE);               
	                stream.write (save.getBytes ());
	                stream.close ();
	            }
	            catch (Exception e) {
	            }
	        }
	    }
	}	
	
	GameProgress progress = new GameProgress ();
	        
	/**
	 * Example: gameType 1, score 260000, coins 120 sets both the coin and the expert flag, while
	 * gameType 0 needs 500000 for the normal flag. Nothing is cleared here.
	 */
	void recordProgress (int gameType, int score, int coins) {
		if (coins >= 100) {
			progress.coins100Earned = true;
		}

        if (gameType == 1 && score >= 250000) {
            progress.expert25Done = true;
        }
        else if (gameType == 0 && score >= 500000) {
            progress.normal50Done = true;
        }
    }
    
	/**
	 * When connected, each pending achievement is unlocked and each pending score submitted, then
	 * cleared. The file is saved either way, so offline results persist and sent ones are not sent
	 * again after a restart.
	 */
	void syncProgress () {
		if (isSignedIn ()) {
			if (progress.hammerUnlocked) {
				Games.Achievements.unlock (apiClient, getResString (R.string.achievement_explore_hammer));
				progress.hammerUnlocked = false;
			}
			
			if (progress.magicWaterUnlocked) {
				Games.Achievements.unlock (apiClient, getResString (R.string.achievement_explore_magic_water));
				progress.magicWaterUnlocked = false;
			}
			
			if (progress.coins100Earned) {
				Games.Achievements.unlock (apiClient, getResString (R.string.achievement_earn_100_coins));
				progress.coins100Earned = false;
			}

            if (progress.expert25Done) {
				Games.Achievements.unlock (apiClient, getResString (R.string.achievement_expert_25));
                progress.expert25Done = false;
            }

            if (progress.normal50Done) {
				Games.Achievements.unlock (apiClient, getResString (R.string.achievement_normal_50));
                progress.normal50Done = false;
            }			
			
			if (progress.expertBestScore >= 0) {
				Games.Leaderboards.submitScore (apiClient, getResString (R.string.leaderboard_expert_levels_progress), progress.expertBestScore);
				progress.expertBestScore = -1;
			}
			
			if (progress.normalBestScore >= 0) {
				Games.Leaderboards.submitScore (apiClient, getResString (R.string.leaderboard_normal_levels_progress), progress.normalBestScore);
				progress.normalBestScore = -1;
			}			
        }
        
        progress.saveToFile (appContext);
	}
	
	/**
	 * Keeps the highest pending score per mode. Example: pending -1, then 1200 stores 1200, and a
	 * later 900 leaves it. After a sync resets it to -1, the next score becomes pending whatever
	 * its value; other game types are ignored.
	 */
	void updateLeaderboard (int gameType, int score) {
        if (gameType == 1 && progress.expertBestScore < score) {
            progress.expertBestScore = score;
            return;
        }

        if (gameType == 0 && progress.normalBestScore < score) {
            progress.normalBestScore = score;
        }
	}
}
