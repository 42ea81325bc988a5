/*
 * Converts SubjectListModel to and from a JSON object with "id" and "name", both handled by one
 * shared string adapter. fromJson clears a mask bit for each key it reads. With both keys present
 * it calls the constructor directly; otherwise it calls the reflected default-argument constructor
 * so that missing keys take their defaults. toJson writes both keys in that order.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

class SubjectListModelJsonAdapter(moshi: Moshi) : JsonAdapter<SubjectListModel>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "id")

    @Volatile
    private var constructorRef: Constructor<SubjectListModel>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"SubjectListModel"})"

    override fun fromJson(reader: JsonReader): SubjectListModel {
        var id: String? = null
        var name: String? = null
        // Bit 0 tracks "id" and bit 1 tracks "name"; a cleared bit means the value came from the
        // JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // id
                    id = stringAdapter.fromJson(reader)
                    // A JSON null for either key throws instead of falling back to the empty
                    // default.
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                    mask0 = mask0 and 1.inv()
                }

                1 -> {
                    // name
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                    mask0 = mask0 and 2.inv()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For {"name":"Math"} only bit 1 is cleared, giving 0xfffffffd; that differs from
        // 0xfffffffc, so the reflective path runs and id gets its default.
        if (mask0 == 0xfffffffc.toInt()) {
            return SubjectListModel(
                    id = id!!,
                    name = name!!
            )
        } else {
            val localConstructor = this.constructorRef ?:
            SubjectListModel::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // The defaults constructor ignores the null passed for a missing key because that
            // key's mask bit is still set; the final null fills the marker parameter.
            return localConstructor.newInstance(
                    id,
                    name,
                    mask0,
                    null)
        }
    }

    override fun toJson(writer: JsonWriter, value: SubjectListModel?): Unit {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.endObject()
    }
}
