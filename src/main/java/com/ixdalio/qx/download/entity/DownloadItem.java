/*
 * A plain ORMLite entity whose annotated fields are the columns of downloaditem, read and written
 * through getters and setters. It is Serializable, so an item can travel in an Intent or Bundle.
 * The unannotated view fields travel with it but never reach the database. No constructor is
 * declared, so ORMLite uses the implicit no-argument one.
 */
package com.ixdalio.qx.download.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One download (a course video or a document), a row of the downloaditem table.
 * Status: 0 not started, 1 waiting or paused, 2 downloading, 3 finished, -1 failed.
 * group_count, parent and expanded are not stored: the grouped queries and the download lists
 * fill them.
 */
@DatabaseTable(tableName = "downloaditem")
public class DownloadItem implements Serializable {

    /**
     * ORMLite assigns the id when the row is created, and it is 0 before that; Download.delete
     * looks rows up by it.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String title;
    @DatabaseField
    private String img;
    /**
     * The category that the document queries select by.
     */
    @DatabaseField
    private String group_title;
    /**
     * Used together with group_title in the grouped queries.
     */
    @DatabaseField
    private String type;
    /**
     * Besides being the source, it is the key of the saved thread progress that Download.delete
     * clears.
     */
    @DatabaseField
    private String download_url;
    /**
     * The path of the downloaded file; Download.delete removes the file at this path.
     */
    @DatabaseField
    private String location;
    /**
     * One of the codes listed above; a row at 2 is stopped before it is deleted.
     */
    @DatabaseField
    private int status;
    @DatabaseField
    private long total_size;
    @DatabaseField
    private long download_size;
    @DatabaseField
    private String pland_id;
    @DatabaseField
    private String course_id;
    @DatabaseField
    private String chapter_id;
    @DatabaseField
    private String section_id;
    @DatabaseField
    private int sort;

    private int group_count;
    /**
     * Starts true for every item, including ones loaded from the database, because the field is
     * not a column.
     */
    private boolean parent = true;
    /**
     * Starts false, including for items loaded from the database.
     */
    private boolean expanded;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getGroup_title() {
        return group_title;
    }

    public void setGroup_title(String group_title) {
        this.group_title = group_title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTotal_size() {
        return total_size;
    }

    public void setTotal_size(long total_size) {
        this.total_size = total_size;
    }

    public long getDownload_size() {
        return download_size;
    }

    public void setDownload_size(long download_size) {
        this.download_size = download_size;
    }

    public String getPland_id() {
        return pland_id;
    }

    public void setPland_id(String pland_id) {
        this.pland_id = pland_id;
    }

    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public String getChapter_id() {
        return chapter_id;
    }

    public void setChapter_id(String chapter_id) {
        this.chapter_id = chapter_id;
    }

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getGroup_count() {
        return group_count;
    }

    public void setGroup_count(int group_count) {
        this.group_count = group_count;
    }

    public boolean isParent() {
        return parent;
    }

    public void setParent(boolean parent) {
        this.parent = parent;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
