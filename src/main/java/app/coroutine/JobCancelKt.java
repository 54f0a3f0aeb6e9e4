package app.coroutine;

import java.util.concurrent.CancellationException;

public abstract class JobCancelKt {
    /**
     * Entry point with a default mask; cancelJob is the direct form.
     */
    public static void cancelJobDefault(q3.a_2 coroutineJob, CancellationException exception, int mask, Object ignored) {
        JobCancelImplKt.cancelJobImplDefault(coroutineJob, exception, mask, ignored);
    }

    /**
     * Both entry points forward to JobCancelImplKt.
     */
    public static final void cancelJob(q3.a_2 coroutineJob, CancellationException exception) {
        JobCancelImplKt.cancelJobImpl(coroutineJob, exception);
    }
}
