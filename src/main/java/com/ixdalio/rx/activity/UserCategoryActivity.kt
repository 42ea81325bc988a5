/*
 * Lets the user pick course categories of interest by moving each one between a chosen section and
 * an available section of a two-column grid. onCreate seeds each list with its own title row. It
 * then calls getUserCategory, which fetches the saved categories and, only on success, chains
 * getCourseCategory to add the remaining server categories. Taps reported by
 * UserCategoryListAdapter move an item from one list to the other and call refreshShowList, which
 * rebuilds categoryShowList; both the adapter and the span lookup read that list. Saving joins the
 * chosen ids and posts them through ApiUser, and while the UserCategory launch flag is set, back
 * and toolbar navigation are refused.
 */
package com.ixdalio.rx.activity

import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.qx.R
import com.ixdalio.rx.extensions.saveToFile
import com.ixdalio.rx.fragment.TaoCourseHomeFragment
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.course.ApiCourse
import com.ixdalio.rx.network.course.CourseCategoryModel
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.utils.UserManager
import com.leaf.library.StatusBarUtil

/**
 * 用户初次选择感兴趣的分类
 */
class UserCategoryActivity : AppCompatActivity() {
    /**
     * Chosen categories. The list starts with the title row added in onCreate, so its size also
     * counts that row.
     */
    private val userCategoryList = ArrayList<CategoryListModel>()
    /**
     * Categories still available to add. This list also starts with its own title row.
     */
    private val serverCategoryList = ArrayList<CategoryListModel>()
    /**
     * Rows actually displayed. This same instance is handed to the adapter, so refreshShowList
     * must refill it in place rather than replace it.
     */
    private val categoryShowList = ArrayList<CategoryListModel>()
    //region Override Functions
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_category)
        findViewById<Toolbar>(R.id.user_category_toolbar)?.let {
            it.setNavigationOnClickListener {
                // While the launch flag is still true, toolbar navigation is refused with a toast,
                // so a first-time user cannot leave without saving.
                if (UserCategory.isShowUserCategory(this)) {
                    val toast = Toast.makeText(this, "请选择您感兴趣的类别.", Toast.LENGTH_SHORT)
                    toast.show()
                    return@setNavigationOnClickListener
                }
                // A size above 1 means at least one real category is chosen besides the title row.
                if (userCategoryList.size > 1) {
                    if (UserCategory.isShowUserCategory(this)) {
                        UserCategory.hideInLaunch(this)
                    }
                }
                this.finish()
            }
            StatusBarUtil.setGradientColor(this, it)
        }
        findViewById<RecyclerView>(R.id.user_category_list)?.let {
            val layoutManager = GridLayoutManager(it.context, 2)
            it.layoutManager = layoutManager
            // The grid has two columns: each category item fills one column, while title and top
            // image rows span the full width.
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return when (categoryShowList[position].layoutType) {
                        CategoryItemLayoutType.UserItem -> 1
                        CategoryItemLayoutType.CourseItem -> 1
                        CategoryItemLayoutType.Title -> 2
                        CategoryItemLayoutType.TopImage -> 2
                    }
                }
            }
            it.adapter = UserCategoryListAdapter(categoryShowList) { type: CategoryItemLayoutType, position: Int ->
                when (type) {
                    CategoryItemLayoutType.UserItem -> {
                        // userCategoryList holds the title plus the chosen items, so at size 2
                        // (title plus one item) a removal would leave nothing chosen, and the tap
                        // is refused.
                        if (userCategoryList.size <= 2) {
                            Toast.makeText(this, "至少选择一个类别", Toast.LENGTH_SHORT).show()
                            return@UserCategoryListAdapter
                        }
                        // Finds the tapped row by id in the source list. If several rows match,
                        // the last index wins; -1 means no match, so nothing moves.
                        var index = -1
                        userCategoryList.forEachIndexed { i, model ->
                            if (model.itemModel.id == categoryShowList[position].itemModel.id) {
                                index = i
                            }
                        }
                        val remove = if (index != -1) userCategoryList.removeAt(index) else null
                        remove?.let {
                            // Flipping the layout type makes the moved item render and respond as
                            // a member of its new section, and the item is appended to the end of
                            // that list.
                            if (it.layoutType == CategoryItemLayoutType.UserItem) {
                                it.layoutType = CategoryItemLayoutType.CourseItem
                            } else if (it.layoutType == CategoryItemLayoutType.CourseItem) {
                                it.layoutType = CategoryItemLayoutType.UserItem
                            }
                            serverCategoryList.add(it)
                        }
                        refreshShowList()
                    }
                    // Moving an item from available to chosen has no minimum or maximum check.
                    CategoryItemLayoutType.CourseItem -> {
                        var index = -1
                        serverCategoryList.forEachIndexed { i, model ->
                            if (model.itemModel.id == categoryShowList[position].itemModel.id) {
                                index = i
                            }
                        }
                        val remove = if (index != -1) serverCategoryList.removeAt(index) else null
                        remove?.let {
                            if (it.layoutType == CategoryItemLayoutType.UserItem) {
                                it.layoutType = CategoryItemLayoutType.CourseItem
                            } else if (it.layoutType == CategoryItemLayoutType.CourseItem) {
                                it.layoutType = CategoryItemLayoutType.UserItem
                            }
                            userCategoryList.add(it)
                        }
                        refreshShowList()
                    }
                    else -> Unit
                }

                // Reached after every tap except a refused removal, so the save button appears
                // once the selection has been changed.
                findViewById<Button>(R.id.user_category_save)?.visibility = View.VISIBLE
            }
        }
        findViewById<Button>(R.id.user_category_save)?.setOnClickListener {
            // Puts a comma before every id in userCategoryList, title row included. ids keeps only
            // the text after the first ",,", or the whole string when ",," is absent, as
            // substringAfter does.
            var categoryIds = ""
            userCategoryList.forEach { categoryIds += ",${it.itemModel.id}" }
            // Nothing is sent unless the joined string is longer than one character.
            if (categoryIds.length > 1) {
                val ids = categoryIds.substringAfter(",,")
                Log.d(this::class.java.simpleName, categoryIds)
                Log.d(UserCategoryActivity::class.java.simpleName, ids)
                ApiUser.saveUserCourseCategories(this, UserManager.getUserId(this), ids, object : Network.OnResponseBaseListener {
                    override fun onSuccess() {
                        // On success the launch flag is cleared so the screen is no longer forced,
                        // saveToFile is called with an empty string for
                        // TaoCourseHomeFragment.cacheFileName, and the activity closes.
                        if (UserCategory.isShowUserCategory(this@UserCategoryActivity)) {
                            UserCategory.hideInLaunch(this@UserCategoryActivity)
                        }
                        "".saveToFile(this@UserCategoryActivity, TaoCourseHomeFragment.cacheFileName, 0)
                        this@UserCategoryActivity.finish()
                    }

                    // Failures and errors only show a toast. The activity stays open with the
                    // selection intact, so saving can be retried.
                    override fun onFailure(status: Int, message: String) {
                        val toast = Toast.makeText(this@UserCategoryActivity, "$status $message", Toast.LENGTH_SHORT)
                        toast.show()
                    }

                    override fun onError(message: String) {
                        val toast = Toast.makeText(this@UserCategoryActivity, message, Toast.LENGTH_SHORT)
                        toast.show()
                    }

                })
            }
        }
        // Title rows are added before any fetch so that each one leads its list; the minimum check
        // on removal counts this row.
        userCategoryList.add(CategoryListModel(CategoryItemLayoutType.Title, CourseCategoryModel.ListModel("", "已添加分类")))
        serverCategoryList.add(CategoryListModel(CategoryItemLayoutType.Title, CourseCategoryModel.ListModel("", "请选择您感兴趣的类别")))
        // Starts the fetch chain. The grid stays empty until both requests succeed, because only
        // getCourseCategory calls refreshShowList.
        getUserCategory()
    }

    /**
     * On key-down, the back key is consumed with a toast while the launch flag is set. Every other
     * key or action falls through to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when {
            keyCode == KeyEvent.KEYCODE_BACK -> {
                when {
                    event.action == KeyEvent.ACTION_DOWN -> {
                        if (UserCategory.isShowUserCategory(this)) {
                            val toast = Toast.makeText(this, "请选择您感兴趣的类别.", Toast.LENGTH_SHORT)
                            toast.show()
                            return true
                        } else {
                            super.onKeyDown(keyCode, event)
                        }
                    }
                    else -> {
                        super.onKeyDown(keyCode, event)
                    }
                }
            }
            else -> {
                super.onKeyDown(keyCode, event)
            }
        }
    }
    //endregion

    private fun getUserCategory() {
        // Appends the user's saved categories as UserItem rows after the title, then chains
        // getCourseCategory so that call can exclude these ids. On failure or error only a toast
        // is shown, and the chain stops.
        ApiUser.courseCategories(applicationContext, object : Network.OnResponseListListener<CourseCategoryModel.ListModel> {
            override fun onSuccess(list: List<CourseCategoryModel.ListModel>?) {
                // A null or empty result adds nothing but still moves on to the course request.
                if (list != null && list.isNotEmpty()) {
                    list.forEach {
                        userCategoryList.add(CategoryListModel(CategoryItemLayoutType.UserItem, it))
                    }
                }
                getCourseCategory()
            }

            override fun onFailure(status: Int, message: String) {
                val toast = Toast.makeText(this@UserCategoryActivity, "$status $message", Toast.LENGTH_SHORT)
                toast.show()
            }

            override fun onError(message: String) {
                val toast = Toast.makeText(this@UserCategoryActivity, message, Toast.LENGTH_SHORT)
                toast.show()
            }

        })
    }

    private fun getCourseCategory() {
        // Adds server categories as CourseItem rows, skipping any id already in userCategoryList
        // as well as one fixed id. It then refreshes the grid even if the list was null or empty.
        ApiCourse.category(UserManager.getLoginName(this), object : Network.OnResponseListListener<CourseCategoryModel.ListModel> {
            override fun onSuccess(list: List<CourseCategoryModel.ListModel>?) {
                if (list != null && list.isNotEmpty()) {
                    list.forEach {
                        val exist = userCategoryList.firstOrNull { model -> model.itemModel.id == it.id }
                        if (exist == null && it.id != "6130") {
                            serverCategoryList.add(CategoryListModel(CategoryItemLayoutType.CourseItem, it))
                        }
                    }
                }
                refreshShowList()
            }

            override fun onFailure(status: Int, message: String) {
                Toast.makeText(this@UserCategoryActivity, "$status $message", Toast.LENGTH_SHORT).show()
            }

            override fun onError(message: String) {
                Toast.makeText(this@UserCategoryActivity, message, Toast.LENGTH_SHORT).show()
            }

        })
    }

    /**
     * Rebuilds the displayed rows in the order top image, chosen section, available section; for
     * example, 2 chosen and 3 available give 1 + 3 + 4 = 8 rows. notifyDataSetChanged then rebinds
     * every row, because positions shift on each move.
     */
    private fun refreshShowList() {
        categoryShowList.clear()
        categoryShowList.add(CategoryListModel(CategoryItemLayoutType.TopImage, CourseCategoryModel.ListModel("", "")))
        categoryShowList.addAll(userCategoryList)
        categoryShowList.addAll(serverCategoryList)
        findViewById<RecyclerView>(R.id.user_category_list)?.adapter?.notifyDataSetChanged()
    }
}
