/*
 * Converts SubjectiveScoreModel to and from a JSON object with the keys "questionId" and "score".
 * fromJson records in a bit mask which of the two keys it read. If both were read, it calls the
 * constructor directly. Otherwise it passes the mask to the defaults constructor, looked up once
 * by reflection and kept in constructorRef, so missing keys take the data class defaults. toJson
 * always writes both keys.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SubjectiveScoreModelJsonAdapter(moshi: Moshi) : JsonAdapter<SubjectiveScoreModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("questionId", "score")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "questionId")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "score")

  @Volatile
  private var constructorRef: Constructor<SubjectiveScoreModel>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("SubjectiveScoreModel").append(')') }

  override fun fromJson(reader: JsonReader): SubjectiveScoreModel {
    var questionId: String? = null
    // score starts at 0.0 rather than null, but while bit 1 stays set the defaults constructor
    // still uses the declared default.
    var score: Double? = 0.0
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          questionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("questionId",
              "questionId", reader)
          // Clears bit 0 to mark questionId as read.
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          // A JSON null for "score" throws instead of using the default.
          score = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("score", "score",
              reader)
          // Clears bit 1 to mark score as read.
          mask0 = mask0 and 0x2.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc means bits 0 and 1 are both cleared; with only questionId present the mask is
    // 0xfffffffe, which takes the reflective branch.
    return if (mask0 == 0xfffffffc.toInt()) {
      SubjectiveScoreModel(
        questionId = questionId as String,
        score = score as Double
      )
    } else {
      // The parameters are String, primitive double, the int mask and the marker, matching the
      // defaults constructor of the two-field data class.
      val localConstructor = this.constructorRef ?:
          SubjectiveScoreModel::class.java.getDeclaredConstructor(String::class.java, Double::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
          it }
      localConstructor.newInstance(
          questionId,
          score,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: SubjectiveScoreModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("questionId")
    stringAdapter.toJson(writer, value_.questionId)
    writer.name("score")
    doubleAdapter.toJson(writer, value_.score)
    writer.endObject()
  }
}
