/*
 * Shows a list of identities loaded from the server, lets the user pick one and saves that choice.
 * titleShowList is shared by reference with the adapter. It starts with an image row and a header
 * row, and getUserTitle then appends one selectable row per server entry. Every change to the list
 * is followed by refreshShowList. Tapping an entry marks only that row checked and shows the save
 * button. Saving sends the checked entry's id, and on success it empties the home page cache file
 * and closes.
 */
package com.ixdalio.rx.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.qx.R
import com.ixdalio.rx.extensions.saveToFile
import com.ixdalio.rx.fragment.TaoCourseHomeFragment
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.course.CourseCategoryModel
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.utils.UserManager
import com.leaf.library.StatusBarUtil

class UserTitleActivity : AppCompatActivity() {

    /**
     * Index 0 is the image row and index 1 is the header. Server entries start at index 2. Each
     * row's checked flag is the only record of the selection.
     */
    private val titleShowList = arrayListOf<TitleListModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_title)

        findViewById<Toolbar>(R.id.user_title_toolbar)?.also {
            it.setNavigationOnClickListener {
                finish()
            }

            StatusBarUtil.setGradientColor(this, it)
        }

        findViewById<RecyclerView>(R.id.user_title_list)?.also {
            it.layoutManager = LinearLayoutManager(this)
            // The position comes from the tapped item row. For example, position 3 sets checked on
            // index 3 and clears it everywhere else, including the two fixed rows, so at most one
            // row is ever checked.
            it.adapter = UserTitleListAdapter(titleShowList) {position ->
                titleShowList.forEachIndexed { itemIndex, model ->
                    model.checked = position == itemIndex
                }

                refreshShowList()

                // The save button is made visible here, once a row has been picked.
                findViewById<Button>(R.id.user_title_save)?.visibility = View.VISIBLE
            }
        }

        findViewById<Button>(R.id.user_title_save)?.setOnClickListener {
            // If no row is checked, firstOrNull returns null and the click does nothing.
            titleShowList.firstOrNull { it.checked }?.also {
                val userId = UserManager.getUserId(this)
                ApiUser.saveUserTitle(this, userId, it.itemModel.id, object : Network.OnResponseBaseListener {
                    override fun onSuccess() {
                        // Empty the cached home page data
                        val cacheName = TaoCourseHomeFragment.cacheFileName
                        "".saveToFile(this@UserTitleActivity, cacheName, 0)
                        // The activity closes only after a successful save. On failure or error it
                        // stays open with a toast, so the user can tap save again.
                        finish()
                    }

                    override fun onFailure(status: Int, message: String) {
                        Toast.makeText(
                            this@UserTitleActivity,
                            "$status $message",
                            Toast.LENGTH_SHORT
                        ).apply {
                            show()
                        }
                    }

                    override fun onError(message: String) {
                        Toast.makeText(this@UserTitleActivity, message, Toast.LENGTH_SHORT).apply {
                            show()
                        }
                    }
                })
            }
        }

        // The fixed rows are added before the request so they stay at the top. The image row's
        // model fields are never bound.
        titleShowList.add(TitleListModel(TitleItemLayoutType.TopImage, CourseCategoryModel.ListModel("", "")))
        // Only the name field is used, as the header text.
        titleShowList.add(TitleListModel(TitleItemLayoutType.Title, CourseCategoryModel.ListModel("", "请选择身份")))

        // The request's rows are appended after the two fixed ones.
        getUserTitle()
    }

    private fun getUserTitle() {
        ApiUser.titleList(object : Network.OnResponseListListener<CourseCategoryModel.ListModel> {
            // A null or empty list adds nothing, and null entries are skipped. In every case the
            // list is refreshed once, at the end.
            override fun onSuccess(list: List<CourseCategoryModel.ListModel>?) {
                list?.also {
                    if (it.isNotEmpty()) {
                        it.forEach {model ->
                            if (model != null) {
                                titleShowList.add(TitleListModel(TitleItemLayoutType.UserItem, model))
                            }
                        }
                    }
                }

                refreshShowList()
            }

            // After a failure, the list keeps only the two fixed rows.
            override fun onFailure(status: Int, message: String) {
                Toast.makeText(
                    this@UserTitleActivity,
                    "$status $message",
                    Toast.LENGTH_SHORT
                ).apply {
                    show()
                }
            }

            override fun onError(message: String) {
                Toast.makeText(this@UserTitleActivity, message, Toast.LENGTH_SHORT).apply {
                    show()
                }
            }
        })
    }

    /**
     * notifyDataSetChanged rebinds every row, so both the newly checked and the previously checked
     * rows restyle.
     */
    private fun refreshShowList() {
        findViewById<RecyclerView>(R.id.user_title_list)?.also {
            it.adapter?.notifyDataSetChanged()
        }
    }
}
