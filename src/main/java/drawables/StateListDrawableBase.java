/*
 * An Android Drawable subclass whose only addition is a package-visible constantState field, set
 * through setConstantState.
 */
package drawables;

import android.graphics.drawable.Drawable;

/**
 * Base of StateListBase: holds the constant state that StateListBase sets.
 */
abstract class StateListDrawableBase extends Drawable {
    StateListDrawableState constantState;

    void setConstantState(StateListDrawableState state) {
        constantState = state;
    }
}
