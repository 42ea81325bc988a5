/*
 * Carries one page of course entities from the my_courses and my_favor_course endpoints, on top of
 * BaseModel's fields.
 */
package com.ixdalio.rx.network.user;

import com.ixdalio.rx.network.BaseModel;
import com.ixdalio.rx.network.course.CourseEntity;

import java.util.List;

public class MineCourseModel extends BaseModel {

    private List<CourseEntity> list;

    public List<CourseEntity> getList() {
        return list;
    }

    public void setList(List<CourseEntity> list) {
        this.list = list;
    }
}
