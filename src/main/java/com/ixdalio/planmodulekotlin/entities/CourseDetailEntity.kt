/*
 * Holds a course's detail data: name, duration, image and preview addresses, an optional
 * description and teacher, and its list of chapters.
 */
package com.ixdalio.planmodulekotlin.entities

import java.util.ArrayList

data class CourseDetailEntity(var id: String,
                              var name: String,
                              var duration: String,
                              var image_url: String,
                              var preview_url: String?,
                              var desc: String?,
                              var entity_id: String,
                              var teacher: Teacher?,
                              var chapters: ArrayList<Chapter>)
