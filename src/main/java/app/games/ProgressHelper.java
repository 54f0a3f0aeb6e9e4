/*
 * Holds a static applyProgress hook taking a ProgressBase; its body performs nothing.
 */
package app.games;

public abstract class ProgressHelper  {

	public static void applyProgress (ProgressBase receiver) {
	}
}
