/*
 * Converts AnalyzeResp to and from JSON. Here "data" is a constructor parameter, while message and
 * status are mutable properties assigned after construction. Only "data" goes through the mask
 * scheme: if present, the primary constructor is used; if absent, the default-argument constructor
 * is used. message and status may be missing but must not be JSON null.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AnalyzeRespJsonAdapter(moshi: Moshi) : JsonAdapter<AnalyzeResp>() {
  /**
   * The option order fixes the selectName indices: 0 is data, 1 is message, 2 is status.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("data",
      "message",
      "status")

  private val nullableListOfQuestionModelAdapter: JsonAdapter<List<QuestionModel>?> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java, QuestionModel::class.java),
      emptySet(), "questionList")

  /**
   * This adapter and intAdapter are non-null, so a null result for message or status throws
   * through Util.unexpectedNull, naming the field.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "status")

  @Volatile
  private var constructorRef: Constructor<AnalyzeResp>? = null

  override fun toString(): String = "GeneratedJsonAdapter(AnalyzeResp)"

  override fun fromJson(reader: JsonReader): AnalyzeResp {
    var questionList: List<QuestionModel>? = null
    var message: String? = null
    var status: Int? = null
    // Only bit 0 is tracked, because data is the only constructor parameter with a default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          questionList = nullableListOfQuestionModelAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
              "message", reader)
        }
        2 -> status = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
            "status", reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffe means bit 0 was cleared, so "data" appeared, even if its value was null.
    if (mask0 == 0xfffffffe.toInt()) {
      return AnalyzeResp(
          questionList
      ).apply {
        // The elvis keeps the value the object already holds when the key was absent. For example,
        // JSON without "status" leaves status as construction set it.
        this.message = message ?: this.message
        this.status = status ?: this.status
      }
    } else {
      val localConstructor: Constructor<AnalyzeResp> = this.constructorRef ?:
          AnalyzeResp::class.java.getDeclaredConstructor(
          List::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          questionList,
          mask0,
          null
      ).apply {
        this.message = message ?: this.message
        this.status = status ?: this.status
      }
    }
  }

  override fun toJson(writer: JsonWriter, value_: AnalyzeResp?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    nullableListOfQuestionModelAdapter.toJson(writer, value_.questionList)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.name("status")
    intAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}
