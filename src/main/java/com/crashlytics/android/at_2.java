/*
 * Runs as a shutdown task for one executor. It asks the executor to stop taking work, waits up to
 * the stored timeout for queued tasks to finish, and calls shutdownNow if that wait runs out or
 * the waiting thread is interrupted.
 */
package com.crashlytics.android;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

final class at_2 extends i {
    private String a;
    private ExecutorService b;
    private long c;
    private TimeUnit d;

    at_2(String str, ExecutorService executorService, long timeout, TimeUnit timeUnit) {
        this.a = str;
        this.b = executorService;
        this.c = timeout;
        this.d = timeUnit;
    }

    @Override
    public final void a() {
        try {
            ba.c("Executing shutdown hook for " + this.a);
            this.b.shutdown();
            // awaitTermination returns false only on timeout, so immediate shutdown is requested
            // only in that case or on interruption.
            if (!this.b.awaitTermination(this.c, this.d)) {
                ba.c(this.a + " did not shut down in the allocated time. Requesting immediate shutdown.");
                this.b.shutdownNow();
            }
        } catch (InterruptedException e) {
            ba.c(String.format(Locale.US, "Interrupted while waiting for %s to shut down. Requesting immediate shutdown.", this.a));
            this.b.shutdownNow();
        }
    }
}
