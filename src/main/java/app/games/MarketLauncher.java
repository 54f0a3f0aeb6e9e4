package app.games;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public abstract class MarketLauncher {
	

	/**
	 * Indexed by launchGame; an index outside this array throws ArrayIndexOutOfBoundsException.
	 */
	public static String [] gamePackages = new String [] {
		"com.candy.puzzle.android"	,
		"com.jewels.gems.android"
	};
	
	/**
	 * NEW_TASK allows starting from a non-activity flow into its own task, and
	 * INCLUDE_STOPPED_PACKAGES lets stopped packages match.
	 */
	private static void addLaunchFlags (Intent intent) {
		int flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES |
		            Intent.FLAG_ACTIVITY_CLEAR_TOP | 
		            Intent.FLAG_ACTIVITY_NEW_TASK;
		
		intent.addFlags (flags);
	}
	
	public static Uri getOwnMarketUri (Activity activity) {
		return Uri.parse (getMarketPrefix () + activity.getPackageName ());
	}
	
	public static Uri getMarketUri (Activity activity, String pkg) {
		return Uri.parse (getMarketPrefix () + pkg);
	}
	
	private static String getMarketPrefix () {
		return "market://details?id=";
	}
	
	private static boolean isPackageInstalled (Activity activity, String pkg) {
		try {
			// getPackageInfo throws when the package is absent, and that maps to false.
			activity.getPackageManager ().getPackageInfo (pkg, PackageManager.GET_ACTIVITIES);
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}
	
	public static void launchGame (Activity activity, int idx) {
		String pkg = gamePackages [idx];
		
		if (!isPackageInstalled (activity, pkg)) {
			openMarketPage (activity, pkg);
		}
		else {
			try {
				Intent intent = new Intent (Intent.ACTION_MAIN);
				// Targets an activity named AndroidLauncher inside the game's own package, so each
				// listed game must provide one.
				intent.setComponent (new ComponentName (pkg, pkg + ".AndroidLauncher"));
				addLaunchFlags (intent);
				activity.startActivity (intent);
			}
			catch (Exception e) {
			}
		}
	}
	
	private static void openOwnMarketPage (Activity activity) {
		try {
			Intent intent = new Intent (Intent.ACTION_VIEW);
			intent.setData (getOwnMarketUri (activity));
			addLaunchFlags (intent);
			activity.startActivity (intent);
		}
		catch (Exception e) {
		}
	}
	
	private static void openMarketPage (Activity activity, String pkg) {
		try {
			Intent intent = new Intent (Intent.ACTION_VIEW);
			intent.setData (getMarketUri (activity, pkg));
			addLaunchFlags (intent);
			activity.startActivity (intent);
		}
		catch (Exception e) {
		}
	}

	public static void rateApp (Activity activity) {
		openOwnMarketPage (activity);
	}
}
