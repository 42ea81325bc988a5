/*
 * Converts ChoiceModel to and from a JSON object with the keys code, htmlContent, content and
 * images, where images maps to imageList. fromJson accepts the keys in any order, skips unknown
 * ones and clears one bit of a mask for each property it reads. If all four were read, it calls
 * the primary constructor directly. Otherwise it uses a cached reflective Kotlin default-arguments
 * constructor, and the mask tells that constructor which arguments to replace with defaults.
 * toJson always writes all four keys in a fixed order.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChoiceModelJsonAdapter(moshi: Moshi) : JsonAdapter<ChoiceModel>() {
    /**
     * selectName returns the index of a matched name, and the branches of fromJson match those
     * indices, so reordering this list would put values into the wrong properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "code", "htmlContent", "content", "images"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "code"
    )

    /**
     * Reads the images key, and a JSON null here is kept as a null imageList instead of throwing
     * like the three string properties.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java, String::class.java), emptySet(), "imageList")

    @Volatile
    private var constructorRef: Constructor<ChoiceModel>? = null

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("ChoiceModel").append(')')
    }

    override fun fromJson(reader: JsonReader): ChoiceModel {
        var code: String? = null
        var htmlContent: String? = null
        var content: String? = null
        var imageList: List<String>? = null
        // Every bit starts set, and code, htmlContent, content and images clear bits 1, 2, 4 and
        // 8. For example, an object with only code and images leaves -1 and ~1 and ~8 = -10.
        var mask: Int = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null throws here instead of falling back to a default; only
                    // an absent key uses the default.
                    code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code",
                        "code", reader)
                    mask = mask and (1.inv())
                }
                1 -> {
                    htmlContent = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("htmlContent", "htmlContent", reader)
                    mask = mask and (2.inv())
                }
                2 -> {
                    content = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("content", "content", reader)
                    mask = mask and (4.inv())
                }
                3 -> {
                    imageList = nullableListOfStringAdapter.fromJson(reader)
                    mask = mask and (8.inv())
                }
            }
        }
        reader.endObject()
        // -16 is -1 with its low four bits cleared, meaning every key was read, which is why the
        // !! casts below cannot fail. A repeated key just overwrites the value and leaves the mask
        // unchanged.
        if (mask == -16) {
            return ChoiceModel(code!!, htmlContent!!, content!!, imageList)
        } else {
            // Absent properties are passed as null and their mask bits stay set, so the synthetic
            // constructor substitutes their defaults; the trailing null fills the marker
            // parameter.
            val localConstructor: Constructor<ChoiceModel> = this.constructorRef ?: ChoiceModel::class.java
                    .getDeclaredConstructor(String::class.java, String::class.java, String::class.java,
                        List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            return localConstructor.newInstance(code, htmlContent, content, imageList, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: ChoiceModel?) {
        // A null value throws here, so nullable values must be written through nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("code")
        stringAdapter.toJson(writer, value_.code)
        writer.name("htmlContent")
        stringAdapter.toJson(writer, value_.htmlContent)
        writer.name("content")
        stringAdapter.toJson(writer, value_.content)
        writer.name("images")
        nullableListOfStringAdapter.toJson(writer, value_.imageList)
        writer.endObject()
    }
}
