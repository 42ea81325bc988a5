/*
 * Converts UserAnswerQuestionModel to and from a seven-key JSON object using per-type delegate
 * adapters obtained from Moshi. fromJson reads keys in any order, skips unknown ones, rejects
 * explicit nulls and records the keys it saw in a bit mask. With every key present it calls the
 * constructor directly; otherwise it calls the Kotlin defaults constructor, found by reflection
 * and cached in constructorRef. toJson writes all seven keys in a fixed order.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * GeneratedJsonAdapter for [UserAnswerQuestionModel].
 */
public class UserAnswerQuestionModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UserAnswerQuestionModel>() {
  /**
   * Position in this list is the index selectName returns, so it must stay aligned with the when
   * branches in fromJson and the mask bits they clear: index n clears bit n.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("questionIndex", "questionId",
      "answer", "readAnalyze", "answerStatus", "questionType", "chapterId")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "questionIndex")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "questionId")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "readAnalyze")

  /**
   * Looked up under the property name status even though the JSON key is answerStatus; the key
   * mapping lives in options and in toJson.
   */
  private val answerStatueAdapter: JsonAdapter<AnswerStatue> =
      moshi.adapter(AnswerStatue::class.java, emptySet(), "status")

  private val questionTypeAdapter: JsonAdapter<QuestionType> =
      moshi.adapter(QuestionType::class.java, emptySet(), "questionType")

  /**
   * Cached defaults constructor; Volatile makes a stored value visible across threads, and a
   * concurrent first call only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<UserAnswerQuestionModel>? = null

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("UserAnswerQuestionModel").append(')')
    }

  override fun fromJson(reader: JsonReader): UserAnswerQuestionModel {
    // Primitive-backed fields start at 0 and false rather than null because newInstance cannot
    // pass null into a primitive parameter; these placeholders are ignored while their mask bit
    // stays set.
    var questionIndex: Int? = 0
    var questionId: String? = null
    var answer: String? = null
    var readAnalyze: Boolean? = false
    var answerStatus: AnswerStatue? = null
    var questionType: QuestionType? = null
    var chapterId: String? = null
    // All bits start set; each key read clears its own bit, so a set bit marks a parameter that
    // falls back to its default.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // selectName returns -1 for a key not in options, so both the name and its whole value
          // are consumed to keep the reader in step.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          questionIndex = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("questionIndex",
              "questionIndex", reader)
          mask = mask and 0x1.inv()
        }
        1 -> {
          questionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("questionId",
              "questionId", reader)
          mask = mask and 0x2.inv()
        }
        2 -> {
          answer = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("answer", "answer",
              reader)
          mask = mask and 0x4.inv()
        }
        3 -> {
          readAnalyze = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("readAnalyze",
              "readAnalyze", reader)
          mask = mask and 0x8.inv()
        }
        4 -> {
          answerStatus = answerStatueAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("status", "answerStatus", reader)
          mask = mask and 0x10.inv()
        }
        5 -> {
          questionType = questionTypeAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("questionType", "questionType", reader)
          mask = mask and 0x20.inv()
        }
        6 -> {
          chapterId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chapterId",
              "chapterId", reader)
          mask = mask and 0x40.inv()
        }
        else -> {
          // Unknown name, skip it.
        }
      }
    }
    reader.endObject()
    // 0xffffff80 is -1 with the low seven bits cleared, meaning all seven keys were read. Example:
    // an object with only questionId and answer leaves the mask at 0xfffffff9, so the reflective
    // branch runs.
    if (mask == 0xffffff80.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return UserAnswerQuestionModel(
          questionIndex = questionIndex!!,
          questionId = questionId!!,
          answer = answer!!,
          readAnalyze = readAnalyze!!,
          status = answerStatus!!,
          questionType = questionType!!,
          chapterId = chapterId!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<UserAnswerQuestionModel> =
          this.constructorRef ?: UserAnswerQuestionModel::class.java.getDeclaredConstructor(
          Int::class.javaPrimitiveType, String::class.java, String::class.java,
          Boolean::class.javaPrimitiveType, AnswerStatue::class.java, QuestionType::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      // The trailing mask tells the synthetic constructor which parameters get their defaults, and
      // the final null fills the DefaultConstructorMarker slot.
      return localConstructor.newInstance(
          questionIndex,
          questionId,
          answer,
          readAnalyze,
          answerStatus,
          questionType,
          chapterId,
          mask,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * Every property is written, defaults included; callers needing null support wrap this adapter
   * with nullSafe.
   */
  override fun toJson(writer: JsonWriter, value_: UserAnswerQuestionModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("questionIndex")
    intAdapter.toJson(writer, value_.questionIndex)
    writer.name("questionId")
    stringAdapter.toJson(writer, value_.questionId)
    writer.name("answer")
    stringAdapter.toJson(writer, value_.answer)
    writer.name("readAnalyze")
    booleanAdapter.toJson(writer, value_.readAnalyze)
    writer.name("answerStatus")
    answerStatueAdapter.toJson(writer, value_.status)
    writer.name("questionType")
    questionTypeAdapter.toJson(writer, value_.questionType)
    writer.name("chapterId")
    stringAdapter.toJson(writer, value_.chapterId)
    writer.endObject()
  }
}
