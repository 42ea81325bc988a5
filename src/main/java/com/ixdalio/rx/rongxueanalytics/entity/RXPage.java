/*
 * ORMLite entity for one page visit. A row is created when the page opens and later updated with
 * the end time and time spent, so both writes must refer to the same id. The fields map one-to-one
 * onto columns of the "page" table.
 */
package com.ixdalio.rx.rongxueanalytics.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One visit of a page, stored in the "page" table: saved on entry, and again with its end and
 * residence time (ms) on leaving.
 */
@DatabaseTable(tableName = "page")
public class RXPage {
    /**
     * Generated by ORMLite on the first insert. getId exposes it so that the later update can
     * target the same row.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String desc;
    /**
     * Kept as text, so any ordering or arithmetic on times must parse it first.
     */
    @DatabaseField
    private String startTime;
    @DatabaseField
    private String endTime;
    /**
     * For example, entering at 10:00:00 and leaving at 10:00:05 gives 5000.
     */
    @DatabaseField
    private long residenceTime;
    /**
     * Meant to hold one of NetUtil's strings, such as "WIFI".
     */
    @DatabaseField
    private String network;
    @DatabaseField
    private String version;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public long getResidenceTime() {
        return residenceTime;
    }

    public void setResidenceTime(long residenceTime) {
        this.residenceTime = residenceTime;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
