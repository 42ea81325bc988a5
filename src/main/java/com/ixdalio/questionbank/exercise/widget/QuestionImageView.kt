/*
 * Fills this LinearLayout with one tappable image item per question image, rebuilding the items on
 * each setImageList call.
 */
package com.ixdalio.questionbank.exercise.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.ixdalio.questionbank.R
import com.jallevo.app.rx.base.image.BaseImage
import com.jallevo.app.rx.base.image.FullScreenImageActivity

class QuestionImageView @JvmOverloads constructor(context: Context,
                                                  attrs: AttributeSet? = null,
                                                  defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    fun setImageList(list: List<String>?) {
        // Clearing first stops repeated calls from stacking items. A null list leaves the layout
        // empty and blank entries are skipped, so ["a", " ", "b"] yields two items.
        removeAllViews()
        list?.let {
            it.forEach { image ->
                if (image.isNotBlank()) {
                    val view = View.inflate(context, R.layout.view_item_question_image, null)
                    BaseImage.showImage(image, view.findViewById<ImageView>(R.id.item_image))
                    // Each item opens the full-screen viewer for its own image string.
                    view.findViewById<ImageView>(R.id.item_image).setOnClickListener {
                        FullScreenImageActivity.openFullScreenImage(context, image)
                    }
                    addView(view)
                }
            }
        }
    }

}
