/*
 * Reads and writes UserSubjectResp JSON. Only "data" is a constructor parameter, so it is the only
 * key tracked in the mask. "message" and "status" are kept in locals and assigned to the built
 * object afterwards. If "data" is missing, a cached default-argument constructor found by
 * reflection supplies the default model.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserSubjectRespJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UserSubjectResp>() {
  /**
   * Indices 0, 1 and 2 in this list match the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status")

  private val userSubjectModelAdapter: JsonAdapter<UserSubjectModel> =
      moshi.adapter(UserSubjectModel::class.java, emptySet(), "userSubjectModel")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  /**
   * Uses a primitive int adapter, so a JSON null for "status" throws.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "status")

  @Volatile
  private var constructorRef: Constructor<UserSubjectResp>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("UserSubjectResp").append(')') }

  override fun fromJson(reader: JsonReader): UserSubjectResp {
    var userSubjectModel: UserSubjectModel? = null
    var message: String? = null
    var status: Int? = null
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          userSubjectModel = userSubjectModelAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("userSubjectModel", "data", reader)
          mask = mask and 0xfffffffe.toInt()
        }
        // These branches leave the mask unchanged because message and status are not constructor
        // parameters.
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
    // 0xfffffffe means reading "data" cleared bit 1. Any other value means "data" was missing, and
    // the set bit tells the constructor to use its default.
    val result = if (mask == 0xfffffffe.toInt()) {
      UserSubjectResp(
        userSubjectModel = userSubjectModel!!
      )
    } else {
      val localConstructor: Constructor<UserSubjectResp> = this.constructorRef ?:
          UserSubjectResp::class.java.getDeclaredConstructor(UserSubjectModel::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      localConstructor.newInstance(
          userSubjectModel,
          mask,
          null
      )
    }
    // Keys absent from the JSON keep the object's existing message and status values instead of
    // being overwritten with null.
    return result.apply {
      this.message = message ?: this.message
      this.status = status ?: this.status
    }
  }

  override fun toJson(writer: JsonWriter, value: UserSubjectResp?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    userSubjectModelAdapter.toJson(writer, value.userSubjectModel)
    writer.name("message")
    stringAdapter.toJson(writer, value.message)
    writer.name("status")
    intAdapter.toJson(writer, value.status)
    writer.endObject()
  }
}
