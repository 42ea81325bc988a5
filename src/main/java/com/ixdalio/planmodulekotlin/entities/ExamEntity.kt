/*
 * Holds one exam record as a data class with value equality; result, score and reason are
 * nullable, the rest required.
 */
package com.ixdalio.planmodulekotlin.entities

data class ExamEntity(
    var id: String,
    var name: String,
    var user_name: String,
    var plan_id: String,
    var result: String?,
    var duration:Int,
    var pass_scores:Double,
    var open_till: String,
    var score: String?, //考试得分
    var reason: String?,
    var status:Int,
    var retest_remains:Int, //剩余考试次数
    var pass_status:Int,
)
