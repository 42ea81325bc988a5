/*
 * Models one course chapter with its study progress and slides, and derives a JSON string of the
 * slides and a percent-encoded video address.
 */
package com.ixdalio.planmodulekotlin.entities

import com.ixdalio.qx.download.entity.DownloadItem
import com.google.gson.Gson
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.ArrayList

data class Chapter(var id: String,
                   var sequence: String,
                   var title: String,
                   var duration: String,
                   var video: String,
                   private var ppt: ArrayList<Ppt>?,
                   var study_progress: StudyProgress,
                   var downloadItem: DownloadItem? = null){
    data class StudyProgress(var id: String,
                             var status: String?,
                             var location: Float?)

    data class Ppt(var time: String,
                   var pic: String)

    /**
     * Serializes the slide list with Gson, or returns an empty string when the list is null.
     */
    val ppts: String get() {
        ppt?.let {
            return Gson().toJson(it)
        }
        return ""
    }

    val videoUrl: String get() {
        var url = video
        try {
            url = URLEncoder.encode(url, "utf-8")
            url = url.replace("\\+".toRegex(), "%20")
            url = url.replace("%3A".toRegex(), ":")
            url = url.replace("%2F".toRegex(), "/")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return url
    }
}
