package com.ixdalio.qx.download.util;

/**
 * Where downloads are saved: a file keeps its URL's path below this folder. Set by Download.init.
 */
public class DirUtils {

    public static String dowloadFileDir = "";

}
