/*
 * Shows one question's text and images, plus an answer widget picked by question type and
 * ExerciseSolution mode, and writes the user's answers back into the QuestionModel. showQuestion
 * must run first, because it stores the model and the built answer view that disableAnswerView
 * later reads. Answer widgets report through their onAnswerDone callbacks, which update
 * userAnswerWrapper and then call onUserAnswered. The content text size follows ExerciseSetting
 * through a listener registered at construction.
 */
package com.ixdalio.questionbank.exercise.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.exercise.ExerciseSolution
import com.ixdalio.questionbank.exercise.setting.ExerciseSetting
import com.ixdalio.rx.network.questionbank.QuestionModel
import com.ixdalio.rx.network.questionbank.QuestionType

class QuestionContentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * A root is passed, so inflate attaches the layout to this FrameLayout and returns that root;
     * view is this widget, and the lookups search its inflated children.
     */
    private val view = LayoutInflater.from(context).inflate(R.layout.view_question_content, this)
    /**
     * Set by the latest showQuestion; disableAnswerView returns early while this or answerView is
     * still null.
     */
    private var questionModel: QuestionModel? = null
    private var answerView: View? = null
    /**
     * Runs only after the answer has been stored in the model and any reveal has been drawn.
     */
    var onUserAnswered: () -> Unit = {}
    /**
     * Held as a field so one function instance is registered with ExerciseSetting; it reads the
     * current textSize on each change.
     */
    private val updateTextSize: () -> Unit = {
        view.findViewById<TextView>(R.id.view_content)?.setTextSize(ExerciseSetting.textSize)
    }


    init {
        ExerciseSetting.addTextSizeChangedListener(updateTextSize)
    }

    /**
     * Rebuilds the answer area for a new question; the previous answerView is always removed and a
     * new one added only when the new type yields a non-null view.
     */
    fun showQuestion(questionModel: QuestionModel, solution: ExerciseSolution) {
        this.questionModel = questionModel
        view.findViewById<TextView>(R.id.view_content).text = questionModel.content
        view.findViewById<QuestionImageView>(R.id.view_image).also {
            // A null or empty image list hides the image row; otherwise the images are loaded
            // before the row is shown.
            it.visibility = if (questionModel.imageList.isNullOrEmpty()) {
                View.GONE
            } else {
                view.findViewById<QuestionImageView>(R.id.view_image).setImageList(questionModel.imageList)
                View.VISIBLE
            }
        }
        // Evaluates to null for ExamScore or Analyze subjective questions, already-answered
        // Exercise subjectives and unknown types, leaving the frame empty.
        answerView = when (questionModel.type) {
            QuestionType.Single, QuestionType.Judgment -> {
                val singleView = SingleAnswerView(view.context)
                singleView.setChoiceList(questionModel.choices)
                val showAnswer = questionModel.userAnswerWrapper.showAnswer
                // A non-blank showAnswer means an answer is already stored. Exercise and Analyze
                // mark it against the correct answer, while Exam and ExamScore show only the
                // user's choice.
                if (showAnswer.isNotBlank()) {
                    when (solution) {
                        ExerciseSolution.Exercise -> {
                            singleView.showRightAnswer(questionModel.answer, showAnswer)
                        }
                        ExerciseSolution.Exam, ExerciseSolution.ExamScore -> {
                            singleView.showUserAnswer(showAnswer)
                        }
                        ExerciseSolution.Analyze -> {
                            singleView.showRightAnswer(questionModel.answer, showAnswer)
                        }
                    }
                } else {
                    // With no stored answer, only Analyze reveals the correct answer, passing the
                    // blank user answer.
                    when (solution) {
                        ExerciseSolution.Analyze -> {
                            singleView.showRightAnswer(questionModel.answer, showAnswer)
                        }
                        else -> {}
                    }
                }
                // On a choice, the answer is stored and isReadAnalyze is set. Exercise mode then
                // reveals the correct answer using the wrapper's showAnswer as read after
                // modifyUserAnswer.
                singleView.onAnswerDone = {
                    questionModel.userAnswerWrapper.modifyUserAnswer(it)
                    questionModel.isReadAnalyze = true
                    if (solution == ExerciseSolution.Exercise) {
                        singleView.showRightAnswer(questionModel.answer, questionModel.userAnswerWrapper.showAnswer)
                    }
                    onUserAnswered()
                }
                singleView
            }
            QuestionType.Multiple -> {
                val multipleView = MultipleAnswerView(view.context)
                multipleView.setChoiceList(questionModel.choices)
                val showAnswer = questionModel.userAnswerWrapper.showAnswer
                if (showAnswer.isNotBlank()) {
                    when (solution) {
                        ExerciseSolution.Exercise, ExerciseSolution.Analyze -> {
                            multipleView.showRightAnswer(questionModel.answer, showAnswer)
                        }
                        ExerciseSolution.Exam, ExerciseSolution.ExamScore -> {
                            multipleView.showUserAnswer(showAnswer)
                        }
                    }

                } else {
                    when (solution) {
                        ExerciseSolution.Analyze -> {
                            multipleView.showRightAnswer(questionModel.answer, showAnswer)
                        }
                        else -> {}
                    }
                }

                // This callback does not set isReadAnalyze, and in Exercise mode it redisplays the
                // user's selection rather than the correct answer.
                multipleView.onAnswerDone = {
                    questionModel.userAnswerWrapper.modifyUserAnswer(it)
                    if (solution == ExerciseSolution.Exercise) {
                        multipleView.showUserAnswer(questionModel.userAnswerWrapper.showAnswer)
                    }
                    onUserAnswered()
                }
                multipleView
            }
            QuestionType.Subjective -> {
                val showAnswer = questionModel.userAnswerWrapper.showAnswer
                when (solution) {
                    ExerciseSolution.Exercise -> {
                        // In Exercise mode an editor appears only while no answer is stored; once
                        // answered, this yields null. After a submit, setModifyAnswer shows the
                        // saved text.
                        if (showAnswer.isNullOrBlank()) {
                            val subjectiveView = SubjectiveAnswerView(view.context)
                            subjectiveView.setEditAnswer(showAnswer)
                            subjectiveView.onAnswerDone = {
                                questionModel.userAnswerWrapper.modifyUserAnswer(it)
                                subjectiveView.setModifyAnswer(questionModel.userAnswerWrapper.showAnswer)
                                onUserAnswered()
                            }
                            subjectiveView
                        } else {
                            null
                        }
                    }
                    // Exam mode always builds the editor: setEditAnswer when the answer is empty,
                    // setModifyAnswer with the saved text otherwise.
                    ExerciseSolution.Exam -> {
                        val subjectiveView = SubjectiveAnswerView(view.context)
                        if (showAnswer.isNullOrBlank()) {
                            subjectiveView.setEditAnswer(showAnswer)
                        } else {
                            subjectiveView.setModifyAnswer(showAnswer)
                        }
                        subjectiveView.onAnswerDone = {
                            questionModel.userAnswerWrapper.modifyUserAnswer(it)
                            subjectiveView.setModifyAnswer(questionModel.userAnswerWrapper.showAnswer)
                            onUserAnswered()
                        }
                        subjectiveView
                    }
                    ExerciseSolution.ExamScore -> {
                        null
                    }
                    ExerciseSolution.Analyze -> {
                        null
                    }
                }
            }
            else -> {
                null
            }
        }
        view.findViewById<FrameLayout>(R.id.view_answer_frame).also {
            // Clearing first drops the previous question's widget, and a null answerView leaves
            // the frame empty.
            it.removeAllViews()
            answerView?.let { answer -> it.addView(answer) }
        }
    }

    /**
     * Choice widgets show the correct answer against the stored one in every mode except
     * ExamScore, which uses showDisplayUserAnswer; a subjective editor is hidden.
     */
    fun disableAnswerView(solution: ExerciseSolution) {
        val localQuestionModel = questionModel ?: return
        val localAnswerView = answerView ?: return
        when (localAnswerView) {
            is SingleAnswerView -> {
                when (solution) {
                    ExerciseSolution.Exercise, ExerciseSolution.Analyze, ExerciseSolution.Exam -> {
                        localAnswerView.showRightAnswer(localQuestionModel.answer, localQuestionModel.userAnswerWrapper.showAnswer)
                    }
                    ExerciseSolution.ExamScore -> {
                        localAnswerView.showDisplayUserAnswer(localQuestionModel.userAnswerWrapper.showAnswer)
                    }
                }
            }
            is MultipleAnswerView -> {
                when (solution) {
                    ExerciseSolution.Exercise, ExerciseSolution.Analyze, ExerciseSolution.Exam -> {
                        localAnswerView.showRightAnswer(localQuestionModel.answer, localQuestionModel.userAnswerWrapper.showAnswer)
                    }
                    ExerciseSolution.ExamScore -> {
                        localAnswerView.showDisplayUserAnswer(localQuestionModel.userAnswerWrapper.showAnswer)
                    }
                }
            }
            is SubjectiveAnswerView -> {
                localAnswerView.visibility = View.GONE
            }
        }
    }
}
