/*
 * Groups string constants that are used as plain values, each with a short label above it. Because
 * each is a const val, its value is inlined into the code that reads it. Changing one therefore
 * means recompiling those readers. The values mix snake_case and camelCase, so any comparison must
 * use the exact string.
 */
package com.ixdalio.rx.tangrammodule

/**
 * This is a stateless object that only hosts constants.
 */
object TangramAction {

    /**
     * 内部链接
     */
    const val INTERNAL_URL = "internal_url"

    /**
     * 外部链接
     */
    const val EXTERNAL_URL = "external_url"

    /**
     * 图文
     */
    const val TEXT = "text"

    /**
     * 课程分类
     */
    const val COURSE_CATEGORIES = "course_categories"

    /**
     * 刷新数据
     */
    const val REFRESH = "refresh"

    /**
     * 更多分类
     */
    const val MORE_CATEGORIES = "more_categories"

    /**
     * 更多模块数据
     */
    const val MORE_MODULE_DATA = "more_module_data"

    /**
     * 用户课程tag
     */
    const val USER_COURSE_TAG = "userCourseTag"

    /**
     * 排序
     */
    const val ORDER = "order"

    /**
     * 主题信息
     */
    const val TOPIC_INFO = "topic_info"

    /**
     * 课程信息
     */
    const val COURSE_INFO = "course_info"

    /**
     * 杂志
     */
    const val MAGAZINE = "magazine"

    /**
     * 切换Tab
     */
    const val SWITCH_TAB = "switch_tab"

    /**
     * 线下培训
     */
    const val TRAIN = "train"

}
