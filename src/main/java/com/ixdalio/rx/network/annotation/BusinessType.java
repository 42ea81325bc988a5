/*
 * String codes for the kinds of business object, namely documents, topics and courses, which are
 * used only as source-level constants.
 */
package com.ixdalio.rx.network.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface BusinessType {
    /**
     * 文库
     */
    String BUSINESS_TYPE_DOCUMENT = "document";
    /**
     * 话题
     */
    String BUSINESS_TYPE_TOPIC = "topic";
    /**
     * 课程
     */
    String BUSINESS_TYPE_COURSE = "course";

}
