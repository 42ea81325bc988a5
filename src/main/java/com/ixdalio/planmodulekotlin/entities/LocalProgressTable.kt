/*
 * Names a table and its columns; each column string equals a LocalProgress property name, and thus
 * its map key.
 */
package com.ixdalio.planmodulekotlin.entities

object LocalProgressTable{
    val TABLE_NAME: String = "LocalProgress"
    val ID = "_id"
    val STATUS = "status"
    val LOCATION = "location"
    val UPLOADED = "uploaded"
    val COURSE_ID = "course_id"
    val CHAPTER_ID = "chapter_id"
    val PLAN_ID = "plan_id"
    val LOGIN_NAME = "login_name"
}
