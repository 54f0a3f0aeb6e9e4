package app.coroutine;

/**
 * Key type for the job; cancelJobImpl looks the job up under the shared JobKeyImpl singleton.
 */
public interface JobKey extends kotlin.coroutines.CoroutineContext.Element {
    final class JobKeyImpl implements kotlin.coroutines.CoroutineContext.Key<JobKey> {
        /**
         * Single shared instance; the private constructor prevents any others.
         */
        static final JobKeyImpl INSTANCE = new JobKeyImpl();

        private JobKeyImpl() {
        }
    }

    JobKeyImpl INSTANCE = JobKeyImpl.INSTANCE;

    void cancel(java.util.concurrent.CancellationException cause);
}
