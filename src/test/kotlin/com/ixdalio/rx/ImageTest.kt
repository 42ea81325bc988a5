/*
 * Covers two image paths in one test. First, the profile screen's avatar row opens a chooser. A
 * picture file is returned as its result, the server stores the uploaded avatar, and the stored
 * local user takes the same URL. Second, with the useWeb preference off, a chapter exercise opens.
 * Tapping its question image starts FullScreenImageActivity with the image URL, and that screen
 * swaps its placeholder for the loaded bitmap and finishes when closed.
 */
package com.ixdalio.rx

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import androidx.preference.PreferenceManager
import androidx.viewpager2.widget.ViewPager2
import com.ixdalio.questionbank.exercise.ChapterExerciseActivity
import com.ixdalio.qx.R
import com.ixdalio.rx.activity.MainActivity
import com.ixdalio.rx.activity.UserInfoSettingActivity
import com.ixdalio.rx.utils.UserManager
import com.jallevo.app.rx.base.image.FullScreenImageActivity
import com.jallevo.app.rx.base.image.photoview.PhotoView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.AccountModule
import stubserver.Images
import java.io.File

@RunWith(AppTestRunner::class)
/** Picking an image (the profile's avatar) and showing one full screen (a question's picture). */
class ImageTest {
    private val ctx get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        signInAs("13800138000")
    }

    @Test
    fun avatarFromGalleryAndFullScreenImage() {
        val info = Robolectric.buildActivity(UserInfoSettingActivity::class.java).setup().get()
        info.findViewById<View>(R.id.sub_service_user).performClick()
        // The settle lets the click reach the point where the chooser is started for a result.
        settle(200)
        val pick = shadowOf(info).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.action)
        // A generated square PNG in the cache directory plays the picked photo.
        val photo = File(ctx.cacheDir, "photo.png").apply { writeBytes(Images.square("photo")) }
        // Delivers RESULT_OK with the file's URI to the screen, as a gallery would on return.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        waitFor("avatar upload") { AccountModule.current().user("u1").avatar_url.isNotEmpty() }
        // The locally stored user must end with exactly the URL the server recorded, not just any
        // non-empty value.
        waitFor("stored user") { UserManager.getUser(ctx).avatarUrl == AccountModule.current().user("u1").avatar_url }

        // a question's picture, tapped in the exercise, opens full screen
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("useWeb", false).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val ex = Robolectric.buildActivity(ChapterExerciseActivity::class.java,
            ChapterExerciseActivity.getIntent(main, "s1", "ch2-1")).setup().get()
        waitFor("questions") { (ex.findViewById<ViewPager2>(com.ixdalio.questionbank.R.id.exercise_pager).adapter?.itemCount ?: 0) == 2 }
        // The settle lets the first question page bind before its image view is looked up.
        settle(300)
        ex.findViewById<View>(com.ixdalio.questionbank.R.id.item_image).performClick()
        val open = shadowOf(ex).nextStartedActivity
        // The full-screen screen gets the image's full server URL as its data.
        assertEquals(server.url("res.example/img/q5.png"), open.dataString)
        val full = Robolectric.buildActivity(FullScreenImageActivity::class.java, open).setup().get()
        val view = full.findViewById<PhotoView>(com.jallevo.app.rx.base.image.R.id.photo_View)
        val placeholder = full.getDrawable(com.jallevo.app.rx.base.image.R.drawable.default_null)!!.intrinsicWidth
        // The picture counts as loaded once the drawable is a bitmap whose width differs from the
        // placeholder's; any other drawable is treated as the placeholder.
        waitFor("picture") { ((view.drawable as? BitmapDrawable)?.bitmap?.width ?: placeholder) != placeholder }
        full.findViewById<View>(com.jallevo.app.rx.base.image.R.id.photo_close).performClick()
        assertEquals(true, full.isFinishing)
    }
}
