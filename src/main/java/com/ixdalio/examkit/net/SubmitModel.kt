/*
 * Submit response: the base status plus the result string given to apiSubmitPaper's listener.
 */
package com.ixdalio.examkit.net

class SubmitModel : BaseModel() {
    var result: String = ""
}
