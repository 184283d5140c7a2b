// Stand-in for androidx.work.WorkContinuation: a chain of work, started by enqueue().
package androidx.work;

public final class WorkContinuation {
    private final Runnable start;

    WorkContinuation(Runnable start) {
        this.start = start;
    }

    /**
     * Returns nothing, where the library's enqueue returns an Operation.
     */
    public void enqueue() {
        start.run();
    }
}
