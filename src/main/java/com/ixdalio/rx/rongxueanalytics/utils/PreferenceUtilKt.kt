package com.ixdalio.rx.rongxueanalytics.utils

/**
 * @description:  SharedPreference名称
 */
const val SHARED_PREFERENCE_NAME = "rongxue_analytices"

/**
 * @description:  保存上次上报的时间
 */
const val KEY_LAST_TIME = "KEY_LAST_TIME"
