/*
 * Computes the default thread-pool size once, when the class loads: twice the processor count plus
 * one, capped at 8. For example, 2 cores give 5, 3 cores give 7, and 4 or more give 8.
 */
package com.ixdalio.rx.utils;

public class SystemUtils {

    public static final int DEFAULT_THREAD_POOL_SIZE = getDefaultThreadPoolSize();

    private static int getDefaultThreadPoolSize(){
        int poolSize = (Runtime.getRuntime().availableProcessors() * 2) + 1;
        if (poolSize > 8) {
            return 8;
        }
        return poolSize;
    }
}
