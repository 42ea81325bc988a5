/*
 * Reads and writes BaseResp as a JSON object with the keys message and status. fromJson matches
 * each name against options, and the when branches depend on its order: 0 is message and 1 is
 * status. Unknown keys are skipped. An explicit JSON null for either key throws, but a missing key
 * keeps the BaseResp default. toJson always writes both fields and rejects a null value.
 */
package com.ixdalio.rx.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BaseRespJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BaseResp>() {
    /**
     * Reordering these names would change the indices selectName returns and break the branches in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("message", "status")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "message")

    /**
     * Uses the primitive int type so the delegate adapter reads a plain JSON number.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "status")

    override fun toString(): String = buildString(30) {
            append("GeneratedJsonAdapter(").append("BaseResp").append(')')
        }

    override fun fromJson(reader: JsonReader): BaseResp {
        var message: String? = null
        var status: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> message = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("message", "message", reader)
                1 -> status = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("status", "status", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"status":0} yields status 0 with message left at "".
        return BaseResp().apply {
            this.message = message ?: this.message
            this.status = status ?: this.status
        }
    }

    override fun toJson(writer: JsonWriter, value_: BaseResp?) {
        // Callers that need to write null must wrap this adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.name("status")
        intAdapter.toJson(writer, value_.status)
        writer.endObject()
    }
}
