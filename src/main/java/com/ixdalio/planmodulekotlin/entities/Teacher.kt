package com.ixdalio.planmodulekotlin.entities

/**
 * 老师
 * @property name String? 老师名字
 * @property desc String? 老师描述信息
 * @property image_url String? 老师头像
 */
data class Teacher(var name: String?,var desc: String?,var image_url:String?)
