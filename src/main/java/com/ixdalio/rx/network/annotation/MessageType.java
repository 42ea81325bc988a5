/*
 * String codes for message categories; MessageDispatcher.messageListItemClick compares its message
 * type against these three values.
 */
package com.ixdalio.rx.network.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MessageType {
    /**
     * 计划
     */
    String MESSAGE_TYPE_PLAN = "plan_msg";
    /**
     * 通知
     */
    String MESSAGE_TYPE_TIPS = "tip_msg";
    /**
     * 系统消息
     */
    String MESSAGE_TYPE_NOTIFICATION = "notification_msg";
}
