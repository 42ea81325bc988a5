package com.ixdalio.planmodulekotlin.extensions

import android.content.Context
import com.ixdalio.planmodulekotlin.helper.ProgressHelper

/**
 * 应用的数据库
 */
val Context.database: ProgressHelper
    get() = ProgressHelper.getInstance(applicationContext)
