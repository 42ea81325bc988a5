/*
 * Starts an exam: it asks the server for the exam status and then shows a continue-or-restart
 * dialog, a start confirmation, or a toast, depending on the answer. Every path that begins the
 * exam launches ExamActivity with the intent built in openExamActivity, which carries the exam id
 * and duration as extras. Restarting first calls apiSubmitPaper and shows the start dialog only
 * once that call succeeds. Network calls run only when networkConfig is non-null, and each failure
 * or error shows its own toast.
 */
package com.ixdalio.examkit

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import com.ixdalio.examkit.net.OnResponseModel2Listener
import com.ixdalio.examkit.net.OnResponseModelListener
import com.ixdalio.examkit.net.apiExamStatus
import com.ixdalio.examkit.net.apiSubmitPaper
import com.ixdalio.examkit.net.networkConfig
import com.ixdalio.examkit.ui.ExamActivity
import org.jetbrains.anko.alert

class ExamKit {

    companion object {

        private const val TAG = "ExamKit"

        @JvmStatic
        fun openExamActivity(context: Context, examId: String, duration: Int) {
            val intent = Intent(context, ExamActivity::class.java)
            intent.putExtra("EXAM_ID", examId)
            intent.putExtra("EXAM_DURATION", duration)
            // With a null networkConfig the safe call skips the request, so nothing is shown at
            // all.
            networkConfig?.apply {
                apiExamStatus(loginName, examId,
                    object : OnResponseModel2Listener<String, String> {
                        override fun onSuccess(model1: String, model2: String) {
                            // model1 is the status; model2 is used only in the continue case,
                            // where choosing restart passes it to apiSubmitPaper. Any status other
                            // than the four listed is ignored.
                            when (model1) {
                                "continue" -> choiceExamDialog(context, intent, model2)
                                "expired", "yes" -> startExamDialog(context, intent)
                                "no" -> Toast.makeText(
                                    context,
                                    R.string.exam_label_stop_exam,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }

                        // onFailure and onError show different toasts, and the onError one also
                        // points the user to the network.
                        override fun onFailure(code: Int, message: String) {
                            Log.d(TAG, "apiExamStatus::onFailure : [$code] $message")
                            Toast.makeText(
                                context,
                                R.string.exam_label_get_status_fail,
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                        override fun onError(error: String?) {
                            Log.d(TAG, "apiExamStatus::onError : $error")
                            Toast.makeText(
                                context,
                                R.string.exam_label_get_status_fail_check_network,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                )
            }
        }

        internal fun choiceExamDialog(context: Context, intent: Intent, model2: String) {
            // Anko's alert takes the message resource first and the title resource second.
            context.alert(
                R.string.exam_label_continue_or_restart_exam,
                R.string.exam_label_tip
            ) {
                // Continuing opens the exam directly, with no further request.
                negativeButton(R.string.exam_label_continue_exam) {
                    context.startActivity(intent)
                }
                positiveButton(R.string.exam_label_restart_exam) {
                    networkConfig?.apply {
                        // Restart path: the start dialog appears only after a successful submit,
                        // and a failed submit leaves the user with a toast and no exam.
                        apiSubmitPaper(loginName, model2,
                            object : OnResponseModelListener<String> {
                                override fun onSuccess(data: String?) {
                                    startExamDialog(context, intent)
                                }

                                override fun onFailure(code: Int, message: String) {
                                    Log.d(TAG, "apiSubmitPaper::onFailure : [$code] $message")
                                    Toast.makeText(
                                        context,
                                        R.string.exam_label_submit_paper_fail,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }

                                override fun onError(error: String?) {
                                    Log.d(TAG, "apiSubmitPaper::onError : $error")
                                    Toast.makeText(
                                        context,
                                        R.string.exam_label_submit_paper_fail_check_network,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        )
                    }
                }
            }.show()
        }

        /**
         * Final confirmation before launching, reached for a "yes" or "expired" status and after a
         * successful restart submit.
         */
        internal fun startExamDialog(context: Context, intent: Intent) {
            context.alert(
                R.string.exam_label_start_exam_tip,
                R.string.exam_label_tip
            ) {
                // Cancel only closes the dialog; the exam opens only through the positive button.
                negativeButton(R.string.exam_label_cancel) {
                    it.dismiss()
                }
                positiveButton(R.string.exam_label_start_exam) {
                    context.startActivity(intent)
                }
            }.show()
        }

    }
}
