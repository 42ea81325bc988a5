package com.ixdalio.rx.network.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 课程的学习状态，用于判断是学完还是在学
 */
@Retention(RetentionPolicy.SOURCE)
public @interface StudyStatus {
    /**
     * 未学
     */
    String STUDY_STATUS_UNLEARNED = "unlearned";
    /**
     * 在学
     */
    String STUDY_STATUS_LEARNING = "learning";
    /**
     * 学完
     */
    String STUDY_STATUS_LEARNED = "learned";
}
