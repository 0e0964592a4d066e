/*
 * Stand-in for China Mobile's one-key sign-in SDK (com.cmic.sso.sdk), which no registry serves,
 * under the obfuscated names the app calls; only the members this app calls. The carrier's
 * gateway is played by com.cmic.sso.sdk.b.b.a_2, which answers from the device's SIM.
 */
package com.cmic.sso.sdk.d;

import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.sdk.state.SdkState;

/** Background work of the SDK: a(task) runs the task on a worker thread. */
public class b_2 {

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    /**
     * A unit of SDK work; its a() runs on a worker. Anything it throws is recorded in
     * SdkState.exceptions, which the next login log reports.
     */
    public abstract static class a_2 implements Runnable {

        public a_2() {
        }

        public a_2(Context context, Bundle bundle) {
        }

        protected abstract void a();

        @Override
        public final void run() {
            try {
                a();
            } catch (Throwable t) {
                t.printStackTrace();
                SdkState.exceptions.add(t);
            }
        }
    }

    public static void a(a_2 task) {
        WORKERS.execute(task);
    }
}
