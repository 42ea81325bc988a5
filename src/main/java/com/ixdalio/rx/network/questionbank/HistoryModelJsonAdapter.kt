/*
 * Converts HistoryModel to and from a JSON object with Moshi. fromJson walks the object's keys,
 * reads each known one with the matching child adapter, and clears that key's bit in a mask. The
 * mask then picks either the plain constructor or a cached reflective constructor that fills in
 * defaults. toJson writes all seven keys in a fixed order.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HistoryModelJsonAdapter(moshi: Moshi) : JsonAdapter<HistoryModel>() {
  /**
   * Key order here fixes the indexes that selectName returns in fromJson, so 0 is id and 6 is
   * type; reordering it means renumbering the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "examinationId",
      "examinationName", "totalQuestionNumbers", "examBeginTime", "status", "type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "count")

  private val paperStatusAdapter: JsonAdapter<PaperStatus> =
      moshi.adapter(PaperStatus::class.java, emptySet(), "status")

  private val paperTypeAdapter: JsonAdapter<PaperType> =
      moshi.adapter(PaperType::class.java, emptySet(), "type")

  @Volatile
  private var constructorRef: Constructor<HistoryModel>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("HistoryModel").append(')')
  }

  override fun fromJson(reader: JsonReader): HistoryModel {
    var id: String? = null
    var examinationId: String? = null
    var name: String? = null
    // Unlike the others, count starts at 0, so it is non-null even when its key is absent, while
    // its mask bit still marks it as missing.
    var count: Int? = 0
    var time: String? = null
    var status: PaperStatus? = null
    var type: PaperType? = null
    // All bits start set; bits 0 to 6 follow the seven keys in options order and are cleared as
    // each key is read, so a bit still set means that key was absent.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          id = stringAdapter.fromJson(reader)
          // An explicit JSON null throws here instead of leaving the bit set; every key below has
          // the same check.
          if (id == null) {
            throw Util.unexpectedNull("id", "id", reader)
          }
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          examinationId = stringAdapter.fromJson(reader)
          if (examinationId == null) {
            throw Util.unexpectedNull("examinationId", "examinationId", reader)
          }
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          name = stringAdapter.fromJson(reader)
          if (name == null) {
            throw Util.unexpectedNull("name", "examinationName", reader)
          }
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          count = intAdapter.fromJson(reader)
          if (count == null) {
            throw Util.unexpectedNull("count", "totalQuestionNumbers", reader)
          }
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          time = stringAdapter.fromJson(reader)
          if (time == null) {
            throw Util.unexpectedNull("time", "examBeginTime", reader)
          }
          mask0 = mask0 and (1 shl 4).inv()
        }
        5 -> {
          status = paperStatusAdapter.fromJson(reader)
          if (status == null) {
            throw Util.unexpectedNull("status", "status", reader)
          }
          mask0 = mask0 and (1 shl 5).inv()
        }
        6 -> {
          type = paperTypeAdapter.fromJson(reader)
          if (type == null) {
            throw Util.unexpectedNull("type", "type", reader)
          }
          mask0 = mask0 and (1 shl 6).inv()
        }
      }
    }
    reader.endObject()
    // -128 is -1 with exactly bits 0 to 6 cleared, so all seven keys were present. If only type is
    // missing, bit 6 stays set and mask0 is -64, so the reflective path runs.
    if (mask0 == -128) {
      // All parameters with defaults are set, invoke the constructor directly
      return HistoryModel(id!!, examinationId!!, name!!, count!!, time!!, status!!, type!!)
    } else {
      // The synthetic constructor takes the mask plus a marker argument and uses each parameter's
      // default wherever its bit is still set.
      val localConstructor = constructorRef ?:
          HistoryModel::class.java.getDeclaredConstructor(String::class.java, String::class.java,
              String::class.java, Int::class.javaPrimitiveType, String::class.java,
              PaperStatus::class.java, PaperType::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
      return localConstructor.newInstance(id, examinationId, name, count, time, status, type,
          mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value: HistoryModel?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("examinationId")
    stringAdapter.toJson(writer, value.examinationId)
    writer.name("examinationName")
    stringAdapter.toJson(writer, value.name)
    writer.name("totalQuestionNumbers")
    intAdapter.toJson(writer, value.count)
    writer.name("examBeginTime")
    stringAdapter.toJson(writer, value.time)
    writer.name("status")
    paperStatusAdapter.toJson(writer, value.status)
    writer.name("type")
    paperTypeAdapter.toJson(writer, value.type)
    writer.endObject()
  }
}
