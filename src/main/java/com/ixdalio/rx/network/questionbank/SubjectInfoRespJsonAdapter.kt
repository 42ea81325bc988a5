/*
 * Reads and writes SubjectInfoResp as a JSON object with "data", "message" and "status", passing
 * each value to its own Moshi adapter. Only "data" is a constructor parameter. fromJson therefore
 * builds the object first and then assigns message and status to the inherited properties when
 * they were present. A bit mask and a cached reflective constructor decide how to build the object
 * when "data" is absent.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

class SubjectInfoRespJsonAdapter(moshi: Moshi) : JsonAdapter<SubjectInfoResp>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status")

    private val subjectInfoModelAdapter: JsonAdapter<SubjectInfoModel> =
            moshi.adapter(SubjectInfoModel::class.java, emptySet(), "subjectInfo")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "message")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "status")

    @Volatile
    private var constructorRef: Constructor<SubjectInfoResp>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"SubjectInfoResp"})"

    override fun fromJson(reader: JsonReader): SubjectInfoResp {
        var subjectInfo: SubjectInfoModel? = null
        var message: String? = null
        // This is boxed so that a missing "status" can be told apart from any parsed value,
        // including 0.
        var status: Int? = null
        // Only bit 0 is used, and it is cleared when "data" is read; message and status leave the
        // mask alone because they are not constructor parameters.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // data
                    subjectInfo = subjectInfoModelAdapter.fromJson(reader)
                    // A JSON null for "data" throws instead of using the default
                    // SubjectInfoModel(); only an absent key gets the default.
                    if (subjectInfo == null) {
                        throw Util.unexpectedNull("subjectInfo", "data", reader)
                    }
                    mask0 = mask0 and 1.inv()
                }

                1 -> {
                    // message
                    message = stringAdapter.fromJson(reader)
                    if (message == null) {
                        throw Util.unexpectedNull("message", "message", reader)
                    }
                }

                2 -> {
                    // status
                    status = intAdapter.fromJson(reader)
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
        val result: SubjectInfoResp
        // 0xfffffffe means bit 0 was cleared, so "data" was present and the plain constructor
        // takes it directly.
        if (mask0 == 0xfffffffe.toInt()) {
            result = SubjectInfoResp(subjectInfo = subjectInfo!!)
        } else {
            // This runs when "data" is missing: the defaults constructor receives a null
            // subjectInfo with bit 0 set and supplies the default itself. The found constructor is
            // kept in the volatile field so later calls skip reflection.
            val localConstructor = this.constructorRef ?:
            SubjectInfoResp::class.java.getDeclaredConstructor(SubjectInfoModel::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            result = localConstructor.newInstance(subjectInfo,
                    mask0,
                    null)
        }
        // Each property is assigned only when its key was present, so an absent "message" or
        // "status" keeps the value BaseResp initialises.
        message?.let {
            result.message = it
        }
        if (status != null) {
            result.status = status
        }
        return result
    }

    override fun toJson(writer: JsonWriter, value: SubjectInfoResp?): Unit {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        subjectInfoModelAdapter.toJson(writer, value.subjectInfo)
        writer.name("message")
        stringAdapter.toJson(writer, value.message)
        writer.name("status")
        intAdapter.toJson(writer, value.status)
        writer.endObject()
    }
}
