/*
 * Shows one image full screen. openFullScreenImage passes the URL as the intent's data URI, and
 * onCreate reads it back, loads it into a PhotoView through BaseImage.showImage and makes the
 * close button finish the activity.
 */
package com.jallevo.app.rx.base.image

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.jallevo.app.rx.base.image.photoview.PhotoView

/**
 * 全屏显示图片
 */

class FullScreenImageActivity : AppCompatActivity() {

    companion object {

        private const val TAG = "FullScreenImageActivity"

        fun openFullScreenImage(context: Context, url: String) {
            // A blank or whitespace-only URL starts nothing and only logs a warning.
            if(url.isNotBlank()) {
                val intent = Intent(context, FullScreenImageActivity::class.java)
                intent.data = Uri.parse(url)
                context.startActivity(intent)
            } else {
                Log.w(TAG, "Can not open FullScreenImageActivity with empty url.")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen_image)

        val data = intent.data
        // Without a data URI there is nothing to load, so the activity closes at once.
        if (data == null) {
            Log.w(TAG, "No data to show.")
            finish()
        } else {
            BaseImage.showImage(data.toString(), findViewById<PhotoView>(R.id.photo_View))
            findViewById<ImageView>(R.id.photo_close).setOnClickListener { finish() }
        }
    }
}
