/*
 * Gson reads the "list" key into CornerModule objects, each taking its id, title and image_url by
 * serialized name.
 */
package com.ixdalio.rx.network.corner;

import com.google.gson.annotations.SerializedName;
import com.ixdalio.rx.network.BaseModel;

import java.util.List;

/**
 * 圈子模块列表：发帖或分享时可选的圈子
 */
public class CornerModuleModel extends BaseModel {

    /**
     * Null when the reply has no list key; an empty array gives an empty list.
     */
    @SerializedName("list")
    private List<CornerModule> list;

    public List<CornerModule> getList() {
        return list;
    }

    public void setList(List<CornerModule> list) {
        this.list = list;
    }

    /**
     * 一个圈子：id、名称和图标
     */
    public static class CornerModule {

        /**
         * Parsed as a string, so the id is passed on as text.
         */
        @SerializedName("id")
        private String id;

        @SerializedName("title")
        private String title;

        @SerializedName("image_url")
        private String image_url;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }
    }
}
