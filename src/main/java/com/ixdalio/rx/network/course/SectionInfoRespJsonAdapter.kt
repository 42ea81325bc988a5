/*
 * Reads and writes SectionInfoResp as a JSON object with the keys "data", "message" and "status",
 * using one Moshi adapter per field type. fromJson collects the three values and throws on any key
 * whose value is JSON null. It then builds the object through the plain constructor when "data"
 * was read, or through the reflective default-argument constructor when it was not; that
 * constructor is looked up once and kept in constructorRef. message and status are assigned after
 * construction, so a missing key leaves the object's own value in place.
 */
package com.ixdalio.rx.network.course

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SectionInfoRespJsonAdapter(moshi: Moshi) : JsonAdapter<SectionInfoResp>() {
    /**
     * The index of each name here (0 data, 1 message, 2 status) must match the branches that
     * handle selectName in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status")
    private val sectionInfoModelAdapter: JsonAdapter<SectionInfoModel> =
        moshi.adapter<SectionInfoModel>(SectionInfoModel::class.java, emptySet(), "sectionInfo")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "message")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType, emptySet(), "status")

    @Volatile
    private var constructorRef: Constructor<SectionInfoResp>? = null

    override fun fromJson(reader: JsonReader): SectionInfoResp {
        var sectionInfo: SectionInfoModel? = null
        var message: String? = null
        var status: Int? = null

        // Bit 0 tracks sectionInfo. All bits start set, and reading "data" clears bit 0, turning
        // -1 (0xFFFFFFFF) into -2 (0xFFFFFFFE).
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    sectionInfo = this.sectionInfoModelAdapter.fromJson(reader)
                    // A present key holding null throws instead of falling back to a default;
                    // message and status follow the same rule.
                    if (sectionInfo == null) {
                        throw Util.unexpectedNull("sectionInfo", "data", reader)
                    }

                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    message = this.stringAdapter.fromJson(reader)
                    if (message == null) {
                        throw Util.unexpectedNull("message", "message", reader)
                    }
                }
                2 -> {
                    status = this.intAdapter.fromJson(reader)
                    if (status == null) {
                        throw Util.unexpectedNull("status", "status", reader)
                    }
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Only bit 0 cleared means data was read, so the ordinary constructor can take it. A mask
        // still at -1 sends the missing sectionInfo down the default path.
        return if (mask0 == 0xfffffffe.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            SectionInfoResp(
                sectionInfo = (sectionInfo) as SectionInfoModel
            ).apply {
                this.message = message ?: this.message
                this.status = status ?: this.status
            }
        } else {
            // In the Kotlin default-argument constructor a set mask bit means "use the default",
            // so the null sectionInfo passed below is replaced by the class's default value.
            val localConstructor: Constructor<SectionInfoResp> = this.constructorRef ?: SectionInfoResp::class.java.getDeclaredConstructor(
                SectionInfoModel::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // Call the synthetic constructor with default arguments
            localConstructor.newInstance(
                sectionInfo,
                mask0,
                null
            ).also {
                it.message = message ?: it.message
                it.status = status ?: it.status
            }
        }
    }

    override fun toJson(writer: JsonWriter, value: SectionInfoResp?) {
        // Every key is written on each call, so a round trip always emits data, message and
        // status.
        requireNotNull(value) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
        writer.beginObject()
        writer.name("data")
        this.sectionInfoModelAdapter.toJson(writer, value.sectionInfo)
        writer.name("message")
        this.stringAdapter.toJson(writer, value.message)
        writer.name("status")
        this.intAdapter.toJson(writer, value.status)
        writer.endObject()
    }

    override fun toString(): String {
        return StringBuilder(37)
            .append("GeneratedJsonAdapter(")
            .append("SectionInfoResp")
            .append(')')
            .toString()
    }
}
