// Stand-in for androidx.work.WorkerParameters: what a worker is started with (here, its request's id).
package androidx.work;

import java.util.UUID;

public final class WorkerParameters {
    /**
     * Holds only the id, with none of the library's input data or tags.
     */
    final UUID id;

    WorkerParameters(UUID id) {
        this.id = id;
    }
}
