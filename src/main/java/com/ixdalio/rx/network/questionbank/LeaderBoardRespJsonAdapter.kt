/*
 * Converts LeaderBoardResp to and from JSON objects with the keys "data", "message" and "status"
 * using Moshi. fromJson reads each known key through its delegate adapter and skips unknown keys.
 * If "data" was present it calls the primary constructor; otherwise it calls a cached reflective
 * constructor that fills in the default. It then assigns "message" and "status" to the built
 * object only when they appeared. toJson always writes all three keys in that fixed order.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LeaderBoardRespJsonAdapter(moshi: Moshi) : JsonAdapter<LeaderBoardResp>() {
  /**
   * The index of each name here is what selectName returns, so the order must match the 0, 1 and 2
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status")

  private val listOfLeaderboardModelAdapter:
      JsonAdapter<List<LeaderboardModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      LeaderboardModel::class.java), emptySet(), "leaderboard")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "status")

  /**
   * The constructor is looked up lazily and cached. If two threads race, each may look it up once,
   * which gives the same result.
   */
  @Volatile
  private var constructorRef: Constructor<LeaderBoardResp>? = null

  override fun toString(): String = "GeneratedJsonAdapter(LeaderBoardResp)"

  override fun fromJson(reader: JsonReader): LeaderBoardResp {
    // A set bit marks a constructor parameter that was not read, so the defaults constructor fills
    // it in. Only bit 0 (leaderboard) is tracked, because message and status are not constructor
    // parameters here.
    var mask0 = -1
    var leaderboard: List<LeaderboardModel>? = null
    var message: String? = null
    var status: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for "data" throws instead of falling back to the default list.
          leaderboard = listOfLeaderboardModelAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("leaderboard", "data", reader)
          // $mask = $mask and (1.inv())
          mask0 = mask0 and 1.inv()
        }
        1 -> message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
            "message", reader)
        2 -> status = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffe is -1 with bit 0 cleared, which means "data" was read and no default is needed.
    val result = if (mask0 == 0xfffffffe.toInt()) {
      LeaderBoardResp(
          leaderboard = leaderboard!!
      )
    } else {
      // The trailing int parameter receives mask0 and the marker parameter receives null.
      val localConstructor: Constructor<LeaderBoardResp> = this.constructorRef ?:
          LeaderBoardResp::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType
          , Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also{ this.constructorRef = it }
      localConstructor.newInstance(
          leaderboard,
          mask0,
          null
      )
    }
    // An absent key leaves the value the constructor produced untouched.
    result.message = message ?: result.message
    result.status = status ?: result.status
    return result
  }

  override fun toJson(writer: JsonWriter, value_: LeaderBoardResp?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    listOfLeaderboardModelAdapter.toJson(writer, value_.leaderboard)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.name("status")
    intAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}
