/*
 * Converts ReportResp to and from JSON with Moshi, handing the "data" object to the ReportModel
 * adapter. Only "data" is a constructor parameter. "message" and "status" are assigned after
 * construction onto BaseResp properties, and each keeps its existing value when its key is absent.
 * A one-bit mask chooses between the plain constructor and a cached default-argument constructor
 * that substitutes ReportModel().
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ReportRespJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ReportResp>() {

    private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status")

    private val reportModelAdapter: JsonAdapter<ReportModel> = moshi.adapter(ReportModel::class.java,
            emptySet(), "report")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "message")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!,
            emptySet(), "status")

    @Volatile
    private var constructorRef: Constructor<ReportResp>? = null

    override fun toString(): String = buildString {
        append("GeneratedJsonAdapter(").append("ReportResp").append(')')
    }

    override fun fromJson(reader: JsonReader): ReportResp {
        var report: ReportModel? = null
        var message: String? = null
        var status: Int? = null
        // Bit cleared when the constructor parameter "data" was present in the JSON
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    report = reportModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("report",
                            "data", reader)
                    mask = mask and 0x00000001.inv()
                }
                // These two keys clear no mask bit because they are not constructor parameters.
                1 -> message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
                        "message", reader)
                2 -> status = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
                        "status", reader)
            }
        }
        reader.endObject()
        // 0xfffffffe means only bit 0 was cleared, so "data" appeared and report is non-null;
        // otherwise report is still null and the set bit makes the default-argument constructor
        // use ReportModel() instead.
        if (mask == 0xfffffffe.toInt()) {
            return ReportResp(report!!).also {
                it.message = message ?: it.message
                it.status = status ?: it.status
            }
        } else {
            // The lookup is cached in the volatile field as in the ReportModel adapter, and the
            // null last argument fills the marker parameter.
            val localConstructor: Constructor<ReportResp> = this.constructorRef ?: ReportResp::class.java.getDeclaredConstructor(ReportModel::class.java,
                    Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            val baseInstance = localConstructor.newInstance(report, mask, null)
            baseInstance.message = message ?: baseInstance.message
            baseInstance.status = status ?: baseInstance.status
            return baseInstance
        }
    }

    override fun toJson(writer: JsonWriter, value_: ReportResp?) {
        // All three keys are always written; a null value_ throws IllegalArgumentException.
        requireNotNull(value_) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
        writer.beginObject()
        writer.name("data")
        reportModelAdapter.toJson(writer, value_.report)
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.name("status")
        intAdapter.toJson(writer, value_.status)
        writer.endObject()
    }
}
