/*
 * String codes for a user's sex, including a code for no choice, kept only as compile-time
 * constants.
 */
package com.ixdalio.rx.network.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Sex {
    /**
     * 男
     */
    String SEX_MALE = "M";
    /**
     * 女
     */
    String SEX_FEMALE = "F";
    /**
     * 未选
     */
    String SEX_NONE = "";
}
