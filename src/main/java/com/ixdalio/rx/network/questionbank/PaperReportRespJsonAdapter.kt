/*
 * Reads and writes PaperReportResp with Moshi, mapping JSON data to paperReport. message and
 * status are not passed to the constructor; they are set as properties after construction. Only
 * data is tracked in the bit mask, since it is the one constructor parameter. When data is
 * missing, a constructor found by reflection supplies the default PaperReportModel().
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * ```
 * GeneratedJsonAdapter(PaperReportResp)
 * ```
 */
public class PaperReportRespJsonAdapter(moshi: Moshi) : JsonAdapter<PaperReportResp>() {
  private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status")

  private val paperReportModelAdapter: JsonAdapter<PaperReportModel> =
      moshi.adapter(PaperReportModel::class.java, emptySet(), "paperReport")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "status")

  @Volatile
  private var constructorRef: Constructor<PaperReportResp>? = null

  override fun fromJson(reader: JsonReader): PaperReportResp {
    var paperReport: PaperReportModel? = null
    // Null here means the name never appeared; a JSON null for a present name throws instead.
    var message: String? = null
    var status: Int? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          paperReport = paperReportModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("paperReport", "data", reader)
          mask0 = mask0 and 0x1.inv()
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
    // 1.inv() is -2, which has only bit 0 cleared: data was read, so the plain constructor can be
    // used.
    if (mask0 == 1.inv()) {
      return PaperReportResp(
          paperReport = paperReport as PaperReportModel
      ).apply {
        // Absent fields keep whatever value the object already holds after construction instead of
        // being overwritten with null.
        this.message = message ?: this.message
        this.status = status ?: this.status
      }
    } else {
      // Synthetic constructor taking paperReport, the mask and a marker; with bit 0 set it
      // substitutes the default PaperReportModel(). Example: {"status":0} leaves mask0 at -1, so
      // this path runs and status becomes 0.
      val localConstructor: Constructor<PaperReportResp> = this.constructorRef ?:
          PaperReportResp::class.java.getDeclaredConstructor(PaperReportModel::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      return localConstructor.newInstance(
          paperReport,
          mask0,
          null
      ).apply {
        this.message = message ?: this.message
        this.status = status ?: this.status
      }
    }
  }

  override fun toJson(writer: JsonWriter, value_: PaperReportResp?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Always writes all three names, data first.
    writer.beginObject()
    writer.name("data")
    paperReportModelAdapter.toJson(writer, value_.paperReport)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.name("status")
    intAdapter.toJson(writer, value_.status)
    writer.endObject()
  }

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("PaperReportResp").append(')') }
}
