/*
 * Gson model for a paged course list. The outer class holds one page of entries, and each entry
 * carries the display fields of one course. Fields are filled only from the annotated keys and
 * read through getters.
 */
package com.ixdalio.rx.network.course;

import com.google.gson.annotations.SerializedName;
import com.ixdalio.rx.network.BaseModel;

import java.util.List;

/**
 * Response for courses and module_course_list: one page of courses.
 */
public class CourseListModel extends BaseModel {

    /**
     * Holds only the current page. This is null when the key is missing, so callers should handle
     * null as well as an empty page.
     */
    @SerializedName("list")
    private List<ListModel> list;

    public List<ListModel> getList() {
        return list;
    }

    public void setList(List<ListModel> list) {
        this.list = list;
    }

    /**
     * One course of a list.
     */
    public static class ListModel {

        @SerializedName("id")
        private String id;

        @SerializedName("name")
        private String name;

        /**
         * The JSON key is snake_case while the field is camelCase. The annotation does the
         * mapping, so renaming the field is harmless but changing the key is not.
         */
        @SerializedName("image_url")
        private String imageUrl;

        @SerializedName("plays")
        private int plays;

        /**
         * Unlike image_url, this key is camelCase on the wire, so each key must be copied exactly
         * as the server spells it.
         */
        @SerializedName("orgName")
        private String orgName;

        /**
         * A fractional number of hours. It stays 0.0 when the key is missing.
         */
        @SerializedName("testHours")
        private double testHours;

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

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public int getPlays() {
            return plays;
        }

        public void setPlays(int plays) {
            this.plays = plays;
        }

        public String getOrgName() {
            return orgName;
        }

        public void setOrgName(String orgName) {
            this.orgName = orgName;
        }

        public double getTestHours() {
            return testHours;
        }

        public void setTestHours(double testHours) {
            this.testHours = testHours;
        }
    }
}
