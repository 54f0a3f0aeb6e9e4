// Stand-in for androidx.lifecycle.OnLifecycleEvent (AndroidX Lifecycle): marks a method to run on a
// lifecycle event. Nothing here dispatches it; the app never adds its observer to a Lifecycle.
package androidx.lifecycle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnLifecycleEvent {
    Lifecycle.Event value();
}
