/*
 * Base for the Play Games overlay: the launcher's onStart and onStop reach subclasses through
 * onActivityStart and onActivityStop, while onActivityResult does nothing unless overridden.
 */
package app.games;

import android.content.Intent;

import app.engine.Overlay;

/**
 * An Overlay that follows the launcher activity: the launcher forwards its onStart, onStop and
 * onActivityResult here.
 */
public abstract class ActivityLifecycleListener implements Overlay {

	public void onStart () {
		onActivityStart ();
	}

	public void onStop () {
		onActivityStop ();
	}

	public abstract void onActivityStart ();

	public abstract void onActivityStop ();

	/**
	 * Results of activities started for a request code; ignored unless overridden.
	 */
	public void onActivityResult (int requestCode, int responseCode, Intent intent) {
	}
}
