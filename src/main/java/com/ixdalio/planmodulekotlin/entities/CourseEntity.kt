package com.ixdalio.planmodulekotlin.entities

/**
 * Required fields are id, name, class_hours, is_required and study_progress; the other four may be
 * null.
 */
data class CourseEntity(
    var id: String, //课程id
    var name: String, //课程名称
    var user_name: String?, //用户名称
    var image_url_s: String?, //图片地址
    var class_hours:Double, //课时数
    var is_required:Boolean, //是否必修
    var study_progress:Double,//学习进度
    var class_fee:Double? //培训费
)
