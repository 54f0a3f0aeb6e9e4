/*
 * Serves as the shared base for state-list drawables that keep, beside each child drawable, the
 * state set that selects it. StateListState holds these sets in an array indexed like the
 * children, grows it along with the child array, and shares it with any state it is copied from.
 * extractStateSet turns XML attributes into a state set, and each subclass chooses the child to
 * show in onStateChange.
 */
package drawables;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.StateSet;

abstract class StateListBase extends StateListDrawableBase{
    private boolean mutated;
    private StateListState state;

    StateListBase(StateListState state){
        if (state != null){
            setConstantState(state);
        }
    }

    @Override
    public void applyTheme(Resources.Theme t) {
        super.applyTheme(t);
        onStateChange(getState());
    }

    @Override
    void setConstantState(StateListDrawableState state) {
        super.setConstantState(state);
        if (state instanceof StateListState){
            this.state = (StateListState) state;
        }
    }

    int[] extractStateSet(AttributeSet attributeSet) {
        // For example, attributes state_pressed true and state_enabled false give the set pressed
        // and minus enabled. Attributes with no resource id, and the id and drawable attributes,
        // are skipped. The result is trimmed to j entries.
        int count = attributeSet.getAttributeCount();
        int[] arr = new int[count];
        int j = 0;
        for (int i = 0 ; i < count; i++){
            final int stateResId = attributeSet.getAttributeNameResource(i);
            if (stateResId != 0 && stateResId != android.R.attr.id && stateResId != android.R.attr.drawable){
                // states declared as false are stored as negative ids
                arr[j++] = attributeSet.getAttributeBooleanValue(i, false)? stateResId : -stateResId;
            }
        }

        return StateSet.trimStateSet(arr, j);
    }

    @Override
    public Drawable mutate() {
        if (!mutated && super.mutate() == this){
            state.reset();
            mutated = true;
        }
        return this;
    }

    @Override
    protected abstract boolean onStateChange(int[] stateSet);

    abstract static class StateListState extends StateListDrawableState{
        int[][] stateSets;

        StateListState(StateListState state, StateListBase owner, Resources resources){
            super(state, owner, resources);

            if (state != null){
                // A copied state shares the same array object, not a copy of it.
                stateSets = state.stateSets;
            }else{
                stateSets = new int[getCapacity()][];
            }
        }

        int addStateSet(int[] stateSet, Drawable drawable){
            // pos is the child's index, so state sets and children stay aligned by index.
            int pos = addChild(drawable);
            stateSets[pos] = stateSet;
            return pos;
        }

        int indexOfStateSet(int[] stateSet){
            // The first matching entry wins, so adding order matters; an empty state set matches
            // any state and hides every entry after it. Returns -1 when nothing matches.
            final int[][] setsList = stateSets;
            final int count = getChildCount();

            for (int i = 0; i < count; i++){
                if (StateSet.stateSetMatches(setsList[i], stateSet)){
                    return i;
                }
            }

            return -1;
        }

        @Override
        public void growArray(int oldSize, int newSize) {
            super.growArray(oldSize, newSize);
            int[][] newStateSets = new int[newSize][];
            System.arraycopy(stateSets, 0, newStateSets, 0, oldSize);
            stateSets = newStateSets;
        }

        @Override
        abstract void reset();
    }
}
