// Stand-in for androidx.lifecycle.Observer (AndroidX Lifecycle), with only the member the app calls.
package androidx.lifecycle;

public interface Observer<T> {
    void onChanged(T t);
}
