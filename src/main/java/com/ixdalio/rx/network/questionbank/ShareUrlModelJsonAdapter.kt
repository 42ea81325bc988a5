/*
 * Reads a JSON object into a ShareUrlModel and writes one back. fromJson matches keys against
 * options, reads each string, and records in a bit mask which fields arrived; unknown keys are
 * skipped and an explicit null throws. The mask then picks either the primary constructor or a
 * defaults constructor found by reflection and cached in constructorRef. toJson writes all three
 * keys in a fixed order.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ShareUrlModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ShareUrlModel>() {
  /**
   * The key order here sets the indexes 0, 1 and 2 that selectName returns in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("url", "content", "title")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "url")

  @Volatile
  private var constructorRef: Constructor<ShareUrlModel>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("ShareUrlModel").append(')') }

  override fun fromJson(reader: JsonReader): ShareUrlModel {
    var url: String? = null
    var content: String? = null
    var title: String? = null
    // Starts with every bit set; bits 0, 1 and 2 stand for url, content and title and are cleared
    // as each key is read.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // url
          url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
          mask = mask and 1.inv()
        }
        1 -> {
          // content
          content = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("content", "content", reader)
          mask = mask and 2.inv()
        }
        2 -> {
          // title
          title = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("title", "title", reader)
          mask = mask and 4.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -8 has only the low three bits cleared, so all fields arrived. If only url came, mask ends
    // at -2 and the else branch fills content and title from their defaults.
    return if (mask == -8) {
      ShareUrlModel(
          url = url as String,
          content = content as String,
          title = title as String
      )
    } else {
      val localConstructor = constructorRef ?:
          ShareUrlModel::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          constructorRef = it }
      localConstructor.newInstance(
          url,
          content,
          title,
          mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ShareUrlModel?) {
    requireNotNull(value_) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
    writer.beginObject()
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.name("content")
    stringAdapter.toJson(writer, value_.content)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.endObject()
  }
}
