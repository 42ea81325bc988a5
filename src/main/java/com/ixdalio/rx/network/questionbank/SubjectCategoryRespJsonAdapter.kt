/*
 * Converts SubjectCategoryResp to and from a JSON object whose "data" list becomes
 * subjectCategory, while "message" and "status" are assigned to the object after it is built.
 * fromJson tracks only "data" in its bit mask, because that is the sole constructor parameter.
 * When "data" is missing, a reflective default-argument constructor, looked up once and cached,
 * supplies the default list. toJson writes data, message and status in that order.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SubjectCategoryRespJsonAdapter(moshi: Moshi) :
    JsonAdapter<SubjectCategoryResp>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status")

    private val listOfCategoryListModelAdapter: JsonAdapter<List<CategoryListModel>> =
        moshi.adapter<List<CategoryListModel>>(
            Types.newParameterizedType(
                List::class.java,
                CategoryListModel::class.java
            ),
            emptySet(), "subjectCategory"
        )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java,
        emptySet(), "message"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(
        Int::class.javaPrimitiveType,
        emptySet(), "status"
    )

    @Volatile
    private var constructorRef: Constructor<SubjectCategoryResp>? = null

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("SubjectCategoryResp").append(')') }

    override fun fromJson(reader: JsonReader) = reader.run {
        // message and status stay null unless their keys appear, which the also block at the end
        // relies on to keep the built object's own values.
        var subjectCategory: List<CategoryListModel>? = null
        var message: String? = null
        var status: Int? = null
        var mask0 = -1
        beginObject()
        while (hasNext()) {
            when (selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    skipName()
                    skipValue()
                }

                0 -> {
                    // A missing "data" falls back to the default, but an explicit JSON null
                    // throws, and the error names both the property and the JSON key.
                    subjectCategory = listOfCategoryListModelAdapter.fromJson(this)
                    if (subjectCategory == null) {
                        throw Util.unexpectedNull(
                            "subjectCategory", "data", this
                        )
                    }
                    // Clears bit 0, the only bit this mask uses; message and status have no bits
                    // because they are not constructor parameters.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                1 -> {
                    message = stringAdapter.fromJson(this)
                    if (message == null) {
                        throw Util.unexpectedNull(
                            "message", "message", this
                        )
                    }
                }
                2 -> {
                    status = intAdapter.fromJson(this)
                    if (status == null) {
                        throw Util.unexpectedNull(
                            "status", "status", this
                        )
                    }
                }

            }
        }
        endObject()
        // Equal only when "data" was read. Otherwise the mask stays 0xffffffff, and the (List,
        // int, marker) constructor receives a null list and substitutes the default for
        // subjectCategory.
        if (mask0 == 0xfffffffe.toInt()) {
            SubjectCategoryResp(
                subjectCategory = subjectCategory!!
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<SubjectCategoryResp> =
                this@SubjectCategoryRespJsonAdapter.constructorRef ?:
                SubjectCategoryResp::class.java.getDeclaredConstructor(
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this@SubjectCategoryRespJsonAdapter.constructorRef = it }
            localConstructor.newInstance(
                subjectCategory,
                mask0,
                /* DefaultConstructorMarker */ null
            )
        }.also {
            // The elvis keeps the value the object already held when a key was absent, so a
            // missing message or status is not overwritten with null.
            it.message = message ?: it.message
            it.status = status ?: it.status
        }
    }

    /**
     * A null value throws rather than being written as JSON null; wrap the adapter with nullSafe()
     * to allow it.
     */
    override fun toJson(writer: JsonWriter, value_: SubjectCategoryResp?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        listOfCategoryListModelAdapter.toJson(writer, value_.subjectCategory)
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.name("status")
        intAdapter.toJson(writer, value_.status)
        writer.endObject()
    }
}
