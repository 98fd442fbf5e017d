/*
 * Keeps one static idle map, guarded by the class lock, of HandlerThreads that were returned.
 * borrowHandlerThread reuses a live idle thread or starts a new one. returnHandlerThread parks a
 * thread and posts a delayed check on the thread's own looper, which quits it if nobody took it
 * back in time.
 */
package com.veldavan.face.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Lends out started HandlerThreads and takes them back; a thread left unused past the
 * keep-alive time quits.
 */
public class HandlerThreadPool {
    /**
     * This is zero by default, so a returned thread's quit check is posted with no delay. The
     * value is read at each return.
     */
    private static long keepAliveTime = 0;
    /**
     * Returned threads, with the time each came back.
     */
    private static final Map<HandlerThread, Long> idle = new HashMap<>();

    public static synchronized void setKeepAliveTime(long millis) {
        keepAliveTime = millis;
    }

    public static synchronized HandlerThread borrowHandlerThread(String name) {
        Iterator<HandlerThread> it = idle.keySet().iterator();
        while (it.hasNext()) {
            HandlerThread thread = it.next();
            // Each inspected entry leaves the idle map, so a thread found dead or without a looper
            // is dropped rather than kept.
            it.remove();
            if (thread.getLooper() != null && thread.isAlive()) {
                thread.setName(name);
                return thread;
            }
        }
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return thread;
    }

    public static synchronized void returnHandlerThread(final HandlerThread thread) {
        final long returned = SystemClock.uptimeMillis();
        idle.put(thread, returned);
        new Handler(thread.getLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (HandlerThreadPool.class) {
                    Long stamp = idle.get(thread);
                    // Quits only when the thread is still idle under this same return stamp. A
                    // borrow removes the entry, and a later return replaces the stamp.
                    if (stamp != null && stamp == returned) {
                        idle.remove(thread);
                        thread.quitSafely();
                    }
                }
            }
        }, keepAliveTime);
    }
}
