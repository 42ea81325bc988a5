/*
 * Gson fills these fields from the sync_config reply by their serialized names; there are no
 * setters, so after parsing the object is read-only to the app.
 */
package com.ixdalio.rx.network.app;

import com.google.gson.annotations.SerializedName;

/**
 * The newest build that sync_config offers ("new_version").
 */
public class LatestVersion {

    @SerializedName("version")
    private String version;

    /**
     * Build numbers are ints, and a missing build or min_build parses as 0.
     */
    @SerializedName("build")
    private int build;

    @SerializedName("min_build")
    private int min_build;

    @SerializedName("desc")
    private String desc;

    @SerializedName("download_url")
    private String download_url;

    public String getVersion() {
        return version;
    }

    public int getBuild() {
        return build;
    }

    public int getMin_build() {
        return min_build;
    }

    public String getDesc() {
        return desc;
    }

    public String getDownload_url() {
        return download_url;
    }
}
