// Stand-in for com.google.firebase.events.Subscriber (Firebase is not available here), under the
// letter AnalyticsImpl calls: a = subscribe(type, executor, handler).
package j2;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

public interface d_2 {
    <T> void a(Class<T> type, Executor executor, Consumer<? super T> handler);
}
