/*
 * String codes for a message's target; MessageDispatcher.parseMessageType switches on these values
 * to decide which screen or URL to open.
 */
package com.ixdalio.rx.network.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 类型标识符
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SourceType {

    /**
     * 文本消息
     */
    String SOURCE_TYPE_TEXT = "text";
    /**
     * 课程
     */
    String SOURCE_TYPE_COURSE = "course_info";
    /**
     * 话题
     */
    String SOURCE_TYPE_TOPIC = "topic_info";
    /**
     * 内部链接
     */
    String INTERNAL_URL = "internal_url";
    /**
     * 外部链接
     */
    String EXTERNAL_URL = "external_url";

    /**
     * An order code sends a logged-in user to their orders and is always treated as handled.
     */
    String SOURCE_TYPE_ORDER = "order";

}
