/*
 * Converts MessageModel to and from JSON with Moshi, using one string adapter for all six text
 * fields and a boolean adapter for is_read. fromJson walks the object's keys, clears one bit of
 * mask0 for each field it reads, skips unknown keys and throws on explicit nulls. When all seven
 * fields arrived it calls the primary constructor directly. Otherwise it passes the values and the
 * mask to Kotlin's default-argument constructor, looked up by reflection and cached, so missing
 * fields take their declared defaults. toJson always writes all seven keys.
 */
package com.ixdalio.rx.network.message

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class MessageModelJsonAdapter(moshi: Moshi) : JsonAdapter<MessageModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("business_id", "content",
      "create_time", "is_read", "id", "source", "title")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "businessId")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
      emptySet(), "isRead")

  /**
   * Filled on first use of the reflective path; concurrent first calls may each look it up, and
   * all of them store the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<MessageModel>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("MessageModel").append(')') }

  public override fun fromJson(reader: JsonReader): MessageModel {
    // Starts as false, not null, because the reflective call passes it to a primitive boolean
    // parameter that cannot take null; if is_read is absent, bit 3 stays set and the constructor's
    // default is used anyway.
    var isRead: Boolean? = false
    val result: MessageModel
    // Bits 0 to 6 map to the fields in key order; a duplicate key overwrites the earlier value and
    // leaves its bit cleared.
    var mask0 = -1
    var businessId: String? = null
    var content: String? = null
    var createTime: String? = null
    var messageId: String? = null
    var sourceType: String? = null
    var title: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          businessId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("businessId",
              "business_id", reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          content = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content",
              "content", reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          createTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createTime",
              "create_time", reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          isRead = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isRead",
              "is_read", reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          messageId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("messageId", "id",
              reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          sourceType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sourceType",
              "source", reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
              reader)
          mask0 = mask0 and 0x40.inv()
        }
      }
    }
    reader.endObject()
    // Equal only when the low seven bits are all cleared, meaning every field was read. For
    // {"id":"7","title":"Hi"}, mask0 ends as 0xFFFFFFAF, so the else branch runs and the other
    // fields get "", false or "text".
    if (mask0 == 0xFFFFFF80.toInt()) {
      result = MessageModel(
        businessId = businessId!!,
        content = content!!,
        createTime = createTime!!,
        isRead = isRead!!,
        messageId = messageId!!,
        sourceType = sourceType!!,
        title = title!!
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<MessageModel> = this.constructorRef ?:
          MessageModel::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, Boolean::class.javaPrimitiveType, String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      result = localConstructor.newInstance(
          businessId,
          content,
          createTime,
          isRead,
          messageId,
          sourceType,
          title,
          mask0,
          null
      )
    }
    return result
  }

  /**
   * Defaults are written too, so a round trip produces all seven keys even if the input lacked
   * some.
   */
  public override fun toJson(writer: JsonWriter, value_: MessageModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("business_id")
    stringAdapter.toJson(writer, value_.businessId)
    writer.name("content")
    stringAdapter.toJson(writer, value_.content)
    writer.name("create_time")
    stringAdapter.toJson(writer, value_.createTime)
    writer.name("is_read")
    booleanAdapter.toJson(writer, value_.isRead)
    writer.name("id")
    stringAdapter.toJson(writer, value_.messageId)
    writer.name("source")
    stringAdapter.toJson(writer, value_.sourceType)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.endObject()
  }
}
