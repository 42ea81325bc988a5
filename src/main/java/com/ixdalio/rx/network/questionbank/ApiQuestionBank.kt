/*
 * Wraps a Retrofit service for the question bank backend. Each public function builds one request
 * through the nested Api interface, enqueues it asynchronously and hands the response to a
 * callback object built from the caller's success and failure lambdas, so results arrive after the
 * function has returned. Several endpoints are shared. paperInfo serves chapter, collected,
 * wrong-question and exam papers, and answer serves chapter, wrong-question and exam answering;
 * the wrappers differ only in which parameters they fill. Answer and score lists are turned into
 * JSON strings with Network.modelListToJson before they are posted as form fields. The object
 * keeps no state besides PAGE_SIZE, so its functions can be called in any order.
 */
package com.ixdalio.rx.network.questionbank

import android.util.Log
import com.ixdalio.rx.network.BaseResp
import com.ixdalio.rx.network.Network
import org.json.JSONArray
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

object ApiQuestionBank {
    /**
     * Default page size for the paper-fetching wrappers. Api.paperInfo has its own literal default
     * of 100, so changing this constant does not affect a paperInfo call that omits pageSize.
     */
    const val PAGE_SIZE = 100

    /**
     * Builds the service for the userExam base path through Network.createApi. Every wrapper below
     * calls this before it builds its request, so each endpoint path in Api resolves relative to
     * that base.
     */
    private fun questionBankApi(): Api =
        Network.createApi(Api::class.java, "https://questionbank.example/userExam/")

    /**
     * GET endpoints send their arguments as query parameters and FormUrlEncoded POST endpoints
     * send them as form fields. Kotlin fills any omitted argument from the defaults declared here
     * before the call reaches Retrofit.
     */
    interface Api {
        // Backs every paper fetch in this object; the wrappers choose which of subjectId, examId,
        // sectionId, source, showUserAnswer and questionType to fill. source defaults to
        // QuestionSource.None and questionType to QuestionType.All. pageOffset is a String so that
        // chapterPaperInfo can pass an empty value instead of a number.
        @GET("paperInfo")
        fun paperInfo(
            @Query("subjectId") subjectId: String = "",
            @Query("examId") examId: String = "",
            @Query("sectionId") sectionId: String = "",
            @Query("source") questionSource: String = QuestionSource.None.value,
            @Query("showUserAnswer") showUserAnswer: Boolean = false,
            @Query("questionType") questionType: String = QuestionType.All.value,
            @Query("pageOffset") pageOffset: String = "",
            @Query("pageSize") pageSize: Int = 100
        ): Call<PaperInfoResp>

        // Fetches analysis for one record; type carries the value of the ExamAnalysisType that
        // examAnalysis receives.
        @GET("analysis")
        fun analysis(
            @Query("subjectId") subjectId: String = "",
            @Query("recordId") recordId: String = "",
            @Query("type") type: String = ""
        ): Call<AnalyzeResp>

        // Shared by three answering wrappers that each set a different subset of fields. For
        // example, chapter answering sets sectionId, unansweredIndex and questionType, while
        // wrong-question answering sets only source. answer holds either a JSON array string or an
        // empty string.
        @FormUrlEncoded
        @POST("answer")
        fun answerQuestion(
            @Field("subjectId") subjectId: String = "",
            @Field("recordId") recordId: String = "",
            @Field("sectionId") sectionId: String = "",
            @Field("unansweredIndex") unansweredIndex: Int = 0,
            @Field("source") source: String = "",
            @Field("questionType") questionType: String = "",
            @Field("answer") answer: String = ""
        ): Call<BaseResp>

        // subjectiveScore and answer each receive a list that submitPaper has serialized to JSON.
        @FormUrlEncoded
        @POST("submitPaper")
        fun submitPaper(
            @Field("subjectId") subjectId: String = "",
            @Field("recordId") recordId: String = "",
            @Field("subjectiveScore") subjectiveScore: String = "",
            @Field("answer") answers: String = ""
        ): Call<BaseResp>

        // Adding a favorite needs the section and question type as well as the ids. Removing one,
        // below, needs only subjectId and questionId.
        @FormUrlEncoded
        @POST("favor")
        fun collectQuestionAdd(
            @Field("subjectId") subjectId: String = "",
            @Field("sectionId") sectionId: String = "",
            @Field("questionType") questionType: String = "",
            @Field("questionId") questionId: String = ""
        ): Call<BaseResp>

        @FormUrlEncoded
        @POST("unfavor")
        fun collectQuestionRemove(
            @Field("subjectId") subjectId: String = "",
            @Field("questionId") questionId: String = ""
        ): Call<BaseResp>

        // onResume and onPause carry only subjectId. Their wrappers enqueue them with callbacks
        // that get no caller lambdas.
        @FormUrlEncoded
        @POST("onResume")
        fun onExerciseResume(
            @Field("subjectId") subjectId: String = ""
        ): Call<BaseResp>

        @FormUrlEncoded
        @POST("onPause")
        fun onExercisePause(
            @Field("subjectId") subjectId: String = ""
        ): Call<BaseResp>

        @GET("categories")
        fun subjectCategories(): Call<SubjectCategoryResp>

        @GET("subjectList")
        fun subjectList(
            @Query("categoryId") categoryId: String = ""
        ): Call<SubjectListResp>

        @GET("subjectInfo")
        fun subjectInfo(
            @Query("subjectId") subjectId: String = "",
            @Query("type") subjectType: String = ""
        ): Call<SubjectInfoResp>

        @GET("userSubject")
        fun userSubject(): Call<UserSubjectResp>

        @GET("searchHistory")
        fun searchList(): Call<SearchListResp>

        // Has no FormUrlEncoded annotation because it sends no fields; Retrofit rejects a
        // form-encoded method that has no Field parameter.
        @POST("clearSearchHistory")
        fun clearSearchHistory(): Call<BaseResp>

        @FormUrlEncoded
        @POST("saveUserSubject")
        fun saveUserSubject(
            @Field("subjectId") subjectId: String = ""
        ): Call<BaseResp>

        @GET("search")
        fun searchResult(
            @Query("word") word: String = ""
        ): Call<SearchResultResp>

        // Returns the same SubjectListResp type as subjectList, so feedback types reach callers as
        // SubjectListModel items.
        @GET("feedbackType")
        fun feedbackTypeList(
            @Query("subjectId") subjectId: String = ""
        ): Call<SubjectListResp>

        @FormUrlEncoded
        @POST("feedback")
        fun feedback(
            @Field("subjectId") subjectId: String = "",
            @Field("questionId") questionId: String = "",
            @Field("type") type: String = "",
            @Field("content") content: String = ""
        ): Call<BaseResp>

        // The Kotlin parameter is named pageOffset but goes out under the query key curPage. It
        // defaults to 1, with pageSize 10.
        @GET("list")
        fun examList(
            @Query("curPage") pageOffset: Int = 1,
            @Query("pageSize") pageSize: Int = 10
        ): Call<PaperListResp>

        @GET("evaluationReport")
        fun evaluationReport(
            @Query("subjectId") subjectId: String = ""
        ): Call<ReportResp>

        @GET("leaderboard")
        fun leaderboard(
            @Query("subjectId") subjectId: String = "",
            @Query("type") type: String = ""
        ): Call<LeaderBoardResp>

        // Uses the same curPage and pageSize paging as examList, with the same defaults of 1 and
        // 10.
        @GET("examHistory")
        fun examHistory(
            @Query("subjectId") subjectId: String = "",
            @Query("type") type: String = "",
            @Query("curPage") pageOffset: Int = 1,
            @Query("pageSize") pageSize: Int = 10
        ): Call<HistoryResp>

        // ids is a JSONArray form field and defaults to an empty array.
        @FormUrlEncoded
        @POST("deleteExamHistory")
        fun deleteExamHistory(
            @Field("subjectId") subjectId: String = "",
            @Field("ids") ids: JSONArray = JSONArray()
        ): Call<BaseResp>

        @GET("wrongList")
        fun wrongList(
            @Query("subjectId") subjectId: String = ""
        ): Call<WrongListResp>

        @GET("favorList")
        fun favorList(
            @Query("subjectId") subjectId: String = "",
            @Query("type") subjectType: String = ""
        ): Call<FavorListResp>

        @GET("paperReport")
        fun paperReport(
            @Query("subjectId") subjectId: String = "",
            @Query("recordId") paperId: String = ""
        ): Call<PaperReportResp>

        @GET("getShareUrl")
        fun getShareUrl(
            @Query("subjectId") subjectId: String = "",
            @Query("recordId") recordId: String = ""
        ): Call<ShareUrlResp>

        // examId goes out under the query key id.
        @GET("checkExamination")
        fun checkExamination(
            @Query("id") examId: String = ""
        ): Call<BaseResp>
    }

    /**
     * Fetches one page of a chapter's questions filtered by question type.
     * ChapterPaperInfoCallback passes the parsed PaperInfoModel to onSuccess, or a code and
     * message to onError.
     */
    fun chapterPaperInfo(
        subjectId: String,
        sectionId: String,
        type: QuestionType,
        pageOffset: Int = -1,
        pageSize: Int = PAGE_SIZE,
        onSuccess: (PaperInfoModel) -> Unit = {},
        onError: (code: Int, msg: String?) -> Unit = { _, _ -> }
    ) {
        // A negative offset leaves the page offset unset
        val offset = if (pageOffset < 0) {
            ""
        } else {
            // pageOffset 3 becomes "3"; the default -1, or any other negative value, takes the
            // branch above instead.
            pageOffset.toString()
        }
        // examId and showUserAnswer stay at the API defaults, so source is sent as
        // QuestionSource.None.value.
        questionBankApi().paperInfo(
            subjectId = subjectId,
            sectionId = sectionId,
            questionType = type.value,
            pageOffset = offset,
            pageSize = pageSize
        ).enqueue(
            ChapterPaperInfoCallback(
                success = onSuccess,
                failure = onError
            )
        )
    }

    /**
     * Same endpoint as chapterPaperInfo, but source is set to QuestionSource.Collect. pageOffset
     * defaults to 0 and is always converted to text, so -1 is sent as "-1", not as an empty value.
     */
    fun collectPaperInfo(
        subjectId: String,
        sectionId: String,
        type: QuestionType,
        pageOffset: Int = 0,
        pageSize: Int = PAGE_SIZE,
        onSuccess: (PaperInfoModel) -> Unit = {},
        onError: (code: Int, msg: String?) -> Unit = { _, _ -> }
    ) {
        questionBankApi().paperInfo(
            subjectId = subjectId,
            sectionId = sectionId,
            questionSource = QuestionSource.Collect.value,
            questionType = type.value,
            pageOffset = pageOffset.toString(),
            pageSize = pageSize
        ).enqueue(
            CollectPaperInfoCallback(
                success = onSuccess,
                failure = onError
            )
        )
    }

    /**
     * Fetches wrong questions by source rather than by section. questionType is not set, so it
     * falls back to QuestionType.All.value, and showUserAnswer is passed through unchanged.
     */
    fun wrongPaperInfo(
        subjectId: String,
        source: QuestionSource,
        showUserAnswer: Boolean,
        pageOffset: Int = 0,
        pageSize: Int = PAGE_SIZE,
        onSuccess: (PaperInfoModel) -> Unit = {},
        onFailure: (code: Int, msg: String?) -> Unit = { _, _ -> }
    ) {
        questionBankApi().paperInfo(
            subjectId = subjectId,
            questionSource = source.value,
            showUserAnswer = showUserAnswer,
            pageOffset = pageOffset.toString(),
            pageSize = pageSize
        ).enqueue(
            WrongPaperInfoCallback(
                success = onSuccess,
                failure = onFailure
            )
        )
    }

    /**
     * Only subjectId and examId are set. Paging uses the API defaults, an empty pageOffset and
     * pageSize 100, and source stays QuestionSource.None.
     */
    fun examPaperInfo(
        subjectId: String,
        examId: String,
        success: (PaperInfoModel) -> Unit = {},
        failure: (code: Int, msg: String?) -> Unit = { _, _ -> }
    ) {
        questionBankApi().paperInfo(subjectId = subjectId, examId = examId).enqueue(
            ExamPaperInfoCallback(
                success = success,
                failure = failure
            )
        )
    }

    /**
     * ExamAnalysisCallback receives type as well as the two lambdas; successCallback gets a
     * List<QuestionModel> instead of a whole paper model.
     */
    fun examAnalysis(
        subjectId: String,
        recordId: String,
        type: ExamAnalysisType,
        successCallback: (List<QuestionModel>) -> Unit = {},
        errorCallback: (code: Int, msg: String?) -> Unit = { _, _ -> }
    ) {
        questionBankApi().analysis(subjectId, recordId, type.value).enqueue(
            ExamAnalysisCallback(
                type = type,
                success = successCallback,
                failure = errorCallback
            )
        )
    }

    /**
     * Posts a chapter answer. unansweredIndex and questionType go with sectionId, while recordId
     * and source keep their empty defaults.
     */
    fun chapterAnswerQuestion(
        subjectId: String,
        sectionId: String,
        unansweredIndex: Int,
        questionType: QuestionType,
        answer: List<UserAnswerQuestionModel>,
        onSuccess: () -> Unit = {},
        onError: (code: Int, msg: String?) -> Unit = { _, _ -> }
    ) {
        // An empty answer list skips serialization and sends an empty string; a non-empty list is
        // serialized to JSON and logged before sending.
        val elements = if (answer.isNotEmpty()) {
            Network.modelListToJson(answer, UserAnswerQuestionModel::class.java).also {
                Log.d("wrongAnswerQuestion", "answer=$it")
            }
        } else {
            ""
        }
        // Named arguments are needed here because several answerQuestion parameters are skipped
        // and left at their defaults.
        questionBankApi().answerQuestion(
            subjectId = subjectId,
            sectionId = sectionId,
            unansweredIndex = unansweredIndex,
            questionType = questionType.value,
            answer = elements
        ).enqueue(
            ChapterAnswerQuestionCallback(
                success = onSuccess,
                failure = onError
            )
        )
    }

    /**
     * Wrong-question answering identifies the set by source alone. sectionId, recordId and
     * questionType stay empty and unansweredIndex stays 0.
     */
    fun wrongAnswerQuestion(
        subjectId: String,
        source: QuestionSource,
        answer: List<UserAnswerQuestionModel>,
        success: () -> Unit = {},
        failure: (code: Int, msg: String?) -> Unit = { _, _ -> }
    ) {
        // Same empty-list rule as chapterAnswerQuestion: no answers means an empty answer field.
        val elements = if (answer.isNotEmpty()) {
            Network.modelListToJson(answer, UserAnswerQuestionModel::class.java).also {
                Log.d("wrongAnswerQuestion", "answer=$it")
            }
        } else {
            ""
        }
        questionBankApi().answerQuestion(
            subjectId = subjectId,
            source = source.value,
            answer = elements
        ).enqueue(
            WrongAnswerQuestionCallback(
                success = success,
                failure = failure
            )
        )
    }

    /**
     * Exam answering identifies the attempt by recordId. source, sectionId and questionType are
     * left empty.
     */
    fun examAnswerQuestion(
        subjectId: String,
        recordId: String,
        answer: List<UserAnswerQuestionModel>,
        onResponse: () -> Unit = {},
        onError: (code: Int, msg: String?) -> Unit = { _, _ -> }
    ) {
        // An empty list again becomes an empty string rather than a serialized array.
        val elements = if (answer.isNotEmpty()) {
            Network.modelListToJson(answer, UserAnswerQuestionModel::class.java).also {
                Log.d("wrongAnswerQuestion", "answer=$it")
            }
        } else {
            ""
        }
        questionBankApi().answerQuestion(
            subjectId = subjectId,
            recordId = recordId,
            answer = elements
        ).enqueue(
            ExamAnswerQuestionCallback(
                success = onResponse,
                failure = onError
            )
        )
    }

    /**
     * Submits a finished paper with its subjective scores and answers.
     */
    fun submitPaper(
        subjectId: String,
        recordId: String,
        subjectiveScore: List<SubjectiveScoreModel>,
        answer: List<UserAnswerQuestionModel>,
        onResponse: () -> Unit = {},
        onError: (code: Int, msg: String?) -> Unit = { _, _ -> }
    ) {
        // Unlike the answering wrappers, this function serializes both lists without an emptiness
        // check, so empty lists also go through modelListToJson.
        val subjective = Network.modelListToJson(subjectiveScore, SubjectiveScoreModel::class.java)
        val answers = Network.modelListToJson(answer, UserAnswerQuestionModel::class.java)
        // subjectId and recordId are passed by position and match the first two declared
        // parameters; the remaining two are named.
        questionBankApi().submitPaper(
            subjectId,
            recordId,
            subjectiveScore = subjective,
            answers = answers
        ).enqueue(
            SubmitPaperCallback(
                success = onResponse,
                failure = onError
            )
        )
    }

    /**
     * questionType is sent as its value string together with the section, so the server receives
     * the same identifiers that chapterPaperInfo uses.
     */
    fun collectQuestionAdd(
        subjectId: String,
        sectionId: String,
        questionType: QuestionType,
        questionId: String,
        onSuccess: () -> Unit = {},
        onFailure: (code: Int, msg: String?) -> Unit = { _, _ -> }
    ) {
        questionBankApi().collectQuestionAdd(
            subjectId,
            sectionId,
            questionType = questionType.value,
            questionId = questionId
        ).enqueue(
            CollectQuestionAddCallback(
                success = onSuccess,
                failure = onFailure
            )
        )
    }

    /**
     * Removal sends only subjectId and questionId, in declared order.
     */
    fun collectQuestionRemove(
        subjectId: String,
        questionId: String,
        onSuccess: () -> Unit = {},
        onFailure: (code: Int, msg: String?) -> Unit = { _, _ -> }
    ) {
        questionBankApi().collectQuestionRemove(subjectId, questionId).enqueue(
            CollectQuestionRemoveCallback(
                success = onSuccess,
                failure = onFailure
            )
        )
    }

    /**
     * Fire and forget: the caller gets no callback, so only OnExerciseResumeCallback sees the
     * response.
     */
    fun onExerciseResume(subjectId: String) {
        questionBankApi().onExerciseResume(subjectId).enqueue(
            OnExerciseResumeCallback()
        )
    }

    /**
     * The counterpart of onExerciseResume. Its response is handled solely by
     * OnExercisePauseCallback.
     */
    fun onExercisePause(subjectId: String) {
        questionBankApi().onExercisePause(subjectId).enqueue(
            OnExercisePauseCallback()
        )
    }

    /**
     * Takes no request parameters; the category list goes to success.
     */
    fun subjectCategories(
        success: (List<CategoryListModel>) -> Unit = {},
        failure: (code: Int, msg: String?) -> Unit = { _, _ -> }
    ) {
        questionBankApi().subjectCategories().enqueue(
            SubjectCategoriesCallback(
                success = success,
                failure = failure
            )
        )
    }

    /**
     * Lists the subjects in one category; categoryId is the only query parameter.
     */
    fun subjectList(
        categoryId: String,
        success: (List<SubjectListModel>) -> Unit = {},
        failure: (code: Int, msg: String?) -> Unit = { _, _ -> }
    ) {
        questionBankApi().subjectList(categoryId).enqueue(
            SubjectListCallback(
                success = success,
                failure = failure
            )
        )
    }

    /**
     * subjectType is sent under the query key type.
     */
    fun getSubjectInfo(
        subjectId: String,
        subjectType: String,
        success: (SubjectInfoModel) -> Unit = {},
        failure: (code: Int, msg: String?) -> Unit = { _, _ -> }
    ) {
        questionBankApi().subjectInfo(subjectId, subjectType).enqueue(
            GetSubjectInfoCallback(
                success = success,
                failure = failure
            )
        )
    }

    /**
     * Takes no parameters and returns a single UserSubjectModel, not a list.
     */
    fun userSubject(
        success: (UserSubjectModel) -> Unit = {},
        failure: (code: Int, msg: String?) -> Unit = { _, _ -> }
    ) {
        questionBankApi().userSubject().enqueue(
            UserSubjectCallback(
                success = success,
                failure = failure
            )
        )
    }

    /**
     * Reads the search history as one SearchListModel.
     */
    fun searchList(
        success: (SearchListModel) -> Unit = {},
        failure: (code: Int, msg: String?) -> Unit = { _, _ -> }
    ) {
        questionBankApi().searchList().enqueue(
            SearchListCallback(
                success = success,
                failure = failure
            )
        )
    }

    /**
     * A POST with no body fields. Unlike most wrappers, success receives a String.
     */
    fun clearSearchHistory(
        success: (String) -> Unit = {},
        failure: (code: Int, msg: String?) -> Unit = { _, _ -> }
    ) {
        questionBankApi().clearSearchHistory().enqueue(
            ClearSearchHistoryCallback(
                success = success,
                failure = failure
            )
        )
    }

    /**
     * Sends subjectId as the only form field; success also receives a String.
     */
    fun saveUserSubject(
        subjectId: String,
        success: (String) -> Unit = {},
        failure: (code: Int, msg: String?) -> Unit = { _, _ -> }
    ) {
        questionBankApi().saveUserSubject(subjectId).enqueue(
            SaveUserSubjectCallback(
                success = success,
                failure = failure
            )
        )
    }

    /**
     * The search word is the only query parameter, and results arrive as a list.
     */
    fun getSearchResult(
        word: String,
        success: (List<SearchResultModel>) -> Unit = {},
        failure: (code: Int, msg: String?) -> Unit = { _, _ -> }
    ) {
        questionBankApi().searchResult(word).enqueue(
            GetSearchResultCallback(
                success = success,
                failure = failure
            )
        )
    }

    /**
     * Feedback types come back as SubjectListModel items from SubjectListResp.
     */
    fun getFeedBackType(
        subjectId: String,
        success: (List<SubjectListModel>) -> Unit = {},
        failure: (code: Int, msg: String?) -> Unit = { _, _ -> }
    ) {
        questionBankApi().feedbackTypeList(subjectId).enqueue(
            GetFeedBackTypeCallback(
                success = success,
                failure = failure
            )
        )
    }

    /**
     * The four arguments are passed by position, in the same order as the Api declaration.
     */
    fun feedback(
        subjectId: String,
        questionId: String,
        type: String,
        content: String,
        success: (String) -> Unit = {},
        failure: (code: Int, msg: String?) -> Unit = { _, _ -> }
    ) {
        questionBankApi().feedback(subjectId, questionId, type, content).enqueue(
            FeedbackCallback(
                success = success,
                failure = failure
            )
        )
    }

    /**
     * Only curPage is set from pageOffset, so pageSize stays at 10. For example, pageOffset 2
     * requests curPage=2&pageSize=10.
     */
    fun getPaperList(
        pageOffset: Int,
        success: (List<PaperListModel>) -> Unit = {},
        failure: (code: Int, msg: String?) -> Unit = { _, _ -> }
    ) {
        questionBankApi().examList(pageOffset = pageOffset).enqueue(
            GetPaperListCallback(
                success = success,
                failure = failure
            )
        )
    }

    /**
     * doOnNext and doOnErrorBack are passed to GetReportCallback as success and failure.
     */
    fun getReport(
        subjectId: String,
        doOnNext: (ReportModel) -> Unit = {},
        doOnErrorBack: (code: Int, msg: String?) -> Unit = { _, _ -> }
    ) {
        questionBankApi().evaluationReport(subjectId).enqueue(
            GetReportCallback(
                success = doOnNext,
                failure = doOnErrorBack
            )
        )
    }

    /**
     * type is forwarded unchanged as the leaderboard's type query parameter.
     */
    fun getLeaderboard(
        subjectId: String,
        type: String,
        doOnNext: (List<LeaderboardModel>) -> Unit = {},
        doOnErrorBack: (code: Int, msg: String?) -> Unit = { _, _ -> }
    ) {
        questionBankApi().leaderboard(subjectId, type).enqueue(
            GetLeaderboardCallback(
                success = doOnNext,
                failure = doOnErrorBack
            )
        )
    }

    /**
     * The arguments are positional: subjectId, type and pageOffset, which goes out as curPage.
     * pageSize keeps its default of 10.
     */
    fun getExamHistory(
        subjectId: String,
        type: String,
        pageOffset: Int,
        success: (List<HistoryModel>) -> Unit = {},
        failure: (code: Int, msg: String?) -> Unit = { _, _ -> }
    ) {
        questionBankApi().examHistory(subjectId, type, pageOffset).enqueue(
            GetExamHistoryCallback(
                success = success,
                failure = failure
            )
        )
    }

    /**
     * ids defaults to an empty JSONArray, so calling with only subjectId posts an empty ids field
     * value.
     */
    fun deleteExamHistory(
        subjectId: String,
        ids: JSONArray = JSONArray(),
        success: (String) -> Unit = {},
        failure: (code: Int, msg: String?) -> Unit = { _, _ -> }
    ) {
        questionBankApi().deleteExamHistory(subjectId, ids).enqueue(
            DeleteExamHistoryCallback(
                success = success,
                failure = failure
            )
        )
    }

    /**
     * Only subjectId is sent, and the whole wrong list arrives as one WrongListModel.
     */
    fun getWrongList(
        subjectId: String,
        success: (WrongListModel) -> Unit = {},
        failure: (code: Int, msg: String?) -> Unit = { _, _ -> }
    ) {
        questionBankApi().wrongList(subjectId).enqueue(
            GetWrongListCallback(
                success = success,
                failure = failure
            )
        )
    }

    /**
     * subjectType goes out under the query key type, as it does in getSubjectInfo.
     */
    fun getFavorList(
        subjectId: String,
        subjectType: String,
        success: (FavorListModel) -> Unit = {},
        failure: (code: Int, msg: String?) -> Unit = { _, _ -> }
    ) {
        questionBankApi().favorList(subjectId, subjectType).enqueue(
            GetFavorListCallback(
                success = success,
                failure = failure
            )
        )
    }

    /**
     * paperId is sent under the query key recordId.
     */
    fun getPaperReport(
        subjectId: String,
        paperId: String,
        success: (PaperReportModel) -> Unit = {},
        failure: (code: Int, msg: String?) -> Unit = { _, _ -> }
    ) {
        questionBankApi().paperReport(subjectId, paperId).enqueue(
            GetPaperReportCallback(
                success = success,
                failure = failure
            )
        )
    }

    /**
     * subjectId and recordId are sent as query parameters, and the result arrives as a
     * ShareUrlModel.
     */
    fun getShareUrl(
        subjectId: String,
        recordId: String,
        success: (ShareUrlModel) -> Unit = {},
        failure: (code: Int, msg: String?) -> Unit = { _, _ -> }
    ) {
        questionBankApi().getShareUrl(subjectId, recordId).enqueue(
            GetShareUrlCallback(
                success = success,
                failure = failure
            )
        )
    }

    /**
     * success takes no arguments, so CheckExaminationCallback reports only whether the check went
     * through.
     */
    fun checkExamination(
        examId: String,
        success: () -> Unit = {},
        failure: (code: Int, msg: String?) -> Unit = { _, _ -> }
    ) {
        questionBankApi().checkExamination(examId).enqueue(
            CheckExaminationCallback(
                success = success,
                failure = failure
            )
        )
    }
}
