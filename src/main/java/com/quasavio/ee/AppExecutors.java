/*
 * Holds one shared pair of executors: a fixed pool of background threads for network work and an
 * executor that posts to the Android main looper. The pair is handed out through a singleton built
 * lazily on the first getInstance call.
 */
package com.quasavio.ee;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Process-wide executors: networkIO runs work off the main thread on a small pool, mainThread
 * posts to the main looper.
 */
public class AppExecutors {
    private static final int NETWORK_THREADS = 3;

    /**
     * Volatile is needed for the double-checked locking below, so a thread that sees a non-null
     * reference also sees the fields it was built with.
     */
    private static volatile AppExecutors sInstance;

    private final Executor networkIO;
    private final Executor mainThread;

    public static AppExecutors getInstance() {
        if (sInstance == null) {
            synchronized (AppExecutors.class) {
                // Checked again under the lock because two threads can both pass the first check;
                // only the first one builds the instance.
                if (sInstance == null) {
                    sInstance = new AppExecutors(
                            Executors.newFixedThreadPool(NETWORK_THREADS),
                            new MainThreadExecutor());
                }
            }
        }
        return sInstance;
    }

    /**
     * Package-private, so code in the same package can supply other executors in place of the pool
     * and the main looper.
     */
    AppExecutors(Executor networkIO, Executor mainThread) {
        this.networkIO = networkIO;
        this.mainThread = mainThread;
    }

    public Executor networkIO() {
        return networkIO;
    }

    public Executor mainThread() {
        return mainThread;
    }

    private static class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // The command is queued and runs later on the main thread, even when execute is called
            // from the main thread.
            handler.post(command);
        }
    }
}
