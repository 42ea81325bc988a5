/*
 * Converts QuestionModel to and from JSON with Moshi, using an adapter for each value type that it
 * gets from the Moshi instance once, at construction. fromJson matches each key by its position in
 * a fixed name list. It clears one bit of a mask for each of the fifteen constructor keys it
 * reads. If every bit is cleared it calls the constructor directly. Otherwise it looks up Kotlin's
 * default-argument constructor by reflection, caches it, and passes the mask so that missing keys
 * get the model's defaults. isReadAnalyze and questionNumber are set as properties afterwards, and
 * toJson writes all seventeen keys in list order.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class QuestionModelJsonAdapter(moshi: Moshi) : JsonAdapter<QuestionModel>() {

    /**
     * selectName returns the index of a key in this list, so the order must match the numbered
     * when branches in fromJson. Several JSON keys differ from the property names: "id" fills
     * questionId, "chapterId" fills sectionId, "images" fills imageList and "userAnswer" fills
     * _userAnswerOld.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "chapterId",
            "htmlContent", "content", "images", "type", "userAnswer", "isFavor", "score",
            "userScore", "choices", "answer", "status", "analyze", "statistic", "isReadAnalyze",
            "questionNumber")

    /**
     * Shared by id, htmlContent, content and answer, which all reject a JSON null.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "questionId")

    /**
     * Shared by chapterId and userAnswer, where a JSON null is kept as null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "sectionId")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(Types.newParameterizedType(
            List::class.java, String::class.java), emptySet(), "imageList")

    private val questionTypeAdapter: JsonAdapter<QuestionType> = moshi.adapter(QuestionType::class.java,
            emptySet(), "type")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "isFavor")

    /**
     * The boxed Double type lets score and userScore decode a JSON null as null.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
            emptySet(), "_score")

    private val listOfChoiceModelAdapter: JsonAdapter<List<ChoiceModel>> = moshi.adapter(Types.newParameterizedType(
            List::class.java, ChoiceModel::class.java), emptySet(), "choices")

    private val nullableAnswerStatueAdapter: JsonAdapter<AnswerStatue?> = moshi.adapter(AnswerStatue::class.java,
            emptySet(), "_status")

    private val analyzeModelAdapter: JsonAdapter<AnalyzeModel> = moshi.adapter(AnalyzeModel::class.java,
            emptySet(), "analyze")

    private val statisticModelAdapter: JsonAdapter<StatisticModel> = moshi.adapter(StatisticModel::class.java,
            emptySet(), "statistic")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
            emptySet(), "questionNumber")

    @Volatile
    private var constructorRef: Constructor<QuestionModel>? = null

    override fun toString(): String {
        return StringBuilder(35).apply {
            append("GeneratedJsonAdapter(").append("QuestionModel").append(')')
        }.toString()
    }

    override fun fromJson(reader: JsonReader): QuestionModel {
        var questionId: String? = null
        var sectionId: String? = null
        var htmlContent: String? = null
        var content: String? = null
        var imageList: List<String>? = null
        var type: QuestionType? = null
        var userAnswerOld: String? = null
        // Starts as false rather than null. If the key is absent, its mask bit stays set and the
        // model's default replaces this value.
        var isFavor: Boolean? = false

        var score: Double? = null
        var userScore: Double? = null
        var choices: List<ChoiceModel>? = null
        var answer: String? = null
        var status: AnswerStatue? = null
        var analyze: AnalyzeModel? = null
        var statistic: StatisticModel? = null
        // These two stay null when their keys are absent, so the apply block at the end keeps the
        // value the model already has.
        var isReadAnalyze: Boolean? = null
        var questionNumber: Int? = null

        // All bits start set. Each constructor key that is read clears its own bit, from 0x1 for
        // id up to 0x4000 for statistic.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A required key holding an explicit JSON null throws, naming both the
                    // property and the JSON key.
                    questionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "questionId", "id", reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    // A nullable key still clears its bit. So an explicit null overrides the
                    // model's default, while an absent key does not.
                    sectionId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    htmlContent = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "htmlContent", "htmlContent", reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    content = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "content", "content", reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    imageList = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    type = questionTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "type", "type", reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    userAnswerOld = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    isFavor = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "isFavor", "isFavor", reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                8 -> {
                    score = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
                9 -> {
                    userScore = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000200.inv()
                }
                10 -> {
                    choices = listOfChoiceModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "choices", "choices", reader)
                    mask0 = mask0 and 0x00000400.inv()
                }
                11 -> {
                    answer = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "answer", "answer", reader)
                    mask0 = mask0 and 0x00000800.inv()
                }
                12 -> {
                    status = nullableAnswerStatueAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00001000.inv()
                }
                13 -> {
                    analyze = analyzeModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "analyze", "analyze", reader)
                    mask0 = mask0 and 0x00002000.inv()
                }
                14 -> {
                    statistic = statisticModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "statistic", "statistic", reader)
                    mask0 = mask0 and 0x00004000.inv()
                }
                // isReadAnalyze and questionNumber are not constructor parameters, so they leave
                // the mask alone.
                15 -> {
                    isReadAnalyze = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "isReadAnalyze", "isReadAnalyze", reader)
                }
                16 -> {
                    questionNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "questionNumber", "questionNumber", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // 0xffff8000 has bits 0 to 14 cleared, so it means all fifteen constructor keys were
        // present. Example: if only "images" is missing, bit 4 stays set, mask0 is 0xffff8010, and
        // the reflective path runs.
        return if (mask0 == 0xffff8000.toInt()) {
            // Each !! holds here because a cleared bit for a required key means its branch ran and
            // returned a non-null value.
            QuestionModel(questionId = questionId!!, sectionId = sectionId, htmlContent = htmlContent!!,
                    content = content!!, imageList = imageList, type = type!!, _userAnswerOld = userAnswerOld,
                    isFavor = isFavor!!, _score = score, _userScore =  userScore, choices = choices!!,
                    answer = answer!!, _status = status, analyze = analyze!!,
                    statistic = statistic!!)
        } else {
            // The parameter types must match QuestionModel's constructor in order, followed by the
            // Int mask and the marker type; any mismatch makes the lookup throw.
            val constructorRef = this.constructorRef ?: QuestionModel::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, String::class.java,
                    List::class.java, QuestionType::class.java, String::class.java, Boolean::class.javaPrimitiveType,
                    Double::class.javaObjectType, Double::class.javaObjectType,
                    List::class.java, String::class.java,
                    AnswerStatue::class.java, AnalyzeModel::class.java, StatisticModel::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }

            // The trailing null is passed for the marker parameter. Any slot whose mask bit is set
            // receives the model's default instead of the value passed here.
            constructorRef.newInstance(questionId, sectionId, htmlContent,
                    content, imageList, type, userAnswerOld, isFavor,
                    score, userScore, choices, answer, status, analyze, statistic,
                    mask0, null)
        }.apply {
            // The elvis operators keep the constructed value whenever the key was absent.
            this.isReadAnalyze = isReadAnalyze  ?: this.isReadAnalyze
            this.questionNumber = questionNumber ?: this.questionNumber
        }
    }

    /**
     * A null model throws at once. Nullable fields are passed to their nullable adapters as they
     * are, so those adapters decide how a null is written.
     */
    override fun toJson(writer: JsonWriter, value_: QuestionModel?) {
        requireNotNull(value_) { "value_ was null! Wrap in .nullSafe() to write nullable values." }

        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.questionId)
        writer.name("chapterId")
        nullableStringAdapter.toJson(writer, value_.sectionId)
        writer.name("htmlContent")
        stringAdapter.toJson(writer, value_.htmlContent)
        writer.name("content")
        stringAdapter.toJson(writer, value_.content)
        writer.name("images")
        nullableListOfStringAdapter.toJson(writer, value_.imageList)
        writer.name("type")
        questionTypeAdapter.toJson(writer, value_.type)
        writer.name("userAnswer")
        nullableStringAdapter.toJson(writer, value_._userAnswerOld)
        writer.name("isFavor")
        booleanAdapter.toJson(writer, value_.isFavor)
        writer.name("score")
        nullableDoubleAdapter.toJson(writer, value_._score)
        writer.name("userScore")
        nullableDoubleAdapter.toJson(writer, value_._userScore)
        writer.name("choices")
        listOfChoiceModelAdapter.toJson(writer, value_.choices)
        writer.name("answer")
        stringAdapter.toJson(writer, value_.answer)
        writer.name("status")
        nullableAnswerStatueAdapter.toJson(writer, value_._status)
        writer.name("analyze")
        analyzeModelAdapter.toJson(writer, value_.analyze)
        writer.name("statistic")
        statisticModelAdapter.toJson(writer, value_.statistic)
        writer.name("isReadAnalyze")
        booleanAdapter.toJson(writer, value_.isReadAnalyze)
        writer.name("questionNumber")
        intAdapter.toJson(writer, value_.questionNumber)
        writer.endObject()
    }
}
