/*
 * Converts PaperReportModel to and from a JSON object through Moshi. fromJson reads each known
 * name with the adapter for its type, keeps the values in locals and clears one mask bit per field
 * seen. Afterwards it calls the plain constructor if all ten fields arrived, or otherwise a
 * constructor found by reflection that fills the rest with defaults. toJson writes every field
 * back, with the property list under the JSON name questionTypeSummaries.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * ```
 * GeneratedJsonAdapter(PaperReportModel)
 * ```
 */
public class PaperReportModelJsonAdapter(moshi: Moshi) : JsonAdapter<PaperReportModel>() {
  /**
   * selectName returns the position of a name in this list, so the when branches 0 to 9 depend on
   * this order; unlisted names give -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("score", "name", "totalScore",
      "answerDuration", "duration", "beatRate", "rightRate", "answerCount", "ranking",
      "questionTypeSummaries")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "score")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "duration")

  private val listOfQuestionListModelAdapter: JsonAdapter<List<QuestionListModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, QuestionListModel::class.java),
      emptySet(), "list")

  @Volatile
  private var constructorRef: Constructor<PaperReportModel>? = null

  override fun fromJson(reader: JsonReader): PaperReportModel {
    // The zero starting values are placeholders: score, totalScore, duration, answerCount and
    // ranking are primitive constructor parameters, so something non-null must be passed even when
    // the mask tells the constructor to use the default.
    var score: Double? = 0.0

    var name: String? = null

    var totalScore: Double? = 0.0

    var answerDuration: String? = null

    var duration: Int? = 0

    var beatRate: String? = null

    var rightRate: String? = null

    var answerCount: Int? = 0

    var ranking: Int? = 0

    var list: List<QuestionListModel>? = null

    // All bits start set; bit n (score 0x1 up to list 0x200) is cleared when field n is read, so a
    // set bit marks a missing field.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for a present field throws, and the error reports both the property and
          // the JSON name.
          score = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("score", "score",
              reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          totalScore = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalScore",
              "totalScore", reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          answerDuration = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("answerDuration", "answerDuration", reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          duration = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration",
              "duration", reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          beatRate = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("beatRate",
              "beatRate", reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          rightRate = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rightRate",
              "rightRate", reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          answerCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("answerCount",
              "answerCount", reader)
          mask0 = mask0 and 0x80.inv()
        }
        8 -> {
          ranking = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ranking", "ranking",
              reader)
          mask0 = mask0 and 0x100.inv()
        }
        9 -> {
          list = listOfQuestionListModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("list", "questionTypeSummaries", reader)
          mask0 = mask0 and 0x200.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName alone would leave the value unread; skipping the value too keeps the loop
          // aligned on the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffc00 is -1 with the low ten bits cleared, so every field was read and the casts below
    // cannot fail. Example: a body with only score and name leaves 0xfffffffc and takes the else
    // path.
    if (mask0 == 0xfffffc00.toInt()) {
      return PaperReportModel(
          score = score as Double,
          name = name as String,
          totalScore = totalScore as Double,
          answerDuration = answerDuration as String,
          duration = duration as Int,
          beatRate = beatRate as String,
          rightRate = rightRate as String,
          answerCount = answerCount as Int,
          ranking = ranking as Int,
          list = list as List<QuestionListModel>)
    } else {
      // Finds the constructor that takes the ten values, the int mask and a marker; each set mask
      // bit makes it use that parameter's declared default instead of the passed placeholder.
      val localConstructor: Constructor<PaperReportModel> = this.constructorRef ?:
          PaperReportModel::class.java.getDeclaredConstructor(Double::class.javaPrimitiveType,
          String::class.java, Double::class.javaPrimitiveType, String::class.java,
          Int::class.javaPrimitiveType, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // The final null fills the marker parameter.
      return localConstructor.newInstance(
          score,
          name,
          totalScore,
          answerDuration,
          duration,
          beatRate,
          rightRate,
          answerCount,
          ranking,
          list,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: PaperReportModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Writes every field in the order of options, so the output always carries all ten names.
    writer.beginObject()
    writer.name("score")
    doubleAdapter.toJson(writer, value_.score)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("totalScore")
    doubleAdapter.toJson(writer, value_.totalScore)
    writer.name("answerDuration")
    stringAdapter.toJson(writer, value_.answerDuration)
    writer.name("duration")
    intAdapter.toJson(writer, value_.duration)
    writer.name("beatRate")
    stringAdapter.toJson(writer, value_.beatRate)
    writer.name("rightRate")
    stringAdapter.toJson(writer, value_.rightRate)
    writer.name("answerCount")
    intAdapter.toJson(writer, value_.answerCount)
    writer.name("ranking")
    intAdapter.toJson(writer, value_.ranking)
    writer.name("questionTypeSummaries")
    listOfQuestionListModelAdapter.toJson(writer, value_.list)
    writer.endObject()
  }

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("PaperReportModel").append(')') }
}
