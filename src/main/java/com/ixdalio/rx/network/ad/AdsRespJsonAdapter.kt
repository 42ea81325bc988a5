package com.ixdalio.rx.network.ad

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class AdsRespJsonAdapter(moshi: Moshi) : JsonAdapter<AdsResp>() {
  /**
   * Indexes 0, 1 and 2 returned by selectName follow this order, which is what the branches in
   * fromJson expect.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status")

  private val listOfAdModelAdapter: JsonAdapter<List<AdModel>> = moshi.adapter(Types.newParameterizedType(List::class.java, AdModel::class.java),
      emptySet(), "ads")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "status")

  @Volatile
  private var constructorRef: Constructor<AdsResp>? = null

  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("AdsResp").append(')')
    }

  override fun fromJson(reader: JsonReader): AdsResp {
    var ads0: List<AdModel>? = null
    var message0: String? = null
    var status0: Int? = null
    // Starts at -1 with all bits set. Only a read "data" value clears bit 0.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          ads0 = listOfAdModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ads", "data",
              reader)
          // $mask = $mask and (1 shl 0).inv()
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        // A null "message" or "status" raises an error naming both the property and the JSON key.
        1 -> message0 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
            "message", reader)
        2 -> status0 = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value is skipped too, so the reader stays positioned at the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: when "data" was read, mask0 is -2, which matches, and the direct constructor is
    // used. When it is missing, mask0 stays -1 and the defaults path runs.
    val result = if (mask0 == 0xfffffffe.toInt()) {
      AdsResp(
      	  ads = ads0!!
      )
    } else {
      val localConstructor = constructorRef
      // Reflection happens only on the first object without "data". Later calls reuse the cached
      // constructor.
      val localConstructorOrDefaultMask = if (localConstructor == null) {
        @Suppress("UNCHECKED_CAST")
        val newConstructor = AdsResp::class.java.getDeclaredConstructor(List::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        constructorRef = newConstructor
        newConstructor
      } else {
        localConstructor
      }
      // The trailing null fills the marker parameter, and mask0 tells the constructor to default
      // ads when bit 0 is set.
      localConstructorOrDefaultMask.newInstance(
          ads0,
          mask0,
          null
      )
    }
    result.apply {
      // If the keys were missing, the elvis operators keep whatever message and status the
      // constructed object already holds.
      this.message = message0 ?: this.message
      this.status = status0 ?: this.status
    }
    return result
  }

  override fun toJson(writer: JsonWriter, value_: AdsResp?) {
    if (value_ == null) {
      // Null objects are rejected here. Wrapping with nullSafe() writes JSON null instead.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    listOfAdModelAdapter.toJson(writer, value_.ads)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.name("status")
    intAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}
