/*
 * Gson envelope for the related_courses response; ApiCourse.relatedCourse passes only its list to
 * the listener.
 */
package com.ixdalio.rx.network.course;

import com.ixdalio.rx.network.BaseModel;

import java.util.List;

public class CourseRelatedModule extends BaseModel {

    private List<CourseEntity> list;

    public List<CourseEntity> getList() {
        return list;
    }

    public void setList(List<CourseEntity> list) {
        this.list = list;
    }
}
