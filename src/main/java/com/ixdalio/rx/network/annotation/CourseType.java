/*
 * String codes for the course formats: single chapter, multi chapter, finished multi chapter, and
 * package. SOURCE retention removes the annotation from compiled classes.
 */
package com.ixdalio.rx.network.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CourseType {

    /**
     * 单章节
     */
    String COURSE_TYPE_SINGLE_CHAPTER_COURSE = "s_c_c";

    /**
     *多章节
     */
    String COURSE_TYPE_MULTI_CHAPTER_COURSE = "m_c_c";
    /**
     * 多章节（结课）
     */
    String COURSE_TYPE_MULTI_ENDED_COURSE = "m_e_c";
    /**
     * 课程包
     */
    String COURSE_TYPE_PACKAGE = "package";


}
