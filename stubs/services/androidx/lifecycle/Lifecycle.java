// Stand-in for androidx.lifecycle.Lifecycle (AndroidX Lifecycle): only the event the app names.
package androidx.lifecycle;

public abstract class Lifecycle {

    /**
     * AndroidX's Event also has ON_CREATE, ON_START, ON_PAUSE, ON_STOP, ON_DESTROY and ON_ANY;
     * only ON_RESUME exists here.
     */
    public enum Event {
        ON_RESUME
    }
}
