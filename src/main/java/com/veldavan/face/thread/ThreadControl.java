/*
 * Runs tasks on one shared cached pool, which reuses idle threads and starts new ones when none is
 * free.
 */
package com.veldavan.face.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadControl {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void runOnMultiThread(Runnable runnable) {
        POOL.execute(runnable);
    }
}
