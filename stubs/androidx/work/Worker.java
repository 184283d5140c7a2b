// Stand-in for androidx.work.Worker: work that the stand-in WorkManager runs on its background thread.
package androidx.work;

import android.content.Context;

public abstract class Worker extends ListenableWorker {
    public Worker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    public abstract Result doWork();
}
