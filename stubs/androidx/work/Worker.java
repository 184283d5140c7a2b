// Stand-in for androidx.work.Worker: work run synchronously by the stand-in WorkManager.
package androidx.work;

import android.content.Context;

public abstract class Worker extends ListenableWorker {
    public Worker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    public abstract Result doWork();
}
