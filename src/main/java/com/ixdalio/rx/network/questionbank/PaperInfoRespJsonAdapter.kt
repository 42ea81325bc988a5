/*
 * Parses a response envelope into PaperInfoResp. "data" becomes the only constructor argument,
 * while "message" and "status" are assigned to the built object's properties afterwards. A one-bit
 * mask records whether "data" appeared; if it did not, Kotlin's default-arguments constructor
 * supplies the default PaperInfoModel, and that constructor is cached after its first lookup.
 * toJson writes all three keys back.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PaperInfoRespJsonAdapter(moshi: Moshi) : JsonAdapter<PaperInfoResp>() {
  private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status")

  private val nullablePaperInfoModelAdapter: JsonAdapter<PaperInfoModel?> =
      moshi.adapter(PaperInfoModel::class.java, emptySet(), "paperInfo")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "status")

  @Volatile
  private var constructorRef: Constructor<PaperInfoResp>? = null

  /**
   * 35 is the length of "GeneratedJsonAdapter(PaperInfoResp)": 21 + 13 + 1 characters.
   */
  override fun toString(): String = StringBuilder(35)
      .append("GeneratedJsonAdapter(").append("PaperInfoResp").append(')')
      .toString()

  override fun fromJson(reader: JsonReader): PaperInfoResp {
    reader.beginObject()
    var paperInfo: PaperInfoModel? = null
    var message: String? = null
    var status: Int? = null
    // Only bit 0 is used, because paperInfo is the sole constructor parameter; message and status
    // take no mask bit.
    var _mask: Int = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          paperInfo = nullablePaperInfoModelAdapter.fromJson(reader)
          _mask = _mask and 1.inv()
        }
        1 -> {
          message = stringAdapter.fromJson(reader)
          // A JSON null fails the parse with an error naming the key, because message is non-null;
          // leaving the key out entirely is allowed.
          if (message == null) {
            throw Util.unexpectedNull("message", "message", reader)
          }
        }
        2 -> {
          status = intAdapter.fromJson(reader)
          if (status == null) {
            throw Util.unexpectedNull("status", "status", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Matches whenever "data" was present, even with a null value, in which case paperInfo stays
    // null rather than becoming the default model.
    return if (_mask == 0xfffffffe.toInt()) {
      PaperInfoResp(
          paperInfo
      ).apply {
        // If the key was absent, the property keeps whatever value the new instance already holds.
        this.message = message ?: this.message
        this.status = status ?: this.status
      }
    } else {
      val localConstructor: Constructor<PaperInfoResp> = this.constructorRef ?:
          PaperInfoResp::class.java.getDeclaredConstructor(PaperInfoModel::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      // Here bit 0 is still set, so the constructor uses the default for paperInfo; the trailing
      // null fills the marker parameter.
      localConstructor.newInstance(
          paperInfo,
          _mask,
          null
      ).apply {
        this.message = message ?: this.message
        this.status = status ?: this.status
      }
    }
  }

  override fun toJson(writer: JsonWriter, value_: PaperInfoResp?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    nullablePaperInfoModelAdapter.toJson(writer, value_.paperInfo)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.name("status")
    intAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}
