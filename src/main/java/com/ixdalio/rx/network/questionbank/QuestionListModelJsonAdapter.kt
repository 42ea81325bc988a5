/*
 * Converts QuestionListModel to and from JSON objects with Moshi, delegating each field to an
 * adapter built once in the constructor. fromJson records in a bit mask which keys appeared, then
 * chooses between the plain constructor and Kotlin's defaults constructor, so that absent keys get
 * their declared defaults. toJson always writes all three keys.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class QuestionListModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<QuestionListModel>() {
  /**
   * The index order here must match the when branches in fromJson: 0 is type, 1 is totalNumbers, 2
   * is questions.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "totalNumbers",
      "questions")

  private val questionTypeAdapter: JsonAdapter<QuestionType> =
      moshi.adapter(QuestionType::class.java, emptySet(), "type")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "totalNumbers")

  private val listOfQuestionModelAdapter: JsonAdapter<List<QuestionModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, QuestionModel::class.java),
      emptySet(), "questions")

  /**
   * Holds the cached reflective constructor lookup; Volatile lets other threads see it, and a race
   * only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<QuestionListModel>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("QuestionListModel").append(')') }

  override fun fromJson(reader: JsonReader): QuestionListModel {
    var type: QuestionType? = null
    var totalNumbers: Int? = 0
    var questions: List<QuestionModel>? = null
    // Starts with all bits set, and each key found clears its bit (bit 0 type, bit 1 totalNumbers,
    // bit 2 questions); bits still set mark parameters that take defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null throws here; only a missing key falls back to the default.
        0 -> {
          // type
          type = questionTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // totalNumbers
          totalNumbers = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalNumbers",
              "totalNumbers", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // questions
          questions = listOfQuestionModelAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("questions", "questions", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are consumed and ignored, so extra fields do not break parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Matches only when all three low bits are cleared. For example, JSON with only type and
    // questions gives -1 & ~1 & ~4 = 0xfffffffa, which takes the reflective path, so totalNumbers
    // gets its default 0.
    if (mask0 == 0xfffffff8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return QuestionListModel(
          type = type as QuestionType,
          totalNumbers = totalNumbers as Int,
          questions = questions as List<QuestionModel>
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<QuestionListModel> = this.constructorRef ?:
          QuestionListModel::class.java.getDeclaredConstructor(QuestionType::class.java,
          Int::class.javaPrimitiveType, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask tells the defaults constructor which arguments to ignore. A missing type arrives
      // as null, but its set bit makes Single be used. The trailing null fills the marker
      // parameter.
      return localConstructor.newInstance(
          type,
          totalNumbers,
          questions,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: QuestionListModel?) {
    // A null value cannot be written by this adapter; nullable output needs nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    questionTypeAdapter.toJson(writer, value_.type)
    writer.name("totalNumbers")
    intAdapter.toJson(writer, value_.totalNumbers)
    writer.name("questions")
    listOfQuestionModelAdapter.toJson(writer, value_.questions)
    writer.endObject()
  }
}
