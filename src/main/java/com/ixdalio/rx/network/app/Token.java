/*
 * Holds the token that Gson parses and that is saved whole through Java serialization; id and
 * expires come from JSON, while savetime is set by the app.
 */
package com.ixdalio.rx.network.app;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Token handed out by sync_config: its id, its lifetime in seconds, and the time (ms) it was saved.
 * Stored by PreferenceUtils as a serialized object.
 */
public class Token implements Serializable {

    /**
     * Kept fixed so saved tokens still read back after compatible changes to the class; changing
     * it makes stored tokens fail to load.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private String id;

    @SerializedName("expires")
    private long expires;

    /**
     * Not annotated, so Gson would read a JSON key named savetime; a reply without that key leaves
     * it at 0 until setSavetime is called.
     */
    private long savetime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getExpires() {
        return expires;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public long getSavetime() {
        return savetime;
    }

    public void setSavetime(long savetime) {
        this.savetime = savetime;
    }
}
