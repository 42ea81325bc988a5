/*
 * Plain Gson model of one course entry. Each field is filled from the JSON key in its annotation
 * and read back through a getter, with no logic in between. The snake_case field and accessor
 * names copy those keys exactly.
 */
package com.ixdalio.rx.network.course;

import com.google.gson.annotations.SerializedName;

/**
 * A course as the related, favourite and my-course lists give it. expiry_date is "-1" for a course
 * that never expires; progress_percent runs from 0 to 1.
 */
public class CourseEntity {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("image_url")
    private String image_url;

    /**
     * A missing key leaves this at 0, the same as a course with no plays.
     */
    @SerializedName("plays")
    private int plays;

    @SerializedName("tags")
    private String tags;

    @SerializedName("status")
    private String status;

    /**
     * Kept as a String, so the never-expires case must be tested with equals("-1"), not by a
     * numeric comparison.
     */
    @SerializedName("expiry_date")
    private String expiry_date;

    /**
     * Defaults to false when the key is absent, so such a course reads as not expired.
     */
    @SerializedName("is_expired")
    private boolean is_expired;

    /**
     * A fraction, not a percentage: 0.35 means 35 percent done, and it must be multiplied by 100
     * before being shown as a percent.
     */
    @SerializedName("progress_percent")
    private double progress_percent;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public int getPlays() {
        return plays;
    }

    public void setPlays(int plays) {
        this.plays = plays;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getExpiry_date() {
        return expiry_date;
    }

    public void setExpiry_date(String expiry_date) {
        this.expiry_date = expiry_date;
    }

    public boolean is_expired() {
        return is_expired;
    }

    public void set_expired(boolean is_expired) {
        this.is_expired = is_expired;
    }

    public double getProgress_percent() {
        return progress_percent;
    }

    public void setProgress_percent(double progress_percent) {
        this.progress_percent = progress_percent;
    }
}
