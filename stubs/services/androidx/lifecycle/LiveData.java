// Stand-in for androidx.lifecycle.LiveData (AndroidX Lifecycle), with the members the app calls.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a value and hands each new value to its observers on the main thread. A new observer gets
 * the current value at once, if one was ever set.
 */
public abstract class LiveData<T> {
    private final List<Observer<? super T>> observers = new ArrayList<>();
    private T value;
    private boolean valueSet = false;

    public T getValue() {
        return value;
    }

    public void observeForever(Observer<? super T> observer) {
        if (observers.contains(observer)) {
            return;
        }
        observers.add(observer);
        if (observers.size() == 1) {
            onActive();
        }
        if (valueSet) {
            observer.onChanged(value);
        }
    }

    /**
     * Called when the first observer is added.
     */
    protected void onActive() {
    }

    /**
     * Unlike AndroidX, removing the last observer calls no onInactive, and neither this nor
     * observeForever checks for the main thread.
     */
    public void removeObserver(Observer<? super T> observer) {
        observers.remove(observer);
    }

    void setValueAndDispatch(T newValue) {
        value = newValue;
        valueSet = true;
        for (Observer<? super T> observer : new ArrayList<>(observers)) {
            if (observers.contains(observer)) {
                observer.onChanged(newValue);
            }
        }
    }
}
