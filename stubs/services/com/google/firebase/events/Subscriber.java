// Stand-in for com.google.firebase.events.Subscriber (Firebase is not available here), with the
// member AnalyticsImpl calls.
package com.google.firebase.events;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * Takes a java.util.function.Consumer, where Firebase's Subscriber takes its own EventHandler
 * type.
 */
public interface Subscriber {
    <T> void subscribe(Class<T> type, Executor executor, Consumer<? super T> handler);
}
