/*
 * Converts MessageListResp to and from JSON with Moshi. The message array goes through a
 * MessageModel list adapter, and the inherited message and status fields go through string and int
 * adapters. fromJson reads keys in any order, skips unknown ones and throws on explicit nulls. If
 * list was present it builds the object with the one-argument constructor; if not, it uses
 * Kotlin's default-argument constructor, found by reflection. It then copies message and status
 * onto the result, and toJson writes all three keys.
 */
package com.ixdalio.rx.network.message

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class MessageListRespJsonAdapter(moshi: Moshi) : JsonAdapter<MessageListResp>() {
  /**
   * Indexes 0, 1 and 2 from selectName follow this key order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("list", "message", "status")

  private val listOfMessageModelAdapter: JsonAdapter<List<MessageModel>> =
      moshi.adapter<List<MessageModel>>(Types.newParameterizedType(List::class.java,
      MessageModel::class.java), emptySet(), "list")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "message")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
      "status")

  @Volatile
  private var constructorRef: Constructor<MessageListResp>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("MessageListResp").append(')') }

  public override fun fromJson(reader: JsonReader): MessageListResp {
    val result: MessageListResp
    // Bit 0 stays set while list is missing; Kotlin's default constructor reads a set bit as "use
    // the default", so an absent list becomes an empty ArrayList.
    var mask0 = -1
    var list: List<MessageModel>? = null
    var message: String? = null
    var status: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          list = listOfMessageModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("list",
              "list", reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
              "message", reader)
        }
        2 -> {
          status = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This value is -1 with only bit 0 cleared, which means list was read, so list!! cannot fail
    // here.
    if (mask0 == 0xFFFFFFFE.toInt()) {
      result = MessageListResp(
        list = list!!
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<MessageListResp> = this.constructorRef ?:
          MessageListResp::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      result = localConstructor.newInstance(
          list,
          mask0,
          null
      )
    }
    result.apply {
      // A missing key keeps the value the constructor set; for example, with no "status" key,
      // status stays at whatever BaseResp starts with.
      this.message = message ?: this.message
      this.status  = status  ?: this.status
    }
    return result
  }

  public override fun toJson(writer: JsonWriter, value_: MessageListResp?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("list")
    listOfMessageModelAdapter.toJson(writer, value_.list)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.name("status")
    intAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}
