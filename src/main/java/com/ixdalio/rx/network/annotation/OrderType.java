/*
 * String codes for the two kinds of order, available to code as plain compile-time constants.
 */
package com.ixdalio.rx.network.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface OrderType {

    String ORDER_TYPE_RXN = "rxn";

    String ORDER_TYPE_TRAIN = "train";

}
