package com.ixdalio.planmodulekotlin.entities

import com.google.gson.annotations.SerializedName

/**
 * 计划详情 子实体
 * @property id String 计划id
 * @property assessValue Double 计划总学分
 * @property payMethod Int? 支付方式
 * @property courses ArrayList<CourseEntity>? 课程列表
 * @property unselected_course ArrayList<CourseEntity>? 按计划中的某子计划来获取可选课程列表
 * @property exams ArrayList<ExamEntity>? 考试列表
 * @property show_price Boolean 是否显示各课程价格
 */
data class PlanInfoEntity(
    var id: String,
    var assessValue: Double,
    var tips: String?,
    var select_tips: String?,
    @SerializedName("pay_method")
    private var _pay_method: String?,
    var show_price: Boolean,
    var courses: ArrayList<CourseEntity>?,
    var exams: ArrayList<ExamEntity>?,
    @SerializedName("list")
    var unselected_course: ArrayList<CourseEntity>?,
    var unselect_tips: String?,
    var status: Int?
){

    /**
     * Maps a null or empty "pay_method" string to -1, otherwise parses it as an integer; the
     * getter never returns null in practice.
     */
    val payMethod:Int?
        get() {
            return if (_pay_method.isNullOrEmpty()){
                -1
            } else{
                // toInt throws NumberFormatException on any non-numeric text such as "abc" or
                // "1.5", so the field must hold digits only.
                _pay_method?.toInt()
            }
        }
}
