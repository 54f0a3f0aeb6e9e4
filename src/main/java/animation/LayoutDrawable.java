/*
 * Combines Drawable with ToggleListener so one object both draws and hears toggles.
 */
package animation;

import app.dialog.ToggleListener;

public interface LayoutDrawable extends Drawable, ToggleListener {
}
