/*
 * Converts SubjectInfoModel to and from a JSON object with the keys "typeList" and "list", handing
 * each array to a Moshi list adapter obtained once in the constructor. fromJson records which keys
 * it saw in a bit mask. The mask chooses between the plain constructor and the Kotlin
 * default-argument constructor, which is looked up by reflection and cached in constructorRef.
 * toJson always writes both keys in that order.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

class SubjectInfoModelJsonAdapter(moshi: Moshi) : JsonAdapter<SubjectInfoModel>() {
    /**
     * The index order here must match the when branches in fromJson: 0 for "typeList" and 1 for
     * "list", while any other key yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("typeList", "list")

    private val listOfQuestionTypeAdapter: JsonAdapter<List<QuestionType>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, QuestionType::class.java),
                    emptySet(), "typeList")

    private val listOfSectionModelAdapter: JsonAdapter<List<SectionModel>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, SectionModel::class.java),
                    emptySet(), "list")

    @Volatile
    private var constructorRef: Constructor<SubjectInfoModel>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"SubjectInfoModel"})"

    override fun fromJson(reader: JsonReader): SubjectInfoModel {
        var typeList: List<QuestionType>? = null
        var list: List<SectionModel>? = null
        // All bits start set; bit 0 is cleared when "typeList" is read and bit 1 when "list" is
        // read, so a bit still set marks a parameter that must take its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // typeList
                    typeList = listOfQuestionTypeAdapter.fromJson(reader)
                    if (typeList == null) {
                        throw Util.unexpectedNull("typeList", "typeList", reader)
                    }
                    mask0 = mask0 and 1.inv()
                }

                1 -> {
                    // list
                    list = listOfSectionModelAdapter.fromJson(reader)
                    if (list == null) {
                        throw Util.unexpectedNull("list", "list", reader)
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
        // 0xfffffffc is -1 with bits 0 and 1 cleared, meaning both keys were present. If only
        // "typeList" appeared, mask0 is 0xfffffffe, so the else branch runs and list takes its
        // default.
        if (mask0 == 0xfffffffc.toInt()) {
            return SubjectInfoModel(
                    typeList = typeList!!,
                    list = list!!
            )
        } else {
            // Reflection runs only while the cache is empty; the field is volatile so a
            // constructor stored by one thread is visible to the others.
            val localConstructor = this.constructorRef ?:
            SubjectInfoModel::class.java.getDeclaredConstructor(List::class.java,
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            return localConstructor.newInstance(
                    typeList,
                    list,
                    mask0,
                    null)
        }
    }

    override fun toJson(writer: JsonWriter, value: SubjectInfoModel?): Unit {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("typeList")
        listOfQuestionTypeAdapter.toJson(writer, value.typeList)
        writer.name("list")
        listOfSectionModelAdapter.toJson(writer, value.list)
        writer.endObject()
    }
}
