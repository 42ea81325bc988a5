/*
 * Reads and writes SearchResultResp as a JSON object with the keys "data", "message" and "status".
 * fromJson matches each key by its index in options, reads its value with the matching child
 * adapter, and clears bit 0 of mask0 when "data" is read. If "data" was read, the object is built
 * by the direct constructor. Otherwise a reflectively found defaults constructor applies the
 * empty-list default. In both cases message and status are then assigned onto the new object, and
 * each keeps its own value when its key was missing. toJson writes all three keys in that order
 * and throws on a null value.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SearchResultRespJsonAdapter(moshi: Moshi) : JsonAdapter<SearchResultResp>() {
  /**
   * The order of keys here fixes the indices 0, 1 and 2 that selectName returns in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status")

  private val listOfSearchResultModelAdapter: JsonAdapter<List<SearchResultModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SearchResultModel::class.java),
      emptySet(), "resultList")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "status")

  @Volatile
  private var constructorRef: Constructor<SearchResultResp>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("SearchResultResp").append(')')
  }

  override fun fromJson(reader: JsonReader): SearchResultResp {
    var resultList: List<SearchResultModel>? = null
    var message: String? = null
    var status: Int? = null
    // All bits start set, and a cleared bit 0 means "data" was read; for example, -1 and 1.inv()
    // gives 0xfffffffe, which selects the direct constructor.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          resultList = listOfSearchResultModelAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("resultList", "data", reader)
          mask0 = mask0 and 1.inv()
        }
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
    val localResultList = resultList
    return if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      SearchResultResp(
          localResultList as List<SearchResultModel>
      ).also {
        // A null local means the key was absent, so the value the object already holds is kept.
        it.message = message ?: it.message
        it.status = status ?: it.status
      }
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("DEPRECATION")
      val localConstructor = this.constructorRef ?:
          SearchResultResp::class.java.getDeclaredConstructor(List::class.java, Int::class.java,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // With bit 0 of mask0 still set, the constructor replaces the null resultList with the
      // empty-list default.
      localConstructor.newInstance(
          localResultList,
          mask0,
          null
      ).also {
        it.message = message ?: it.message
        it.status = status ?: it.status
      }
    }
  }

  override fun toJson(writer: JsonWriter, value_: SearchResultResp?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    listOfSearchResultModelAdapter.toJson(writer, value_.resultList)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.name("status")
    intAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}
