/*
 * Exam-status response: adds the status action and a record id to BaseModel.
 */
package com.ixdalio.examkit.net

import com.google.gson.annotations.SerializedName

class ExamStatusModel : BaseModel() {
    @ExamStatusAction
    @SerializedName("action")
    var action: String = ""

    @SerializedName("record_id")
    var recordId: String = ""
}
