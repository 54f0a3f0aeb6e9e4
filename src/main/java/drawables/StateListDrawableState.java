/*
 * Stores child drawables in an array that starts with 10 slots and grows by 10 whenever addChild
 * finds it full. The copy constructor starts from a clone of another state's array and count.
 * Subclasses supply reset.
 */
package drawables;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Holds the children of a StateListDrawableBase in an array that grows as they are added.
 */
abstract class StateListDrawableState extends Drawable.ConstantState {
    private Drawable[] children;
    private int childCount;

    StateListDrawableState(StateListDrawableState state, StateListDrawableBase owner, Resources resources) {
        if (state != null) {
            // A copy starts with the source's children and capacity.
            children = state.children.clone();
            childCount = state.childCount;
        } else {
            children = new Drawable[10];
        }
    }

    int getCapacity() {
        return children.length;
    }

    int getChildCount() {
        return childCount;
    }

    int addChild(Drawable drawable) {
        // Example: the 11th child finds pos 10 equal to the length of 10, so the array grows to 20
        // before the child is stored.
        final int pos = childCount;
        if (pos >= children.length) {
            growArray(pos, pos + 10);
        }
        children[pos] = drawable;
        childCount++;
        return pos;
    }

    public void growArray(int oldSize, int newSize) {
        Drawable[] newChildren = new Drawable[newSize];
        // Only the first oldSize slots are copied; when addChild calls this, those are all the
        // filled ones.
        System.arraycopy(children, 0, newChildren, 0, oldSize);
        children = newChildren;
    }

    abstract void reset();
}
