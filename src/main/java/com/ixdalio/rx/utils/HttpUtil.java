/*
 * Shares one fixed-size thread pool, created when the class loads and sized by
 * SystemUtils.DEFAULT_THREAD_POOL_SIZE.
 */
package com.ixdalio.rx.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class HttpUtil {
    private static final Executor THREAD_POOL_EXECUTOR = Executors.newFixedThreadPool(SystemUtils.DEFAULT_THREAD_POOL_SIZE);

    public static Executor getThreadPoolExecutor() {
        return THREAD_POOL_EXECUTOR;
    }
}
