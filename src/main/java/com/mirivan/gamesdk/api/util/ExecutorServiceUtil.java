/*
 * Lazily creates one process-wide pool of five threads; tasks beyond five wait in its queue.
 */
package com.mirivan.gamesdk.api.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared pool on which requests run when AsyncTask.executeOnExecutor is available.
 */
public class ExecutorServiceUtil {
    private static ExecutorService mExecutor;

    /**
     * synchronized so that concurrent first callers cannot create two pools.
     */
    public static synchronized ExecutorService getInstance() {
        if (mExecutor == null) {
            mExecutor = Executors.newFixedThreadPool(5);
        }
        return mExecutor;
    }
}
