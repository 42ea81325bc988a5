/*
 * Gson model shared by search results and search history. Three fields come from the server, and
 * typeTitle is filled in afterwards by the caller so that entries can be grouped.
 */
package com.ixdalio.rx.network.home;

import com.google.gson.annotations.SerializedName;

/**
 * One hit of the global search (a course or a topic), or an entry of the search history.
 * typeTitle is set by the screen, not by the server: it names the group the entry is shown under.
 */
public class SearchEntity {

    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("image")
    private String image;

    /**
     * Annotated like the server fields, so a "typeTitle" key in the JSON would also fill it.
     * Otherwise it stays null until setTypeTitle is called.
     */
    @SerializedName("typeTitle")
    private String typeTitle;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public void setTypeTitle(String typeTitle) {
        this.typeTitle = typeTitle;
    }
}
