// Stand-in for androidx.work's ListenableWorker (WorkManager's AAR needs its own resources merged, which this
// build does not do): a unit of background work with its outcome.
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {
    private final Context appContext;

    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
        this.appContext = appContext;
    }

    public final Context getApplicationContext() {
        return appContext;
    }

    /**
     * Only success() exists here; the library's Result also has failure() and retry().
     */
    public abstract static class Result {
        public static Result success() {
            return new Success();
        }

        static final class Success extends Result {
        }
    }
}
