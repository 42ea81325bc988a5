/*
 * Converts UserModel to and from JSON with the same mask scheme as the other generated adapter:
 * each key read clears a bit, a full set of keys uses the plain constructor, and a partial set
 * uses the defaults constructor found by reflection and cached in constructorRef.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * GeneratedJsonAdapter for [UserModel].
 */
public class UserModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UserModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("avatarUrl", "nickName")

  /**
   * A separate nullable adapter because avatarUrl is a nullable property; it lets a JSON null
   * through, whereas the nickName branch rejects one.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "avatarUrl")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "nickName")

  @Volatile
  private var constructorRef: Constructor<UserModel>? = null

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("UserModel").append(')')
    }

  override fun fromJson(reader: JsonReader): UserModel {
    var avatarUrl: String? = null
    var nickName: String? = null
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit null still clears bit 0, so it is kept rather than replaced by the
          // default. Example: {"avatarUrl": null} gives mask 0xfffffffe, taking the reflective
          // path with avatarUrl null and nickName defaulting to an empty string.
          avatarUrl = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x1.inv()
        }
        1 -> {
          nickName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nickName",
              "nickName", reader)
          mask = mask and 0x2.inv()
        }
        else -> {
          // Unknown name, skip it.
        }
      }
    }
    reader.endObject()
    // 0xfffffffc means bits 0 and 1 were both cleared, so both keys were present.
    if (mask == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return UserModel(
          avatarUrl = avatarUrl,
          nickName = nickName!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<UserModel> = this.constructorRef ?:
          UserModel::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      return localConstructor.newInstance(
          avatarUrl,
          nickName,
          mask,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * avatarUrl goes through the nullable adapter so a null value does not fail here; nickName is
   * always written.
   */
  override fun toJson(writer: JsonWriter, value_: UserModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("avatarUrl")
    nullableStringAdapter.toJson(writer, value_.avatarUrl)
    writer.name("nickName")
    stringAdapter.toJson(writer, value_.nickName)
    writer.endObject()
  }
}
