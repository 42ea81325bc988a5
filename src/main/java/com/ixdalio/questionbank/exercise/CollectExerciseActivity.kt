/*
 * Runs a practice session over the questions returned by ApiQuestionBank.collectPaperInfo for one
 * subject and section. A caller starts it through startCollectExercise, which puts the ids and a
 * question type into the intent and starts the screen for a result. loadPaperInfo reads those
 * extras, fills the inherited paperData and fetches the first page. loadingNextPage and
 * loadingPreviousPage then fetch neighbouring pages using the paging offsets that paperData keeps.
 * Each request shows a loading dialog, and both of its callbacks close it.
 */
package com.ixdalio.questionbank.exercise

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Toast
import com.ixdalio.questionbank.userId
import com.ixdalio.rx.network.questionbank.ApiQuestionBank
import com.ixdalio.rx.network.questionbank.PaperInfoModel
import com.ixdalio.rx.network.questionbank.QuestionModel
import com.ixdalio.rx.network.questionbank.QuestionType

/**
 * 试题收藏的练习界面
 */
class CollectExerciseActivity : AbsExerciseActivity() {

    companion object {

        private const val TAG = "ChapterExerciseActivity"
        private const val KEY_SUBJECT_ID = "subjectId"
        private const val KEY_SECTION_ID = "sectionId"
        private const val KEY_TYPE = "type"

        /**
         * 练习的标识
         */
        const val REQUEST_EXERCISE = 161

        /**
         * 跳转到对应的练习界面
         */
        fun startCollectExercise(
                activity: Activity,
                subjectId: String,
                sectionId: String,
                type: QuestionType = QuestionType.All
        ) {

            val intent = Intent(activity, CollectExerciseActivity::class.java)

            intent.putExtra(KEY_SUBJECT_ID, subjectId)
            intent.putExtra(KEY_SECTION_ID, sectionId)
            // The enum is stored as a Serializable extra, which loadPaperInfo reads back with
            // getSerializableExtra.
            intent.putExtra(KEY_TYPE, type)

            activity.startActivityForResult(intent, REQUEST_EXERCISE)
        }
    }

    /**
     * Set once in loadPaperInfo so that every later page request uses the same type filter as the
     * first load.
     */
    private var type: QuestionType = QuestionType.All

    override val exerciseTitle: () -> String
        get() = {
            "试题收藏"
        }

    /**
     * The first lambda passed to the exit dialog does nothing, so the user stays in the session;
     * only the second one closes the screen.
     */
    override val onBackClick: View.OnClickListener = View.OnClickListener {
        QuestionDialog.exerciseExitDialog(this, {}) {
            finish()
        }
    }
    /**
     * Submitting answers is a no-op on this screen.
     */
    override val submitQuestionAnswer: () -> Unit
        get() = {}

    override fun loadPaperInfo() {

        // A missing extra becomes an empty string, so the blank check below catches both absent
        // and blank ids.
        val subjectId = intent.getStringExtra(KEY_SUBJECT_ID) ?: ""
        val sectionId = intent.getStringExtra(KEY_SECTION_ID) ?: ""

        // This returns before any request is made, so the API is never called with empty ids.
        if (subjectId.isBlank() || sectionId.isBlank()) {
            Toast.makeText(this, "参数错误，请重试", Toast.LENGTH_SHORT).show()
            Log.w(TAG, "subjectId[$subjectId]  sectionId[$sectionId]")
            finish()
            return
        }

        // These must be set before paging, because the page loaders read subjectId and sectionId
        // back from paperData rather than from the intent.
        paperData.userId = userId()
        paperData.subjectId = subjectId
        paperData.sectionId = sectionId
        paperData.solution = ExerciseSolution.Exercise

        // The cast is to a nullable type, so a missing extra falls back to All instead of
        // throwing.
        type = intent.getSerializableExtra(KEY_TYPE) as QuestionType? ?: QuestionType.All

        QuestionDialog.loadingDialog(this)
        ApiQuestionBank.collectPaperInfo(
                subjectId, sectionId, type,
                onSuccess = { paperInfoModel: PaperInfoModel ->

                    paperData.parsePaperInfoModel(paperInfoModel)
                    refreshAllData()
                    QuestionDialog.loadingDialog(this, false)
                },
                onError = { errorCode: Int, errorMsg: String? ->

                    val msg = "$errorCode $errorMsg"
                    Log.w(TAG, msg)

                    showErrorFrame(msg)

                    QuestionDialog.loadingDialog(this, false)
                }
        )
    }

    /**
     * The request starts at nextPage.startIndex. On error the pages already loaded stay in place
     * and only a toast is shown.
     */
    override fun loadingNextPage() {

        QuestionDialog.loadingDialog(this)
        ApiQuestionBank.collectPaperInfo(
                paperData.subjectId, paperData.sectionId, type, paperData.nextPage.startIndex,
                onSuccess = { paperInfoModel: PaperInfoModel ->

                    paperData.parseNextPaperInfoModel(paperInfoModel)
                    refreshAllData()
                    QuestionDialog.loadingDialog(this, false)
                },
                onError = { errorCode: Int, errorMsg: String? ->

                    val msg = "$errorCode $errorMsg"
                    Log.w(TAG, msg)
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

                    QuestionDialog.loadingDialog(this, false)
                }
        )
    }

    /**
     * Unlike the next-page request, this one also passes previousPage.itemSize, so the earlier
     * page is fetched with its recorded size.
     */
    override fun loadingPreviousPage() {

        QuestionDialog.loadingDialog(this)
        ApiQuestionBank.collectPaperInfo(
                paperData.subjectId, paperData.sectionId, type, paperData.previousPage.startIndex, paperData.previousPage.itemSize,
                onSuccess = { paperInfoModel: PaperInfoModel ->

                    paperData.parsePreviousPaperInfoModel(paperInfoModel)
                    refreshAllData()
                    QuestionDialog.loadingDialog(this, false)
                },
                onError = { errorCode: Int, errorMsg: String? ->

                    val msg = "$errorCode $errorMsg"
                    Log.w(TAG, msg)
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

                    QuestionDialog.loadingDialog(this, false)
                }
        )
    }

    override fun getQuestion(index: Int): QuestionModel {

        return paperData.getQuestion(index)
    }

}
