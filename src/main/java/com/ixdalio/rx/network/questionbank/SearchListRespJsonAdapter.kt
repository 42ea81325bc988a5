/*
 * Converts SearchListResp to and from JSON with the keys data, message and status. Only data is a
 * constructor parameter, so fromJson tracks it in a one-bit mask and builds the object either
 * directly or through the reflective defaults constructor. message and status are held in locals
 * and assigned onto the built object afterward. Unknown keys are skipped, and an explicit JSON
 * null for any known key throws. toJson writes all three keys in a fixed order.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SearchListRespJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SearchListResp>() {
  private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status")

  private val searchListModelAdapter: JsonAdapter<SearchListModel> =
      moshi.adapter(SearchListModel::class.java, emptySet(), "searchData")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "status")

  @Volatile
  private var constructorRef: Constructor<SearchListResp>? = null

  /**
   * 36 is the exact length: the 21-character prefix, the 14-character class name and the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("SearchListResp").append(')') }

  override fun fromJson(reader: JsonReader): SearchListResp {
    var mask0 = -1
    var searchData: SearchListModel? = null
    var message: String? = null
    var status: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          searchData = searchListModelAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("searchData", "data", reader)
          // $mask = $mask and (1 shl 0).inv()
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        // message and status take no mask bit because they are assigned after construction rather
        // than passed to the constructor.
        1 -> message = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("message", "message", reader)
        2 -> status = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("status", "status", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only bit 0 belongs to a parameter, so 0xfffffffe means data was read; a mask still at -1
    // means data was absent and the empty default model is used.
    val result = if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      SearchListResp(
        searchData as SearchListModel
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("DEPRECATION")
      val localConstructor = constructorRef ?:
          SearchListResp::class.java.getDeclaredConstructor(SearchListModel::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              constructorRef = it }
      localConstructor.newInstance(
          searchData,
          mask0,
          null
      )
    }.apply {
      // A key missing from the JSON leaves the value the object already holds after construction,
      // rather than overwriting it with null.
      this.message = message ?: this.message
      this.status = status ?: this.status
    }
    return result
  }

  override fun toJson(writer: JsonWriter, value_: SearchListResp?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    searchListModelAdapter.toJson(writer, value_.searchData)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.name("status")
    intAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}
