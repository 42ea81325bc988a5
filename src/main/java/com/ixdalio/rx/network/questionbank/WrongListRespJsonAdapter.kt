/*
 * Converts WrongListResp to and from JSON with Moshi, handing the data object to the adapter moshi
 * supplies for WrongListModel. It handles message and status, which the response inherits,
 * separately. fromJson tracks only data in its mask, because that is the sole constructor
 * parameter. Message and status are assigned onto the built object afterwards, and only when
 * present. When data is absent, the Kotlin defaults constructor, cached after one reflective
 * lookup, supplies WrongListModel().
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class WrongListRespJsonAdapter(moshi: Moshi) :
    JsonAdapter<WrongListResp>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("data", "message", "status")

    private val wrongListModelAdapter: JsonAdapter<WrongListModel> =
        moshi.adapter(WrongListModel::class.java, emptySet(), "wrongList")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "message")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "status")

    @Volatile
    private var constructorRef: Constructor<WrongListResp>? = null

    override fun toString(): String = "GeneratedJsonAdapter(WrongListResp)"

    override fun fromJson(reader: JsonReader): WrongListResp {
        // Starting at null is fine for wrongListModel because its constructor parameter is an
        // object type; for message and status, null means the BaseResp values are left alone.
        var wrongListModel: WrongListModel? = null
        var message: String? = null
        var status: Int? = null
        var mask0 = -1
        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // An explicit JSON null for data throws; only an absent data name falls back
                    // to the default model.
                    wrongListModel = wrongListModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("wrongList", "data", reader)
                    mask0 = mask0 and 0x00000001.inv()
                }

                1 -> {
                    message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
                            "message", reader)
                    // Will be populated by super class below
                }

                2 -> {
                    status = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
                            "status", reader)
                    // Will be populated by super class below
                }
            }
        }
        reader.endObject()

        // Only bit 0 is ever cleared, so 0xfffffffe means data was read. Example: {"status":200}
        // leaves mask0 at -1 and takes the reflective branch with a null model, which gives the
        // WrongListModel() default; status is then set to 200 while message keeps its BaseResp
        // value.
        return if (mask0 == 0xfffffffe.toInt()) {
            WrongListResp(
                    wrongListModel!!
            ).apply {
                // Assignment happens after construction because message and status are not
                // constructor parameters; let skips the assignment when the name was absent,
                // keeping the inherited default.
                message?.let { this.message = it }
                status?.let { this.status = it }
            }
        } else {
            val localConstructor: Constructor<WrongListResp> = constructorRef ?:
                WrongListResp::class.java.getDeclaredConstructor(WrongListModel::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    constructorRef = it
                }
            localConstructor.newInstance(
                    wrongListModel,
                    mask0,
                    null
            ).apply {
                message?.let { this.message = it }
                status?.let { this.status = it }
            }
        }
    }

    override fun toJson(writer: JsonWriter, value: WrongListResp?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes data, message and status in that order under the same names fromJson accepts.
        writer.beginObject()
        writer.name("data")
        wrongListModelAdapter.toJson(writer, value.wrongList)
        writer.name("message")
        stringAdapter.toJson(writer, value.message)
        writer.name("status")
        intAdapter.toJson(writer, value.status)
        writer.endObject()
    }
}
