/*
 * Stand-in for an obfuscated background-task library (com.c.c = a named task, com.c.b = its
 * executor), which no registry serves; only the members this app calls, under the names the app
 * calls them by. It does the same work as async.task.BackgroundTask/TaskExecutor.
 */
package com.c;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The task executor: a() is the shared instance, b(task) queues a task. Tasks run one at a time
 * in the order queued, so a query queued after a write sees it.
 */
public class b {

    private static final b INSTANCE = new b();

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    private b() {
    }

    public static b a() {
        return INSTANCE;
    }

    public void b(final c task) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                task.doTask(null);
            }
        });
    }
}
