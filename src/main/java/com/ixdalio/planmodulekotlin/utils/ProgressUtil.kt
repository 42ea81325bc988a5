/*
 * Uploads study progress that is kept only in the local database. dealwifi toggles the non-WiFi
 * tip and, when a network is there, calls checkProgress. checkProgress selects this login's rows
 * that are not yet uploaded and sends one request per row. It flips a row's uploaded flag only
 * after the server accepts it.
 */
package com.ixdalio.planmodulekotlin.utils

import android.content.Context
import android.util.Log
import android.view.View
import com.ixdalio.planmodulekotlin.entities.LocalProgress
import com.ixdalio.planmodulekotlin.entities.LocalProgressTable
import com.ixdalio.planmodulekotlin.extensions.database
import com.ixdalio.planmodulekotlin.network.ApiPlan
import com.ixdalio.rx.network.Network
import org.jetbrains.anko.db.select
import org.jetbrains.anko.db.update

class ProgressUtil {
    companion object {
        private const val TAG = "ProgressUtil"

        /**
         * Shows the non-WiFi tip while not on WiFi, and uploads the progress still kept only
         * locally whenever a network is there.
         */
        @JvmStatic
        fun dealwifi(wifiLayout: View, context: Context, loginName: String?) {
            // The tip is shown for any state that is not WiFi, including no network at all.
            wifiLayout.visibility = if (NetUtil.isWifi(context)) View.GONE else View.VISIBLE
            // Without a network nothing is attempted; pending rows wait for a later call.
            if (NetUtil.isNetworkAvalibleService(context)) {
                checkProgress(context, loginName)
            }
        }

        /**
         * 上传本地未上传的学习进度: every local row of this login name not yet uploaded is sent,
         * and marked uploaded once the server has it.
         */
        @JvmStatic
        fun checkProgress(context: Context, loginName: String?) {
            // A null or empty login name uploads nothing.
            if (loginName.isNullOrEmpty()) return
            // The query finishes before any request is sent; each row's column map is copied into
            // a HashMap to build a LocalProgress.
            val progresses = context.database.use {
                select(LocalProgressTable.TABLE_NAME)
                    .whereArgs("${LocalProgressTable.LOGIN_NAME} = {loginName} and ${LocalProgressTable.UPLOADED} = {uploaded}",
                        "loginName" to loginName, "uploaded" to false)
                    .parseList { LocalProgress(HashMap(it)) }
            }
            // One request per pending row; an empty result sends nothing.
            for (progress in progresses) {
                ApiPlan().saveProgress(loginName, progress.plan_id, progress.course_id, progress.chapter_id,
                    progress.location.toInt().toString(), object : Network.OnResponseBaseListener {
                        // Marks only this row, found by its _id, so the other rows are not
                        // affected by one success.
                        override fun onSuccess() {
                            context.database.use {
                                update(LocalProgressTable.TABLE_NAME, LocalProgressTable.UPLOADED to true)
                                    .whereArgs("${LocalProgressTable.ID} = {id}", "id" to progress._id).exec()
                            }
                        }

                        // A rejected or failed row keeps uploaded false and is sent again on the
                        // next call.
                        override fun onFailure(status: Int, message: String) {
                            Log.d(TAG, "checkProgress: $status $message")
                        }

                        override fun onError(message: String) {
                            Log.d(TAG, "checkProgress: $message")
                        }
                    })
            }
        }
    }
}
