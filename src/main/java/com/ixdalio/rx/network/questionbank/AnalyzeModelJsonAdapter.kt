/*
 * Converts AnalyzeModel to and from JSON with Moshi, mapping the keys htmlContent, content and
 * images to the three constructor parameters. fromJson records in a bit mask which keys appeared.
 * When all three did, it calls the primary constructor. Otherwise it calls the reflective
 * default-argument constructor, so the absent keys take the data class defaults. toJson always
 * writes all three keys, nulls included.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AnalyzeModelJsonAdapter(moshi: Moshi) : JsonAdapter<AnalyzeModel>() {
  /**
   * The option order fixes the indices that selectName returns: 0 is htmlContent, 1 is content, 2
   * is images.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("htmlContent",
      "content",
      "images")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "_htmlContent")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java, String::class.java),
      emptySet(), "imageList")

  /**
   * The constructor is cached after the first lookup; if two threads race, the lookup simply runs
   * twice.
   */
  @Volatile
  private var constructorRef: Constructor<AnalyzeModel>? = null

  override fun toString(): String = "GeneratedJsonAdapter(AnalyzeModel)"

  override fun fromJson(reader: JsonReader): AnalyzeModel {
    var _htmlContent: String? = null
    var _content: String? = null
    var imageList: List<String>? = null
    // A set bit means that parameter has not been read yet; clearing bit 0, 1 or 2 marks
    // htmlContent, content or images as present.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          _htmlContent = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          _content = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          imageList = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        -1 -> {
          // Unknown keys are skipped together with their values, so extra fields don't stop
          // parsing.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The mask equals this value only when all three low bits are cleared. For example, a body
    // holding only "content" leaves the mask at 0xfffffffd, so the default path gives "" and an
    // empty list. A key sent as JSON null still clears its bit and keeps the null.
    if (mask0 == 0xfffffff8.toInt()) {
      return AnalyzeModel(
          _htmlContent,
          _content,
          imageList
      )
    } else {
      val localConstructor: Constructor<AnalyzeModel> = this.constructorRef ?:
          AnalyzeModel::class.java.getDeclaredConstructor(
          String::class.java,
          String::class.java,
          List::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          _htmlContent,
          _content,
          imageList,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: AnalyzeModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("htmlContent")
    nullableStringAdapter.toJson(writer, value_._htmlContent)
    writer.name("content")
    nullableStringAdapter.toJson(writer, value_._content)
    writer.name("images")
    nullableListOfStringAdapter.toJson(writer, value_.imageList)
    writer.endObject()
  }
}
