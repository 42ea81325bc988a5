/*
 * ORMLite entity for one device record. Each annotated field becomes a column of the "device"
 * table, and the getters and setters let the code that fills and uploads the log read and write
 * the values.
 */
package com.ixdalio.rx.rongxueanalytics.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The device that the usage log comes from, stored in the "device" table.
 */
@DatabaseTable(tableName = "device")
public class RXDeviceInfo {
    /**
     * ORMLite assigns this on insert, so it is left at 0 before saving. It has no getter here.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Unannotated names map to columns of the same name, so renaming a field renames its column.
     */
    @DatabaseField
    private String deviceId;
    @DatabaseField
    private String brand;
    @DatabaseField
    private String model;
    @DatabaseField
    private String cpu;
    @DatabaseField
    private String systemVersion;
    /**
     * Stored as free text. No format is enforced here.
     */
    @DatabaseField
    private String resolution;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getCpu() {
        return cpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
}
