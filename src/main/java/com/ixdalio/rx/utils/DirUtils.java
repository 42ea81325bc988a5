/*
 * Holds two shared static directory references; both start null until assigned elsewhere.
 */
package com.ixdalio.rx.utils;

import java.io.File;

public class DirUtils {

    public static File appFileDir;
    public static File cacheDir;

}
