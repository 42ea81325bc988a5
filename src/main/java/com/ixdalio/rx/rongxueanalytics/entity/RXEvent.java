/*
 * One recorded widget event, mapped by ORMLite to the event table with a generated integer key and
 * four text columns named after the fields. DBHelper creates this table and EventHelper reads and
 * writes its rows.
 */
package com.ixdalio.rx.rongxueanalytics.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "event")
public class RXEvent {
    /**
     * Filled in by the database on insert, so new events can leave it unset and create assigns the
     * next key.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String eventId;
    @DatabaseField
    private String widgetName;
    @DatabaseField
    private String pageClassName;
    /**
     * Kept as text exactly as the caller formats it; the table does no date handling.
     */
    @DatabaseField
    private String eventTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getWidgetName() {
        return widgetName;
    }

    public void setWidgetName(String widgetName) {
        this.widgetName = widgetName;
    }

    public String getPageClassName() {
        return pageClassName;
    }

    public void setPageClassName(String pageClassName) {
        this.pageClassName = pageClassName;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }
}
