// Stand-in for androidx.work.OneTimeWorkRequest: which worker class to run once.
package androidx.work;

import java.util.UUID;

public final class OneTimeWorkRequest {
    final UUID id = UUID.randomUUID();
    final Class<? extends Worker> workerClass;

    OneTimeWorkRequest(Class<? extends Worker> workerClass) {
        this.workerClass = workerClass;
    }

    public static final class Builder {
        private final Class<? extends Worker> workerClass;

        /**
         * Accepts only Worker subclasses, where the library's Builder takes any ListenableWorker.
         */
        public Builder(Class<? extends Worker> workerClass) {
            this.workerClass = workerClass;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(workerClass);
        }
    }
}
