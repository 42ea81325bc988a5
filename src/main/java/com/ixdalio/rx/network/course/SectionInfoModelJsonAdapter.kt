/*
 * Reads and writes SectionInfoModel with Moshi, mapping the JSON names "video" and "takeTimeList"
 * to its two properties. fromJson walks the object once, hands each value to a String or List<Int>
 * adapter taken from the Moshi instance, and records in a bit mask which fields it saw. If both
 * were seen it calls the normal constructor. Otherwise it calls the Kotlin default-arguments
 * constructor so the absent fields take their declared defaults. toJson always writes both fields.
 */
package com.ixdalio.rx.network.course

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * ```
 * {
 *   "code": 1,
 *   "message": "测试服务器...",
 *   "data": {
 *     "video": "https://.....",
 *     "takeTimeList": [
 *       5,
 *       6
 *     ]
 *   }
 * }
 * ```
 */
class SectionInfoModelJsonAdapter(moshi: Moshi) : JsonAdapter<SectionInfoModel>() {

    /**
     * Caches the default-arguments constructor once reflection has found it; volatile so other
     * threads see it once set, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<SectionInfoModel>? = null

    /**
     * The index order here matches the selectName branches below: 0 is video and 1 is
     * takeTimeList.
     */
    private val options: JsonReader.Options = JsonReader.Options
        .of("video", "takeTimeList")

    private val stringAdapter: JsonAdapter<String> = moshi
        .adapter(String::class.java, emptySet(), "videoUrl")

    private val listOfIntAdapter: JsonAdapter<List<Int>> = moshi
        .adapter(
            Types.newParameterizedType(
                List::class.java,
                Int::class.javaObjectType
            ), emptySet(), "timeList"
        )

    override fun toString(): String = "GeneratedJsonAdapter(${"SectionInfoModel"})"

    override fun fromJson(reader: JsonReader): SectionInfoModel {
        var videoUrl: String? = null
        var takeTimeList: List<Int>? = null
        // A set bit means the field is missing and takes its default value.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // An explicit JSON null for either known field throws instead of falling back to the
            // default.
            when (reader.selectName(options)) {
                0 -> {
                    videoUrl = stringAdapter.fromJson(reader) ?: throw Util
                        .unexpectedNull("videoUrl", "video", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    takeTimeList = listOfIntAdapter.fromJson(reader) ?: throw Util
                        .unexpectedNull("timeList", "takeTimeList", reader)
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
        // -1 with bits 0 and 1 cleared is -4, so this branch runs only when both fields were read.
        return if (mask0 == -4) {
            SectionInfoModel(
                videoUrl = videoUrl!!,
                timeList = takeTimeList!!
            )
        } else {
            val localConstructor: Constructor<SectionInfoModel> = constructorRef
                ?: SectionInfoModel::class.java.getDeclaredConstructor(
                    String::class.java,
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it }
            // The mask tells the constructor which arguments to replace with defaults. For
            // example, if only video was seen the mask is -2, so timeList becomes an empty list
            // and the null passed for it is ignored.
            localConstructor.newInstance(
                videoUrl,
                takeTimeList,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: SectionInfoModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("video")
        stringAdapter.toJson(writer, value_.videoUrl)
        writer.name("takeTimeList")
        listOfIntAdapter.toJson(writer, value_.timeList)
        writer.endObject()
    }
}
