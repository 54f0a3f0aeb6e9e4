// Stand-in for androidx.lifecycle.MutableLiveData (AndroidX Lifecycle), with the members the app
// calls.
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;

public class MutableLiveData<T> extends LiveData<T> {

    /**
     * Sets the value later on the main thread; callable from any thread.
     */
    public void postValue(final T value) {
        // Each call posts its own dispatch, so every value reaches the observers; AndroidX keeps
        // only the newest pending value.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setValueAndDispatch(value);
            }
        });
    }

    /**
     * Sets the value now and tells the observers; for the main thread.
     */
    public void setValue(T value) {
        setValueAndDispatch(value);
    }
}
