/*
 * Builds and shows AlertDialogs for the sign-in flow, and decides whether a failed Play services
 * connection can be handed to the resolution activity it offers. Each method creates a fresh
 * dialog, so no state is shared between calls.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Message dialogs for the Play Games sign-in, used by GamesHelper.
 */
public abstract class DialogHelper {

	/**
	 * A dialog showing message with one OK button; the caller shows it.
	 */
	public static AlertDialog createMessageDialog (Activity activity, String message) {
		return new AlertDialog.Builder (activity)
			.setMessage (message)
			.setNeutralButton (android.R.string.ok, null)
			.create ();
	}

	/**
	 * Shows the message messageResId after the activity started for requestCode returned
	 * responseCode.
	 */
	public static void showErrorDialog (Activity activity, int requestCode, int responseCode, int messageResId) {
		// requestCode and responseCode play no part in choosing the text; only messageResId is
		// shown.
		createMessageDialog (activity, activity.getString (messageResId)).show ();
	}

	/**
	 * Starts the resolution a failed connection offers and returns true. Without one, shows
	 * fallbackMessage and returns false; if the resolution cannot be started, connects again and
	 * returns false.
	 */
	public static boolean resolveConnectionError (Activity activity, GoogleApiClient client, ConnectionResult result, int requestCode, String fallbackMessage) {
		if (result.hasResolution ()) {
			try {
				// The activity is started for a result, so its outcome comes back through
				// onActivityResult with this requestCode.
				result.startResolutionForResult (activity, requestCode);
				return true;
			}
			catch (IntentSender.SendIntentException e) {
				// Reconnects so the client tries again and reports a new result instead of staying
				// disconnected.
				client.connect ();
				return false;
			}
		}
		createMessageDialog (activity, fallbackMessage).show ();
		return false;
	}
}
