package com.ixdalio.qx.download.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One pool for the download module: the downloads themselves and the start requests that screens
 * send off the main thread.
 */
public class HttpUtil {
    private static final Executor THREAD_POOL_EXECUTOR = Executors.newFixedThreadPool(4);

    public static Executor getThreadPoolExecutor() {
        return THREAD_POOL_EXECUTOR;
    }
}
