/*
 * Gson fills list from the "list" key with Comment objects; list is null when the key is absent,
 * so callers check it before iterating.
 */
package com.ixdalio.rx.network.common;

import com.google.gson.annotations.SerializedName;
import com.ixdalio.rx.network.BaseModel;

import java.util.List;

/**
 * A page of comments in the BaseModel envelope.
 */
public class CommentModel extends BaseModel {

    @SerializedName("list")
    private List<Comment> list;

    public List<Comment> getList() {
        return list;
    }

    public void setList(List<Comment> list) {
        this.list = list;
    }
}
