package app.coroutine;

import java.util.concurrent.CancellationException;

abstract class JobCancelImplKt {
    public static void cancelJobImplDefault(kotlin.coroutines.CoroutineContext coroutineJob, CancellationException exception, int mask, Object ignored) {
        // Bit 1 of the mask drops the supplied exception, so the cancel proceeds with null.
        if ((mask & 1) != 0) {
            exception = null;
        }
        JobCancelKt.cancelJob(coroutineJob, exception);
    }

    public static final void cancelJobImpl(kotlin.coroutines.CoroutineContext coroutineJob, CancellationException exception) {
        // The job is looked up under the shared JobKey instance and cancelled with the exception.
        JobKey job = coroutineJob.get(JobKey.INSTANCE);
        if (job != null) {
            job.cancel(exception);
        }
    }
}
