/*
 * Converts PaperListResp to and from a JSON object with the keys "data", "message" and "status",
 * handing each value to an adapter obtained from Moshi. fromJson gathers the values into locals.
 * It then builds the result through the primary constructor when "data" was read, or otherwise
 * through a default-argument constructor found by reflection. message and status are assigned
 * after construction. The reflected constructor is cached in a field shared by all calls.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PaperListRespJsonAdapter(moshi: Moshi) : JsonAdapter<PaperListResp>() {
  /**
   * selectName returns the position of the name in this list, so this order fixes the 0, 1 and 2
   * branches below; -1 means an unknown name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status")

  private val paperListModelWrapperAdapter:
      JsonAdapter<PaperListModelWrapper> =
      moshi.adapter(PaperListModelWrapper::class.java, emptySet(), "paperList")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "status")

  /**
   * Volatile so that a constructor looked up on one thread is seen by others; a race only repeats
   * the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<PaperListResp>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("PaperListResp").append(')')
  }

  override fun fromJson(reader: JsonReader): PaperListResp {
    reader.beginObject()
    var paperList: PaperListModelWrapper? = null
    var message: String? = null
    var status: Int? = null
    // Bit 0 stays set while "data" is missing; the default-argument constructor reads a set bit as
    // "use the default".
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          paperList = paperListModelWrapperAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("paperList", "data", reader)
          // Example: -1 and 0xfffffffe leaves 0xfffffffe, which the check after the loop treats as
          // "data present".
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> message = stringAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("message", "message", reader)
        2 -> status = intAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("status", "status", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = if (mask0 == 0xfffffffe.toInt()) {
      PaperListResp(
        paperList = paperList as PaperListModelWrapper
      )
    } else {
      // Reached only when "data" was absent; null is passed for paperList, and mask -1 makes the
      // constructor use its default.
      val localConstructor = this.constructorRef ?:
          PaperListResp::class.java.getDeclaredConstructor(PaperListModelWrapper::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it
          }
      localConstructor.newInstance(
          paperList,
          mask0,
          null
      )
    }
    // A JSON null throws above, so null here means the key was absent and the constructed value is
    // kept.
    result.message = message ?: result.message
    result.status = status ?: result.status
    return result
  }

  override fun toJson(writer: JsonWriter, value: PaperListResp?) {
    // Nullable values need this adapter wrapped with nullSafe().
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    paperListModelWrapperAdapter.toJson(writer, value.paperList)
    writer.name("message")
    stringAdapter.toJson(writer, value.message)
    writer.name("status")
    intAdapter.toJson(writer, value.status)
    writer.endObject()
  }
}
