/*
 * Converts MessageCategoryModel to and from JSON with Moshi, mapping keys such as "image_url" and
 * "name" onto differently named properties. fromJson walks one object, sends each recognised key
 * by its index in options to the shared String or Int adapter, and records in a bitmask which of
 * the six properties it saw. If all six appeared it calls the primary constructor directly;
 * otherwise it calls, through reflection, a constructor that fills in defaults, cached in
 * constructorRef. toJson writes all six keys in a fixed order.
 */
package com.ixdalio.rx.network.message

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused", "RedundantVisibilityModifier", "DEPRECATION", "RedundantExplicitType", "NOTHING_TO_INLINE", "LocalVariableName")
class MessageCategoryModelJsonAdapter(moshi: Moshi) : JsonAdapter<MessageCategoryModel>() {
  /**
   * The index of each name here is the branch number in fromJson's when, so reordering names must
   * be mirrored there.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("title", "image_url", "content",
      "create_time", "new_count", "name")

  /**
   * One String adapter serves all five string properties.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "showTitle")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "newCount")

  /**
   * Volatile so a constructor found on one thread is visible to others; a race only repeats the
   * lookup.
   */
  @Volatile
  private var constructorRef: Constructor<MessageCategoryModel>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("MessageCategoryModel").append(')')
  }

  override fun fromJson(reader: JsonReader): MessageCategoryModel {
    var showTitle: String? = null
    var iconResId: String? = null
    var content: String? = null
    var createTime: String? = null
    // Starts at 0 rather than null because the reflective call below passes it to a primitive int
    // parameter, and a null could not be unboxed there; when new_count is absent its mask bit
    // stays set and the default is used instead.
    var newCount: Int? = 0
    var type: String? = null
    // A cleared bit marks a property read from the JSON; set bits fall back to defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are skipped, name then value, so extra fields in the response do not fail
          // parsing.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null throws here rather than falling back to a default; only an absent key gets
          // the default.
          showTitle = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("showTitle",
              "title", reader)
          // Example: if only title and content arrive, mask0 ends as -1 with bits 1 and 4 cleared,
          // which is -6.
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          iconResId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("iconResId",
              "image_url", reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          content = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content",
              "content", reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          createTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createTime",
              "create_time", reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          newCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("newCount",
              "new_count", reader)
          mask0 = mask0 and 16.inv()
        }
        5 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "name", reader)
          mask0 = mask0 and 32.inv()
        }
      }
    }
    reader.endObject()
    // 63.inv() has exactly the low six bits clear, so all six keys were read; a repeated key just
    // overwrites the value and clears the same bit again.
    if (mask0 == 63.inv()) {
      return MessageCategoryModel(
        showTitle = showTitle as String,
        iconResId = iconResId as String,
        content = content as String,
        createTime = createTime as String,
        newCount = newCount as Int,
        type = type as String
      )
    } else {
      // Finds the constructor taking the six values, an Int mask and a marker, which applies
      // defaults for every set bit; the lookup runs once and is then reused.
      val localConstructorRef = this.constructorRef
          ?: (MessageCategoryModel::class.java.getDeclaredConstructor((String::class.java),
          (String::class.java), (String::class.java), (String::class.java), (Int::class.java),
          (String::class.java), (Int::class.java), Util.DEFAULT_CONSTRUCTOR_MARKER)).also {
        this.constructorRef = it
      }
      // The trailing null fills the marker slot; a mask0 of -6 defaults image_url, create_time,
      // new_count and name.
      return localConstructorRef.newInstance(showTitle, iconResId, content, createTime, newCount,
          type, mask0, null)
    }
  }

  /**
   * Writes every property, even ones equal to their defaults, so output read back by fromJson
   * takes the all-present path.
   */
  override fun toJson(writer: JsonWriter, value_: MessageCategoryModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    stringAdapter.toJson(writer, value_.showTitle)
    writer.name("image_url")
    stringAdapter.toJson(writer, value_.iconResId)
    writer.name("content")
    stringAdapter.toJson(writer, value_.content)
    writer.name("create_time")
    stringAdapter.toJson(writer, value_.createTime)
    writer.name("new_count")
    intAdapter.toJson(writer, value_.newCount)
    writer.name("name")
    stringAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
