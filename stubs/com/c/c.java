/*
 * Stand-in for an obfuscated background-task library (com.c.c = a named task, com.c.b = its
 * executor), which no registry serves; only the members this app calls, under the names the app
 * calls them by. It does the same work as async.task.BackgroundTask/TaskExecutor.
 */
package com.c;

/**
 * A named unit of background work; the executor calls doTask(null) on its worker thread.
 */
public abstract class c {

    private final String name;

    public c(String name) {
        this.name = name;
    }

    public abstract void doTask(Object argument);

    @Override
    public String toString() {
        return name;
    }
}
