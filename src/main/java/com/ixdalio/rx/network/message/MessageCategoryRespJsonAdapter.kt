/*
 * Converts MessageCategoryResp to and from JSON with Moshi. Only "list" is a constructor
 * parameter, so it is the only key tracked in the bitmask; "message" and "status" are collected
 * into locals and assigned onto the new object after construction. When "list" is missing, a
 * reflectively found constructor builds the object with its default empty list. toJson writes
 * list, message and status in that order.
 */
package com.ixdalio.rx.network.message

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused", "RedundantVisibilityModifier", "DEPRECATION", "RedundantExplicitType", "NOTHING_TO_INLINE", "LocalVariableName")
class MessageCategoryRespJsonAdapter(moshi: Moshi) : JsonAdapter<MessageCategoryResp>() {
  /**
   * Order fixes the branch numbers in fromJson; message and status are set as properties rather
   * than passed to the constructor.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("list", "message", "status")

  /**
   * Built from a parameterized list type so each element is read with Moshi's adapter for
   * MessageCategoryModel.
   */
  private val listOfMessageCategoryModelAdapter: JsonAdapter<List<MessageCategoryModel>> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java,
      MessageCategoryModel::class.java), emptySet(), "list")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "status")

  @Volatile
  private var constructorRef: Constructor<MessageCategoryResp>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("MessageCategoryResp").append(')')
  }

  override fun fromJson(reader: JsonReader): MessageCategoryResp {
    var list: List<MessageCategoryModel>? = null
    var message: String? = null
    // Both stay null unless their keys appear, which later lets the object keep its own values.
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
          list = listOfMessageCategoryModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "list", "list", reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          // No mask bit here, since message is assigned after construction instead of passed in.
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
    // 1.inv() is -2, meaning "list" was read. Example: a body of {"status":0} leaves mask0 at -1,
    // so the reflective path builds the object with an empty list and then sets status to 0.
    if (mask0 == 1.inv()) {
      return MessageCategoryResp(
        list = list as List<MessageCategoryModel>
      ).apply {
        // The Elvis keeps the object's existing value when the key was absent; a JSON null has
        // already thrown above.
        this.message = message ?: this.message
        this.status = status ?: this.status
      }
    } else {
      // The constructor taking a List, an Int mask and a marker is looked up once and cached in
      // the volatile field.
      val localConstructorRef = this.constructorRef
          ?: (MessageCategoryResp::class.java.getDeclaredConstructor((List::class.java),
          (Int::class.java), Util.DEFAULT_CONSTRUCTOR_MARKER)).also {
        this.constructorRef = it
      }
      // The same property assignments follow on this path, so message and status are applied
      // however the object was built.
      return localConstructorRef.newInstance(list, mask0, null).apply {
        this.message = message ?: this.message
        this.status = status ?: this.status
      }
    }
  }

  override fun toJson(writer: JsonWriter, value_: MessageCategoryResp?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("list")
    listOfMessageCategoryModelAdapter.toJson(writer, value_.list)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.name("status")
    intAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}
