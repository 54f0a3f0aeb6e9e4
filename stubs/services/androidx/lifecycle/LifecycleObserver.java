// Stand-in for androidx.lifecycle.LifecycleObserver (AndroidX Lifecycle): a marker interface.
package androidx.lifecycle;

public interface LifecycleObserver {
}
