/*
 * Converts HistoryResp to and from JSON with Moshi. Only the "data" key maps to a constructor
 * parameter and is tracked in mask0. "message" and "status" are properties inherited from BaseResp
 * and are assigned after the object is built. fromJson calls the constructor directly when "data"
 * was read, or otherwise a cached reflective constructor that applies the default list.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HistoryRespJsonAdapter(moshi: Moshi) : JsonAdapter<HistoryResp>() {
  /**
   * Index order matches the when branches in fromJson: 0 data, 1 message, 2 status.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status")

  /**
   * The parameterized List<HistoryModel> type lets Moshi supply a list adapter that reads each
   * element with whatever adapter it has for HistoryModel.
   */
  private val listOfHistoryModelAdapter: JsonAdapter<List<HistoryModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, HistoryModel::class.java),
      emptySet(), "historyList")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "status")

  @Volatile
  private var constructorRef: Constructor<HistoryResp>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("HistoryResp").append(')')
  }

  override fun fromJson(reader: JsonReader): HistoryResp {
    var historyList: List<HistoryModel>? = null
    var message: String? = null
    var status: Int? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          historyList = listOfHistoryModelAdapter.fromJson(reader)
          if (historyList == null) {
            throw Util.unexpectedNull("historyList", "data", reader)
          }
          mask0 = mask0 and (1 shl 0).inv()
        }
        // message and status clear no mask bit because they are not constructor parameters; an
        // explicit null still throws.
        1 -> {
          message = stringAdapter.fromJson(reader)
          if (message == null) {
            throw Util.unexpectedNull("message", "message", reader)
          }
        }
        2 -> {
          status = intAdapter.fromJson(reader)
          if (status == null) {
            throw Util.unexpectedNull("status", "status", reader)
          }
        }
      }
    }
    reader.endObject()
    // -2 is -1 with only bit 0 cleared, meaning "data" was read.
    if (mask0 == -2) {
      // All parameters with defaults are set, invoke the constructor directly
      val result = HistoryResp(historyList!!)
      // An absent key leaves the value the object already holds instead of overwriting it with
      // null.
      result.message = message ?: result.message
      result.status = status ?: result.status
      return result
    } else {
      val localConstructor = constructorRef ?:
          HistoryResp::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
      // With mask0 still -1, bit 0 tells the synthetic constructor to use the default empty
      // ArrayList for historyList, which is passed here as null.
      val result = localConstructor.newInstance(historyList, mask0, null)
      result.message = message ?: result.message
      result.status = status ?: result.status
      return result
    }
  }

  override fun toJson(writer: JsonWriter, value: HistoryResp?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    listOfHistoryModelAdapter.toJson(writer, value.historyList)
    writer.name("message")
    stringAdapter.toJson(writer, value.message)
    writer.name("status")
    intAdapter.toJson(writer, value.status)
    writer.endObject()
  }
}
