package app.coroutine;

/**
 * Key type for the job; the shared JobKeyImpl singleton is what cancelJobImpl passes.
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
}
