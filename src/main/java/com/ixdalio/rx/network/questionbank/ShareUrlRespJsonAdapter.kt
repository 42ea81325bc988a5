/*
 * Reads a JSON object into a ShareUrlResp and writes one back. The data key is read through the
 * ShareUrlModel adapter and tracked in a bit mask, since it is the only constructor parameter.
 * Message and status are read as a string and an int and set on the built object afterwards.
 * Unknown keys are skipped and an explicit null for any known key throws. toJson writes data,
 * message and status in that order.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ShareUrlRespJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ShareUrlResp>() {
  private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status")

  private val shareUrlModelAdapter: JsonAdapter<ShareUrlModel> =
      moshi.adapter(ShareUrlModel::class.java, emptySet(), "shareUrl")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "status")

  @Volatile
  private var constructorRef: Constructor<ShareUrlResp>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("ShareUrlResp").append(')') }

  override fun fromJson(reader: JsonReader): ShareUrlResp {
    var shareUrl: ShareUrlModel? = null
    var message: String? = null
    var status: Int? = null
    // Only bit 0 is used, for data; message and status are not constructor parameters, so reading
    // them leaves the mask unchanged.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // data
          shareUrl = shareUrlModelAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("shareUrl", "data", reader)
          mask = mask and 1.inv()
        }
        1 -> {
          // message
          message = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("message", "message", reader)
        }
        2 -> {
          // status
          status = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("status", "status", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The cache is read once so that the null check and the later use see the same reference.
    val localConstructor: Constructor<ShareUrlResp>? = constructorRef
    // 0xfffffffe is -2, with bit 0 cleared, meaning data arrived and the primary constructor can
    // run.
    return if (mask == 0xfffffffe.toInt()) {
      ShareUrlResp(
          shareUrl = shareUrl as ShareUrlModel
      ).apply {
        // An absent key leaves the property at the value the new object already holds.
        this.message = message ?: this.message
        this.status = status ?: this.status
      }
    } else if (localConstructor == null) {
      val constructorRef = ShareUrlResp::class.java.getDeclaredConstructor(ShareUrlModel::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      constructorRef.newInstance(
          shareUrl,
          mask,
          null
      ).apply {
        this.message = message ?: this.message
        this.status = status ?: this.status
      }
    } else {
      localConstructor.newInstance(
          shareUrl,
          mask,
          null
      ).apply {
        this.message = message ?: this.message
        this.status = status ?: this.status
      }
    }
  }

  override fun toJson(writer: JsonWriter, value_: ShareUrlResp?) {
    requireNotNull(value_) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
    writer.beginObject()
    writer.name("data")
    shareUrlModelAdapter.toJson(writer, value_.shareUrl)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.name("status")
    intAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}
