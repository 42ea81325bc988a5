/*
 * Converts SearchListModel to and from a JSON object with the keys historyList and hotList, using
 * one List<String> adapter for both. fromJson walks the object's keys, reads each known one and
 * clears its bit in a mask that starts at -1 (all bits set); unknown keys are skipped. If both
 * keys were seen it calls the primary constructor, otherwise it calls the Kotlin defaults
 * constructor reflectively so unset fields take their defaults. toJson writes both keys.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SearchListModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SearchListModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("historyList",
      "hotList")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
      emptySet(), "historyList")

  @Volatile
  private var constructorRef: Constructor<SearchListModel>? = null

  /**
   * Capacity 37 is the exact length of the result: 21 for the prefix, 15 for the class name and 1
   * for the closing parenthesis.
   */
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("SearchListModel").append(')') }

  override fun fromJson(reader: JsonReader): SearchListModel {
    var mask0 = -1
    var historyList: List<String>? = null
    var hotList: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null here throws instead of falling back to the empty-list default.
          historyList = listOfStringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("historyList", "historyList", reader)
          // $mask = $mask and (1 shl 0).inv()
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          hotList = listOfStringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("hotList", "hotList", reader)
          // $mask = $mask and (1 shl 1).inv()
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With bits 0 and 1 both cleared the mask is 0xfffffffc; if only hotList arrived, bit 0 stays
    // set, the mask is 0xfffffffe and the else branch runs.
    return if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      SearchListModel(
        historyList as List<String>,
        hotList as List<String>
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("DEPRECATION")
      val localConstructor = constructorRef ?:
          SearchListModel::class.java.getDeclaredConstructor(List::class.java, List::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              constructorRef = it }
      // The Int argument is the mask, whose set bits tell the defaults constructor which
      // parameters get their default values; the trailing null fills the marker slot.
      localConstructor.newInstance(
          historyList,
          hotList,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: SearchListModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("historyList")
    listOfStringAdapter.toJson(writer, value_.historyList)
    writer.name("hotList")
    listOfStringAdapter.toJson(writer, value_.hotList)
    writer.endObject()
  }
}
