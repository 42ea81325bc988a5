/*
 * Renders one question as an HTML page in a WebView and takes the user's answers, analysis
 * requests and scores back from that page. The page is rebuilt from scratch by showQuestion
 * whenever something changes: the view is created, the fragment resumes, the text size or theme
 * changes, or a bridge call finishes. The question model comes from the host in onCreate, which
 * relies on onAttach having stored the host first. Bridge calls arrive on a WebView thread, are
 * posted to the main thread, change the model, notify the host through onUserAnswered and redraw.
 */
package com.ixdalio.questionbank.exercise

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.exercise.setting.ExerciseSetting
import com.ixdalio.questionbank.exercise.setting.ThemeColor
import com.ixdalio.rx.network.questionbank.AnswerStatue
import com.ixdalio.rx.network.questionbank.QuestionModel
import com.ixdalio.rx.network.questionbank.QuestionType

/**
 * Shows one question as an H5 page built from the question's htmlContent, its choices and its
 * analysis. The page answers through the "android" JavaScript interface. Like QuestionFragment the
 * question is fetched from the host activity by index, so the host must implement
 * OnQuestionFragmentListener.
 */
class QuestionWebFragment : Fragment() {

    /**
     * Position passed to the host's getQuestion in onCreate.
     */
    private var questionIndex: Int = 0
    /**
     * Null when the fragment has no arguments; showQuestion and every bridge call return without
     * doing anything while it is null.
     */
    private var questionModel: QuestionModel? = null
    private var userId: String = ""
    private var subjectId: String = ""
    private var listenerQuestion: OnQuestionFragmentListener? = null
    /**
     * Set to null in onDestroyView; bridge calls post through it, so a call that arrives after
     * that is dropped.
     */
    private var webView: WebView? = null
    // 用户主动查看解析
    private var forceAnalyze = false
    // Added to the view settings while the view exists
    private val settingChanged: () -> Unit = { showQuestion() }

    /**
     * Falls back to Exercise while no host is attached, for example after onDetach.
     */
    private fun solution(): ExerciseSolution = listenerQuestion?.paperSolution() ?: ExerciseSolution.Exercise

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            questionIndex = it.getInt(ARG_INDEX)
            userId = it.getString(ARG_USER_ID) ?: ""
            subjectId = it.getString(ARG_SUBJECT_ID) ?: ""
            // onAttach runs before onCreate, so listenerQuestion is already set here; without
            // arguments this line is skipped and the page stays blank.
            questionModel = listenerQuestion?.getQuestion(questionIndex)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_question_web, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // JavaScript must be on for the onclick handlers, and the bridge is registered as
        // "android" before the first load so the page's android.answer, analyze and score calls
        // resolve.
        webView = view.findViewById<WebView>(R.id.question_web)?.apply {
            settings.javaScriptEnabled = true
            addJavascriptInterface(QuestionBridge(), "android")
        }
        // The question on screen follows the view settings, as the native question views do
        ExerciseSetting.addTextSizeChangedListener(settingChanged)
        ExerciseSetting.addThemeColorChangedListener(settingChanged)
        showQuestion()
    }

    override fun onResume() {
        super.onResume()
        // Marks the question as seen each time it comes to the front, then redraws so the page
        // matches the model as it is now.
        questionModel?.userAnswerWrapper?.isViewed = true
        showQuestion()
    }

    override fun onDestroyView() {
        // Removes the same listener that onViewCreated added, so a later setting change does not
        // call showQuestion for a view that no longer exists.
        ExerciseSetting.removeTextSizeChangedListener(settingChanged)
        ExerciseSetting.removeThemeColorChangedListener(settingChanged)
        webView = null
        super.onDestroyView()
    }

    /**
     * Whether the right answer and the analysis are shown: always when analysing, never in an
     * exam, and in exercise once answered or asked for.
     */
    private fun analyzeVisible(model: QuestionModel) = when (solution()) {
        // Example: in Exercise, a showAnswer of "A" gives true and a blank one gives false unless
        // forceAnalyze is set. Modes other than Exercise and Analyze, including ExamScore, fall to
        // the else branch and hide the analysis.
        ExerciseSolution.Exercise -> forceAnalyze || model.userAnswerWrapper.showAnswer.isNotBlank()
        ExerciseSolution.Analyze -> true
        else -> false
    }

    private fun showQuestion() {
        val model = questionModel ?: return
        // The HTML is passed as a string with no base URL, so the page can only use what is
        // inlined here.
        webView?.loadDataWithBaseURL(null, questionHtml(model), "text/html", "utf-8", null)
    }

    /**
     * Uses the rich htmlContent unchanged when it has text; otherwise escapes the plain text so
     * characters such as < show as text. A null content gives an empty string.
     */
    private fun html(htmlContent: String, content: String?) =
        if (htmlContent.isNotBlank()) htmlContent else TextUtils.htmlEncode(content ?: "")

    private fun questionHtml(model: QuestionModel): String {
        val solution = solution()
        val userAnswer = model.userAnswerWrapper.showAnswer
        val showAnalyze = analyzeVisible(model)
        // Answers can be given while practising before the analysis shows, and during an exam
        val answerable = (solution == ExerciseSolution.Exercise && !showAnalyze) || solution == ExerciseSolution.Exam
        val night = ExerciseSetting.themeColor == ThemeColor.Night
        val sb = StringBuilder()
        sb.append("<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><style>")
        // The text size setting is truncated to whole pixels, so 16.5 becomes "16px".
        sb.append("body{font-size:").append(ExerciseSetting.textSize.toInt()).append("px;")
        sb.append(if (night) "background:#222;color:#ddd;}" else "background:#fff;color:#333;}")
        sb.append(".c{padding:8px;margin:8px 0;border:1px solid #ccc;border-radius:4px}")
        sb.append(".s{background:#4399FF;color:#fff}.r{background:#2EB872;color:#fff}.w{background:#F25555;color:#fff}.u{border-color:#2EB872}")
        sb.append("</style></head><body>")
        sb.append("<p>[").append(model.type.description).append("] ").append(html(model.htmlContent, model.content)).append("</p>")
        when (model.type) {
            QuestionType.Single, QuestionType.Judgment, QuestionType.Multiple -> {
                model.choices.forEach { choice ->
                    val chosen = userAnswer.contains(choice.code)
                    val right = model.answer.contains(choice.code)
                    // Example with the analysis shown, right answer "AB" and user answer "AC": A
                    // is "r", B is "u", C is "w" and D gets no extra class. Without the analysis
                    // only chosen options get "s".
                    val css = when {
                        showAnalyze && chosen -> if (right) "r" else "w"
                        showAnalyze && right -> "u"
                        chosen -> "s"
                        else -> ""
                    }
                    sb.append("<div class=\"c ").append(css).append("\" id=\"").append(choice.code).append("\"")
                    // What pick does depends on the question type; see the script written at the
                    // end of the page.
                    if (answerable) sb.append(" onclick=\"pick('").append(choice.code).append("')\"")
                    sb.append("><b>").append(choice.code).append("</b> ").append(html(choice.htmlContent, choice.content)).append("</div>")
                }
                if (answerable && model.type == QuestionType.Multiple) {
                    // A multiple-choice answer is sent only when this button is pressed, and it
                    // sends the letters collected in sel.
                    sb.append("<button onclick=\"android.answer(sel)\">确定</button>")
                }
            }
            QuestionType.Subjective -> {
                if (answerable) {
                    // The saved answer is escaped so it appears as text inside the textarea.
                    sb.append("<textarea id=\"t\" rows=\"6\" style=\"width:100%\">").append(TextUtils.htmlEncode(userAnswer)).append("</textarea>")
                    sb.append("<button onclick=\"android.answer(document.getElementById('t').value)\">保存</button>")
                } else {
                    sb.append("<p>我的答案：").append(TextUtils.htmlEncode(if (userAnswer.isBlank()) "本题未作答" else userAnswer)).append("</p>")
                }
                // 考后评分
                if (solution == ExerciseSolution.ExamScore) {
                    val score = model.questionScore
                    sb.append("<p>总分：").append(score.score.toInt()).append("分</p>")
                    sb.append("<input id=\"score\" type=\"number\" value=\"").append(if (score.isUserScoreSaved) score.userScore.toString() else "").append("\">")
                    sb.append("<button onclick=\"android.score(document.getElementById('score').value)\">保 存</button>")
                }
            }
            else -> {}
        }
        // Only Multiple and Subjective get this button. For Single and Judgment an answer already
        // makes showAnswer non-blank, so the analysis appears on the next redraw.
        if (solution == ExerciseSolution.Exercise && !showAnalyze &&
            (model.type == QuestionType.Multiple || model.type == QuestionType.Subjective)) {
            sb.append("<p><button onclick=\"android.analyze()\">查看解析</button></p>")
        }
        if (showAnalyze) {
            if (model.type != QuestionType.Subjective) {
                sb.append("<p>正确答案 ").append(model.answer).append("　")
                sb.append(if (userAnswer.isBlank()) "本题未作答" else "你的答案 $userAnswer").append("</p>")
                // The status shown on the answer card follows what this page shows
                model.userAnswerWrapper.answerStatus = when {
                    userAnswer.isBlank() -> AnswerStatue.Unanswered
                    model.userAnswerWrapper.isAnswerRight -> AnswerStatue.Right
                    else -> AnswerStatue.Wrong
                }
            }
            sb.append("<p>解析：").append(html(model.analyze.contentHtml, model.analyze.contentText)).append("</p>")
        }
        // sel starts from the saved answer with commas removed, so "A,C" becomes "AC".
        sb.append("<script>var sel='").append(userAnswer.replace(",", "")).append("';")
        if (model.type == QuestionType.Multiple) {
            // Multiple-choice taps only change the page and call nothing on the Android side. With
            // sel "AC", a tap on C gives "A". With sel "A", a tap on B gives "AB", and the letters
            // are kept sorted.
            sb.append("function pick(c){var e=document.getElementById(c);if(sel.indexOf(c)>=0){sel=sel.replace(c,'');e.className='c';}")
            sb.append("else{sel=(sel+c).split('').sort().join('');e.className='c s';}}")
        } else {
            // Single and Judgment questions send the answer on the first tap.
            sb.append("function pick(c){android.answer(c);}")
        }
        sb.append("</script></body></html>")
        return sb.toString()
    }

    /**
     * Called from the page on a WebView thread; every call goes back to the main thread.
     */
    inner class QuestionBridge {
        @JavascriptInterface
        fun answer(value: String) {
            // The posted block runs on the main thread, where the model and the WebView may be
            // touched. Nothing runs if the view is already gone.
            webView?.post {
                val model = questionModel ?: return@post
                model.userAnswerWrapper.modifyUserAnswer(value)
                // Single and Judgment show their analysis as soon as they are answered, so they
                // are marked as read here.
                if (model.type == QuestionType.Single || model.type == QuestionType.Judgment) {
                    model.isReadAnalyze = true
                }
                // The host is told about the answer before the page is redrawn.
                listenerQuestion?.onUserAnswered()
                showQuestion()
            }
        }

        @JavascriptInterface
        fun analyze() {
            webView?.post {
                questionModel?.isReadAnalyze = true
                // forceAnalyze is never cleared, so the analysis stays visible for this fragment's
                // lifetime.
                forceAnalyze = true
                showQuestion()
            }
        }

        @JavascriptInterface
        fun score(value: String) {
            webView?.post {
                val score = questionModel?.questionScore ?: return@post
                // Input that is not a number, such as "" or "abc", becomes 0.0. Whether it counts
                // as saved follows isUserScoreValid, and the toast reports which case happened.
                score.userScore = value.toDoubleOrNull() ?: 0.0
                score.isUserScoreSaved = score.isUserScoreValid()
                Toast.makeText(context, if (score.isUserScoreSaved) "分数已保存" else "评分无效，请重新评分", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that does not implement the listener fails at once instead of at the
        // first getQuestion call.
        if (context is OnQuestionFragmentListener) {
            this.listenerQuestion = context
        } else {
            throw RuntimeException("$context must implement OnQuestionFragmentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // After this, solution() falls back to Exercise and onUserAnswered calls are skipped.
        this.listenerQuestion = null
    }

    interface OnQuestionFragmentListener {
        // 获取题目
        fun getQuestion(index: Int): QuestionModel
        // 获取卷子解析类型
        fun paperSolution(): ExerciseSolution
        // 用户完成作答
        fun onUserAnswered()
    }

    companion object {
        private const val ARG_INDEX = "index"
        private const val ARG_USER_ID = "ARG_USER_ID"
        private const val ARG_SUBJECT_ID = "ARG_SUBJECT_ID"

        @JvmStatic
        fun newInstance(userId: String, subjectId: String, index: Int): QuestionWebFragment {
            // The values go into the arguments bundle so they are still there when the system
            // re-creates the fragment.
            val fragment = QuestionWebFragment()
            fragment.arguments = Bundle().apply {
                putInt(ARG_INDEX, index)
                putString(ARG_USER_ID, userId)
                putString(ARG_SUBJECT_ID, subjectId)
            }
            return fragment
        }
    }
}
