/*
 * One login session mapped to the login_info table: a generated key plus the login name and the
 * log-in and log-out times. All are stored as text under column names equal to the field names.
 */
package com.ixdalio.rx.rongxueanalytics.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "login_info")
public class RXLoginInfo {
    /**
     * No accessor exposes the key, but ORMLite still sets it on create and uses it for update and
     * delete.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String login_name;
    @DatabaseField
    private String logOutTime;
    @DatabaseField
    private String logInTime;

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public String getLogOutTime() {
        return logOutTime;
    }

    public void setLogOutTime(String logOutTime) {
        this.logOutTime = logOutTime;
    }

    public String getLogInTime() {
        return logInTime;
    }

    public void setLogInTime(String logInTime) {
        this.logInTime = logInTime;
    }
}
