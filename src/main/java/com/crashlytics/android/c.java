/*
 * Creates single-thread executors that get their threads from a factory built from the given name.
 * For each executor it registers a JVM shutdown hook that gives it two seconds to finish before
 * forcing it down. It also maps an HTTP status code to a 0/1 flag.
 */
package com.crashlytics.android;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

class c {
    public final int b;
    public final int c;
    public final String a;

    public c(String name, int major, int minor, int max, int minutes) {
        this.a = name;
        this.b = major;
        this.c = minor;
    }

    public static ExecutorService a(String name) {
        ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor(c(name));
        a(name, newSingleThreadExecutor);
        return newSingleThreadExecutor;
    }

    public static ScheduledExecutorService b(String name) {
        ScheduledExecutorService newSingleThreadScheduledExecutor = Executors.newSingleThreadScheduledExecutor(c(name));
        a(name, newSingleThreadScheduledExecutor);
        return newSingleThreadScheduledExecutor;
    }

    // 1 for 3xx and for anything outside 2xx and 4xx, 0 otherwise
    public static int a(int code) {
        // For example, 204 gives 0, 302 gives 1, 404 gives 0 and 500 gives 1. Outside 2xx, the
        // second clause is true for 3xx, for any code below 400 and for any code above 499.
        return ((code < 200 || code > 299) && ((code >= 300 && code <= 399) || (code < 400 || code > 499))) ? 1 : 0;
    }

    private static void a(String name, ExecutorService service) {
        TimeUnit timeUnit = TimeUnit.SECONDS;
        // Each call adds a separate hook thread, named after the executor, which runs only at VM
        // exit.
        Runtime.getRuntime().addShutdownHook(new Thread(new at_2(name, service, 2L, timeUnit), "Crashlytics Shutdown Hook for " + name));
    }

    public static ThreadFactory c(String name) {
        // Each factory gets its own counter starting at 1, passed to ar along with the name.
        AtomicLong threadCount = new AtomicLong(1);
        return new ar(name, threadCount);
    }
}
