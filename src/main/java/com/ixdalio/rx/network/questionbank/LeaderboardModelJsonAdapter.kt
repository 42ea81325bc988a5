/*
 * Converts LeaderboardModel to and from JSON with Moshi, mapping "rankingUserVo" to user. fromJson
 * reads known keys, skips unknown ones, and records which fields it read in a bit mask. When all
 * three were read it calls the primary constructor. Otherwise it calls a cached reflective
 * constructor that applies defaults for the unset bits. toJson writes all three keys.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LeaderboardModelJsonAdapter(moshi: Moshi) : JsonAdapter<LeaderboardModel>() {
  /**
   * Indices 0, 1 and 2 map to bits 1, 2 and 4 of mask0 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("rankingUserVo", "score",
      "ranking")

  private val nullableUserModelAdapter: JsonAdapter<UserModel?> =
      moshi.adapter(UserModel::class.java, emptySet(), "user")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "score")

  @Volatile
  private var constructorRef: Constructor<LeaderboardModel>? = null

  override fun toString(): String = "GeneratedJsonAdapter(LeaderboardModel)"

  override fun fromJson(reader: JsonReader): LeaderboardModel {
    // Starting from all bits set, each field read clears its bit. Any bit still set selects that
    // parameter's default.
    var mask0 = -1
    var user: UserModel? = null
    var score: String? = null
    var ranking: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null is accepted here and stored as null, unlike score and ranking, which throw
          // on null.
          user = nullableUserModelAdapter.fromJson(reader)
          // $mask = $mask and (1.inv())
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          score = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("score", "score",
              reader)
          // $mask = $mask and (2.inv())
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          ranking = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ranking", "ranking",
              reader)
          // $mask = $mask and (4.inv())
          mask0 = mask0 and 4.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 is -1 with bits 0 to 2 cleared. If only "ranking" is missing, for example, the
    // mask is 0xfffffffb, so the reflective path runs and ranking gets its default of "".
    if (mask0 == 0xfffffff8.toInt()) {
      // All fields were present, so the primary constructor can be used directly.
      return LeaderboardModel(
          user = user,
          score = score!!,
          ranking = ranking!!
      )
    }
    // The parameter list mirrors the constructor plus an int mask and a marker. Changing
    // LeaderboardModel's properties requires matching this signature.
    val localConstructor: Constructor<LeaderboardModel> = this.constructorRef ?:
        LeaderboardModel::class.java.getDeclaredConstructor(UserModel::class.java, String::class.java,
        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        .also{ this.constructorRef = it }
    // Fields that were not read are passed as null here, and the set mask bits make the
    // constructor replace them with defaults.
    return localConstructor.newInstance(
        user,
        score,
        ranking,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: LeaderboardModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("rankingUserVo")
    nullableUserModelAdapter.toJson(writer, value_.user)
    writer.name("score")
    stringAdapter.toJson(writer, value_.score)
    writer.name("ranking")
    stringAdapter.toJson(writer, value_.ranking)
    writer.endObject()
  }
}
