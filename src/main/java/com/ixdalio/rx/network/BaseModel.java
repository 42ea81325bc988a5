/*
 * Subclasses add their payload fields beside status and message, so one Gson parse fills both the
 * envelope and the data.
 */
package com.ixdalio.rx.network;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every Gson-parsed reply: a zero status means success, any other status carries a
 * message (see RxCallback).
 */
public class BaseModel {

    /**
     * Gson leaves this at 0 when the reply has no status field, and 0 reads as success.
     */
    @SerializedName("status")
    private int status;

    @SerializedName("message")
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
