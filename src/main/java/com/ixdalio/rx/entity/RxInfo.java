/*
 * Plain Serializable bean holding a login name and two timestamps, all kept as strings, with
 * matching getters and setters. Because it is Serializable, it can be placed in an Intent or
 * Bundle.
 */
package com.ixdalio.rx.entity;

import java.io.Serializable;

public class RxInfo implements Serializable {
    private String login_name;
    private String corner_timestamp;
    private String appeal_timestamp;

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public String getCorner_timestamp() {
        return corner_timestamp;
    }

    public void setCorner_timestamp(String corner_timestamp) {
        this.corner_timestamp = corner_timestamp;
    }

    public String getAppeal_timestamp() {
        return appeal_timestamp;
    }

    public void setAppeal_timestamp(String appeal_timestamp) {
        this.appeal_timestamp = appeal_timestamp;
    }
}
