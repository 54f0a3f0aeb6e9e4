package app.coroutine;

/**
 * Key type for the job; the shared JobKeyImpl singleton is what cancelJobImpl passes.
 */
public interface JobKey extends q3.a_2.a_3 {
    final class JobKeyImpl implements q3.a_2.b_2 {
        /**
         * Single shared instance; the private constructor prevents any others.
         */
        static final JobKeyImpl INSTANCE = new JobKeyImpl();

        private JobKeyImpl() {
        }
    }

    JobKeyImpl INSTANCE = JobKeyImpl.INSTANCE;
}
