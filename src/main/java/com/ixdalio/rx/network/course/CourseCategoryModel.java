/*
 * Gson maps the course category tree onto these classes. The outer model holds the top-level
 * nodes, and each ListModel reuses the same "list" key for its children, so the tree can be walked
 * to any depth by recursing through getList. Nothing here fills, sorts or checks the tree.
 */
package com.ixdalio.rx.network.course;

import com.google.gson.annotations.SerializedName;
import com.ixdalio.rx.network.BaseModel;

import java.util.List;

/**
 * Response for course/categories: the category tree, each node with its sub-categories in list.
 */
public class CourseCategoryModel extends BaseModel {

    /**
     * Top-level categories. This is null when the response has no "list" key, because Gson leaves
     * absent fields unset.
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
     * One category; list holds its sub-categories and may be null or empty.
     */
    public static class ListModel {

        @SerializedName("id")
        private String id;

        @SerializedName("name")
        private String name;

        @SerializedName("list")
        private List<ListModel> list;

        public ListModel() {
        }

        /**
         * Builds a leaf node by hand. Its list stays null, so code reading children must handle
         * null as well as empty.
         */
        public ListModel(String id, String name) {
            this.id = id;
            this.name = name;
        }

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

        public List<ListModel> getList() {
            return list;
        }

        public void setList(List<ListModel> list) {
            this.list = list;
        }
    }
}
