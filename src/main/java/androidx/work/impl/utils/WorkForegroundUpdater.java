/*
 * Runs a foreground update for one piece of work off the caller's thread. The future is returned
 * at once and completed by a task queued on the task executor. That task reads the stored
 * WorkInfo.State for the id and hands the foreground info to the foreground processor. It then
 * starts a service with an intent built from the id and info. Any throwable in the task fails the
 * future instead of escaping.
 */
package androidx.work.impl.utils;

import android.content.Context;
import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.n.q;

import java.util.UUID;

public class WorkForegroundUpdater implements androidx.work.f_2 {

    final androidx.work.impl.foreground.a b;

    private final androidx.work.impl.utils.o.a a_4;

    final q c;

    static {
        androidx.work.j.f("WMFgUpdater");
    }

    public WorkForegroundUpdater(WorkDatabase workDatabase, androidx.work.impl.foreground.a foregroundProcessor, androidx.work.impl.utils.o.a taskExecutor) {
        this.b = foregroundProcessor;
        this.a_4 = taskExecutor;
        // The object from workDatabase.C() is fetched once here, and every queued task calls m(id)
        // on it.
        this.c = workDatabase.C();
    }

    @Override
    public d.e.b.a.a.a<Void> a(final Context context, final UUID uuid, final androidx.work.e_2 foregroundInfo) {
        final androidx.work.impl.utils.futures.a future = androidx.work.impl.utils.futures.a.t();
        this.a_4.b(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the caller already cancelled the future, no state is read and no service
                    // is started.
                    if (!future.isCancelled()) {
                        String id = uuid.toString();
                        WorkInfo.State state = WorkForegroundUpdater.this.c.m(id);
                        // A null state, or one whose a() is true, makes the task throw, so the
                        // catch below fails the future with this message.
                        if (state == null || state.a()) {
                            throw new IllegalStateException("Calls to setForegroundAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.");
                        }
                        WorkForegroundUpdater.this.b.a(id, foregroundInfo);
                        Intent intent = androidx.work.impl.foreground.b_2.a(context, id, foregroundInfo);
                        context.startService(intent);
                    }
                    // Completes with null on both the cancelled path and the success path.
                    future.p(null);
                } catch (Throwable throwable) {
                    future.q(throwable);
                }
            }
        });
        return future;
    }
}
