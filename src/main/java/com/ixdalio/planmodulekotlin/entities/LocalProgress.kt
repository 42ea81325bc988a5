/*
 * Stores a progress record's fields in one mutable map, with each property read and written under
 * its own name as key.
 */
package com.ixdalio.planmodulekotlin.entities

/**
 * Equality, hashCode and copy use only the map, so two records match when their maps hold equal
 * entries.
 */
data class LocalProgress(val map: MutableMap<String, Any?>) {
    var _id: Long by map
    var status: String by map
    var location: Float by map
    var uploaded: Boolean by map
    var plan_id: String by map
    var course_id: String by map
    var chapter_id: String by map
    var login_name: String by map
    /**
     * Starts with an empty map, so reading any property before assigning it throws
     * NoSuchElementException.
     */
    constructor() : this(HashMap())
    /**
     * Fills all eight keys, so every property can be read afterwards.
     */
    constructor(id: Long,status: String, location: Float, uploaded: Boolean,course_id:String,chapter_id:String,plan_id:String,login_name:String) : this(HashMap()) {
        this._id = id
        this.status = status
        this.location = location
        this.uploaded = uploaded
        this.plan_id = plan_id
        this.course_id = course_id
        this.chapter_id = chapter_id
        this.login_name = login_name
    }
}
