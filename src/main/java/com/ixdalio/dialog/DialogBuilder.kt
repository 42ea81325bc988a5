/*
 * Collects the texts and the optional view for CommonDialogFragment, with each setter returning
 * the same builder so calls can be chained; it is Serializable so that newInstance can put it in a
 * Bundle.
 */
package com.ixdalio.dialog

import android.view.View
import java.io.Serializable

class DialogBuilder : Serializable {
    internal var title: String = ""
    internal var message: String = ""
    internal var positive: String = ""
    internal var negative: String = ""
    internal var neutral: String = ""
    /**
     * Skipped by Java serialization, since a View is not Serializable; a deserialized copy has a
     * null view.
     */
    @Transient
    internal var mView: View? = null
    fun setTitle(title: String): DialogBuilder {
        this.title = title
        return this
    }

    fun setMessage(message: String): DialogBuilder {
        this.message = message
        return this
    }

    fun setPositiveText(positive: String): DialogBuilder {
        this.positive = positive
        return this
    }

    fun setNegativeText(negative: String): DialogBuilder {
        this.negative = negative
        return this
    }

    fun setNeutralText(neutral: String): DialogBuilder {
        this.neutral = neutral
        return this
    }

    fun setView(view: View): DialogBuilder {
        this.mView = view
        return this
    }
}
