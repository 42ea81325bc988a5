/*
 * Response body of the global search: BaseModel plus two SearchEntity lists, courses and topics,
 * which ApiHome passes on in that order.
 */
package com.ixdalio.rx.network.home;

import com.ixdalio.rx.network.BaseModel;

import java.util.List;

public class SearchModule extends BaseModel {

    private List<SearchEntity> courses;
    private List<SearchEntity> topics;

    public List<SearchEntity> getCourses() {
        return courses;
    }

    public void setCourses(List<SearchEntity> courses) {
        this.courses = courses;
    }

    public List<SearchEntity> getTopics() {
        return topics;
    }

    public void setTopics(List<SearchEntity> topics) {
        this.topics = topics;
    }
}
