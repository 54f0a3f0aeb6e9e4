/*
 * Gives the launcher a static hook to call at startup with its Context; the method body is empty.
 */
package analytics;

import android.content.Context;

/**
 * Analytics setup called by the launcher; no analytics service is configured, so init does nothing.
 */
public abstract class AnalyticsConfig {

	public static void init(Context context) {
	}
}
