/*
 * Reply to a file upload: the envelope plus a url object whose image_url holds the returned
 * address.
 */
package com.ixdalio.rx.network.common;

import com.ixdalio.rx.network.BaseModel;
import com.google.gson.annotations.SerializedName;

/**
 * 上传文件Model
 */
public class UploadFileModel extends BaseModel {

    /**
     * Null when the reply has no url object, so check it before reading image_url.
     */
    @SerializedName("url")
    private Url url;

    public Url getUrl() {
        return url;
    }

    public void setUrl(Url url) {
        this.url = url;
    }

    public static class Url {
        @SerializedName("image_url")
        private String image_url;

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }
    }
}
