/*
 * Converts PaperListModel to and from JSON with Moshi, mapping keys such as examId,
 * totalQuestionNumbers and userExamStatus onto differently named properties. fromJson accepts keys
 * in any order, matches them against one Options table, and decodes eight strings with a shared
 * String adapter and the status with a PaperStatus adapter. It clears one bit of a mask per key
 * seen. When all nine keys were seen it calls the primary constructor; otherwise it hands the mask
 * to Kotlin's defaults constructor, which it finds by reflection once and caches. toJson writes
 * all nine keys back in a fixed order.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PaperListModelJsonAdapter(moshi: Moshi) : JsonAdapter<PaperListModel>() {
  /**
   * The position of each key here is the number selectName returns below, so adding or reordering
   * a key means changing the matching case and the bit that case clears.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("courseId", "courseLogoUrl",
      "courseName", "examId", "examName", "lastExamRecordId", "totalQuestionNumbers", "examDuration",
      "userExamStatus")

  /**
   * This one String adapter is reused for all eight string properties, not only courseId.
   */
  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter<String>(String::class.java, emptySet(), "courseId")

  private val paperStatusAdapter: JsonAdapter<PaperStatus> =
      moshi.adapter<PaperStatus>(PaperStatus::class.java, emptySet(), "status")

  /**
   * Filled on the first fromJson call that needs the defaults constructor and reused after that;
   * volatile so that a value stored by one thread is seen by the others.
   */
  @Volatile
  private var constructorRef: Constructor<PaperListModel>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("PaperListModel").append(')')
  }

  override fun fromJson(reader: JsonReader): PaperListModel {
    var courseId: String? = null
    var courseLogoUrl: String? = null
    var courseName: String? = null
    var id: String? = null
    var name: String? = null
    var lastExamRecordId: String? = null
    var count: String? = null
    var duration: String? = null
    var status: PaperStatus? = null
    // Starts with every bit set; case n clears bit n, so once all nine keys have been read the
    // mask is 0xFFFFFE00.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // Gives the key's index in options, or -1 for an unlisted key, whose name and value are both
      // skipped.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }

        0 -> {
          // A key that is present with a JSON null throws a JsonDataException that names both the
          // property and its JSON key; it does not fall back to a default.
          courseId = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("courseId", "courseId", reader)
          mask = mask and 0xFFFFFFFE.toInt()
        }

        1 -> {
          courseLogoUrl = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("courseLogoUrl", "courseLogoUrl", reader)
          mask = mask and 0xFFFFFFFD.toInt()
        }

        2 -> {
          courseName = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("courseName", "courseName", reader)
          mask = mask and 0xFFFFFFFB.toInt()
        }

        3 -> {
          id = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("id", "examId", reader)
          mask = mask and 0xFFFFFFF7.toInt()
        }

        4 -> {
          name = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("name", "examName", reader)
          mask = mask and 0xFFFFFFEF.toInt()
        }

        5 -> {
          lastExamRecordId = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("lastExamRecordId", "lastExamRecordId", reader)
          mask = mask and 0xFFFFFFDF.toInt()
        }

        6 -> {
          count = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("count", "totalQuestionNumbers", reader)
          mask = mask and 0xFFFFFFBF.toInt()
        }

        7 -> {
          duration = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("duration", "examDuration", reader)
          mask = mask and 0xFFFFFF7F.toInt()
        }

        8 -> {
          status = paperStatusAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("status", "userExamStatus", reader)
          mask = mask and 0xFFFFFEFF.toInt()
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // Example: if examDuration is absent, bit 7 stays set and the mask ends as 0xFFFFFE80, so this
    // test fails and the reflective path runs. A key that repeats is decoded again and the last
    // value wins; the mask does not change.
    if (mask == 0xFFFFFE00.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return PaperListModel(
          courseId!!,
          courseLogoUrl!!,
          courseName!!,
          id!!,
          name!!,
          lastExamRecordId!!,
          count!!,
          duration!!,
          status!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<PaperListModel> =
        this.constructorRef ?: PaperListModel::class.java.getDeclaredConstructor(
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            PaperStatus::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also {
          this.constructorRef = it
        }
      // The trailing null fills the DefaultConstructorMarker slot; the arguments still null here
      // are exactly those whose bits remain set in mask.
      return localConstructor.newInstance(
          courseId,
          courseLogoUrl,
          courseName,
          id,
          name,
          lastExamRecordId,
          count,
          duration,
          status,
          mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: PaperListModel?) {
    // A null value throws IllegalArgumentException rather than writing JSON null.
    requireNotNull(value_) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
    writer.beginObject()
    writer.name("courseId")
    stringAdapter.toJson(writer, value_.courseId)
    writer.name("courseLogoUrl")
    stringAdapter.toJson(writer, value_.courseLogoUrl)
    writer.name("courseName")
    stringAdapter.toJson(writer, value_.courseName)
    writer.name("examId")
    stringAdapter.toJson(writer, value_.id)
    writer.name("examName")
    stringAdapter.toJson(writer, value_.name)
    writer.name("lastExamRecordId")
    stringAdapter.toJson(writer, value_.lastExamRecordId)
    writer.name("totalQuestionNumbers")
    stringAdapter.toJson(writer, value_.count)
    writer.name("examDuration")
    stringAdapter.toJson(writer, value_.duration)
    writer.name("userExamStatus")
    paperStatusAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}
