/*
 * Public entry points that forward coroutine-job cancellation to JobCancelImplKt. The Default
 * variant passes the mask along, and a mask with its lowest bit set drops the exception before
 * cancelling.
 */
package app.coroutine;

import java.util.concurrent.CancellationException;

public abstract class JobCancelKt {
    public static void cancelJobDefault(kotlin.coroutines.CoroutineContext coroutineJob, CancellationException exception, int mask, Object ignored) {
        JobCancelImplKt.cancelJobImplDefault(coroutineJob, exception, mask, ignored);
    }

    public static final void cancelJob(kotlin.coroutines.CoroutineContext coroutineJob, CancellationException exception) {
        JobCancelImplKt.cancelJobImpl(coroutineJob, exception);
    }
}
