/*
 * Maps AdResp to and from a JSON object with Moshi, sending the "list", "message" and "status"
 * values through per-type adapters taken from the given Moshi instance. fromJson records in a
 * bitmask whether "list" was read. If it was, the plain constructor is called. If not, a reflected
 * defaults constructor is looked up once, cached in a volatile field and reused. message and
 * status are set after construction, and toJson always writes all three keys in the same order.
 */
package com.ixdalio.rx.network.ad

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class AdRespJsonAdapter(moshi: Moshi) : JsonAdapter<AdResp>() {
  /**
   * selectName returns indexes 0, 1 and 2 in this order, and the when branches in fromJson depend
   * on them.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("list", "message", "status")

  private val listOfAdModelAdapter: JsonAdapter<List<AdModel>> = moshi.adapter(Types.newParameterizedType(List::class.java, AdModel::class.java),
      emptySet(), "adList")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "status")

  @Volatile
  private var constructorRef: Constructor<AdResp>? = null

  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("AdResp").append(')')
    }

  override fun fromJson(reader: JsonReader): AdResp {
    var adList0: List<AdModel>? = null
    var message0: String? = null
    var status0: Int? = null
    // All bits start set. Reading "list" clears bit 0, so a still-set bit 0 marks adList as
    // absent.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          adList0 = listOfAdModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adList",
              "list", reader)
          // $mask = $mask and (1 shl 0).inv()
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        // A JSON null for any known key throws instead of falling back to a default.
        1 -> message0 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
            "message", reader)
        2 -> status0 = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: a present "list" turns -1 into -2, which equals 0xfffffffe.toInt(), so every
    // defaultable argument was supplied.
    val result = if (mask0 == 0xfffffffe.toInt()) {
      AdResp(
      	  adList = adList0!!
      )
    } else {
      val localConstructor = constructorRef
      // Two threads may both reflect the constructor at the same time. Either result works, and
      // volatile publishes the stored one.
      val localConstructorOrDefaultMask = if (localConstructor == null) {
        @Suppress("UNCHECKED_CAST")
        val newConstructor = AdResp::class.java.getDeclaredConstructor(List::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        constructorRef = newConstructor
        newConstructor
      } else {
        localConstructor
      }
      // With the mask at -1, adList0 is null and the set bit makes the constructor supply adList's
      // default instead.
      localConstructorOrDefaultMask.newInstance(
          adList0,
          mask0,
          null
      )
    }
    result.apply {
      // When the key was absent, the value from construction is kept.
      this.message = message0 ?: this.message
      this.status = status0 ?: this.status
    }
    return result
  }

  override fun toJson(writer: JsonWriter, value_: AdResp?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("list")
    listOfAdModelAdapter.toJson(writer, value_.adList)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.name("status")
    intAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}
