/*
 * Converts MessageInfoResp to and from JSON with Moshi. fromJson reads "info" as the sole
 * constructor argument, tracked by bit 0 of a mask, while "message" and "status" go into locals
 * that are assigned onto the object once it exists. If "info" never appears, a cached reflective
 * constructor supplies the default MessageModel. toJson always writes all three keys.
 */
package com.ixdalio.rx.network.message

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused", "RedundantVisibilityModifier", "DEPRECATION", "RedundantExplicitType", "NOTHING_TO_INLINE", "LocalVariableName")
class MessageInfoRespJsonAdapter(moshi: Moshi) : JsonAdapter<MessageInfoResp>() {
  private val options: JsonReader.Options = JsonReader.Options.of("info", "message", "status")

  /**
   * Nested objects under "info" are delegated to Moshi's adapter for MessageModel.
   */
  private val messageModelAdapter: JsonAdapter<MessageModel> = moshi.adapter(MessageModel::class.java,
      emptySet(), "info")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "status")

  @Volatile
  private var constructorRef: Constructor<MessageInfoResp>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("MessageInfoResp").append(')')
  }

  override fun fromJson(reader: JsonReader): MessageInfoResp {
    var info: MessageModel? = null
    var message: String? = null
    // Left null when "status" is absent so the object's own value survives the assignment below.
    var status: Int? = null
    // A cleared bit marks a constructor property read from the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          info = messageModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("info", "info",
              reader)
          // Only this key clears a bit, because info is the only constructor parameter.
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
              "message", reader)
        }
        2 -> {
          status = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
              reader)
        }
      }
    }
    reader.endObject()
    // Example: {"info":{},"message":"ok"} clears bit 0 giving -2, so the direct constructor is
    // used and message becomes "ok" while status stays unchanged.
    if (mask0 == 1.inv()) {
      return MessageInfoResp(
        info = info as MessageModel
      ).apply {
        this.message = message ?: this.message
        this.status = status ?: this.status
      }
    } else {
      // Otherwise the constructor taking a MessageModel, an Int mask and a marker is found once
      // and kept in constructorRef.
      val localConstructorRef = this.constructorRef
          ?: (MessageInfoResp::class.java.getDeclaredConstructor((MessageModel::class.java),
          (Int::class.java), Util.DEFAULT_CONSTRUCTOR_MARKER)).also {
        this.constructorRef = it
      }
      // With bit 0 still set, the constructor ignores the null info and uses MessageModel()
      // instead.
      return localConstructorRef.newInstance(info, mask0, null).apply {
        this.message = message ?: this.message
        this.status = status ?: this.status
      }
    }
  }

  /**
   * A null value throws; a nullable field must use a nullSafe() wrapper around this adapter.
   */
  override fun toJson(writer: JsonWriter, value_: MessageInfoResp?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("info")
    messageModelAdapter.toJson(writer, value_.info)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.name("status")
    intAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}
