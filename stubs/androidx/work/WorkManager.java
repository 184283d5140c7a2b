// Stand-in for androidx.work.WorkManager: enqueued work runs on a background thread, one request after another;
// each worker's outcome is kept, for tests to read through finished().
package androidx.work;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WorkManager {
    private static WorkManager instance;
    private final Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<ListenableWorker.Result> finished = Collections.synchronizedList(new ArrayList<>());

    private WorkManager(Context context) {
        this.context = context;
    }

    public static synchronized WorkManager getInstance(Context context) {
        if (instance == null) {
            instance = new WorkManager(context.getApplicationContext());
        }
        return instance;
    }

    public WorkContinuation beginWith(final OneTimeWorkRequest request) {
        // The request goes straight to the executor: nothing is persisted and no constraints or
        // retries apply, unlike the library, which stores work and can rerun it.
        return new WorkContinuation(() -> executor.submit(() -> {
            try {
                Worker worker = request.workerClass
                        .getConstructor(Context.class, WorkerParameters.class)
                        .newInstance(context, new WorkerParameters(request.id));
                finished.add(worker.doWork());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }));
    }

    /** The outcomes of the work that has run, in order. */
    public List<ListenableWorker.Result> finished() {
        return new ArrayList<>(finished);
    }

    /** Waits until the work enqueued so far has run. */
    public void drain() throws Exception {
        executor.submit(() -> { }).get();
    }
}
