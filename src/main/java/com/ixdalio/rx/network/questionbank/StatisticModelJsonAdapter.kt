/*
 * Converts StatisticModel to and from a six-key JSON object through Moshi, handing each value to
 * an Int, String or nullable String adapter obtained from the Moshi instance passed in. fromJson
 * accepts keys in any order and records in a bit mask which ones it read. It then builds the model
 * with its full constructor when all six were present, or otherwise through a reflective
 * default-argument constructor that is looked up once and cached. toJson writes the keys in the
 * fixed order answerCount through fallibility.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class StatisticModelJsonAdapter(moshi: Moshi) : JsonAdapter<StatisticModel>() {
    /**
     * The position of each name is the index selectName returns, so the when branches and mask
     * bits in fromJson must follow this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("answerCount",
            "rightCount", "wrongCount", "count", "rightRate", "fallibility")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
            emptySet(), "answerCount")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "rightRate")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "fallibility")

    @Volatile
    private var constructorRef: Constructor<StatisticModel>? = null

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("StatisticModel").append(')') }

    override fun fromJson(reader: JsonReader) = reader.run {
        // The Int locals start at 0 rather than null, so an absent field never hands null to a
        // primitive int parameter of the reflective constructor, which newInstance would reject.
        var answerCount: Int? = 0
        var rightCount: Int? = 0
        var wrongCount: Int? = 0
        var count: Int? = 0
        var rightRate: String? = null
        var fallibility: String? = null
        // All 32 bits start set, and bit n is cleared once the key at options index n is read; any
        // bit still set tells the default-argument constructor to use that parameter's default.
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
                    // An explicit JSON null for a required field throws through unexpectedNull
                    // instead of falling back to a default; a repeated key overwrites the earlier
                    // value.
                    answerCount = intAdapter.fromJson(this)
                    if (answerCount == null) {
                        throw Util.unexpectedNull("answerCount", "answerCount", this)
                    }
                    mask0 = mask0 and 0x0001.inv()
                }
                1 -> {
                    rightCount = intAdapter.fromJson(this)
                    if (rightCount == null) {
                        throw Util.unexpectedNull("rightCount", "rightCount", this)
                    }
                    mask0 = mask0 and 0x0002.inv()
                }
                2 -> {
                    wrongCount = intAdapter.fromJson(this)
                    if (wrongCount == null) {
                        throw Util.unexpectedNull("wrongCount", "wrongCount", this)
                    }
                    mask0 = mask0 and 0x0004.inv()
                }
                3 -> {
                    count = intAdapter.fromJson(this)
                    if (count == null) {
                        throw Util.unexpectedNull("count", "count", this)
                    }
                    mask0 = mask0 and 0x0008.inv()
                }
                4 -> {
                    rightRate = stringAdapter.fromJson(this)
                    if (rightRate == null) {
                        throw Util.unexpectedNull("rightRate", "rightRate", this)
                    }
                    mask0 = mask0 and 0x0010.inv()
                }
                5 -> {
                    // A JSON null here still clears bit 5, so the model gets null rather than the
                    // declared default for fallibility.
                    fallibility = nullableStringAdapter.fromJson(this)
                    // This is nullable. No need to throw if it is null.
                    mask0 = mask0 and 0x0020.inv()
                }
            }
        }
        endObject()
        // 0xffffffc0 is -1 with the low six bits cleared, meaning every key was read. Example:
        // reading only answerCount and count leaves 0xfffffff6, with bits 1, 2, 4 and 5 still set,
        // so the reflective path supplies defaults for rightCount, wrongCount, rightRate and
        // fallibility.
        if (mask0 == 0xffffffc0.toInt()) {
            StatisticModel(
                    answerCount = answerCount!!,
                    rightCount = rightCount!!,
                    wrongCount = wrongCount!!,
                    count = count!!,
                    rightRate = rightRate!!,
                    fallibility = fallibility)
        } else {
            // Six property types, then the int mask and the marker type: the shape Kotlin gives a
            // constructor with default arguments.
            val localConstructor: Constructor<StatisticModel> = this@StatisticModelJsonAdapter.constructorRef ?:
            StatisticModel::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, String::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this@StatisticModelJsonAdapter.constructorRef = it }
            localConstructor.newInstance(
                    answerCount,
                    rightCount,
                    wrongCount,
                    count,
                    rightRate,
                    fallibility,
                    mask0,
                    /* DefaultConstructorMarker */ null)
        }
    }


    override fun toJson(writer: JsonWriter, value_: StatisticModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("answerCount")
        intAdapter.toJson(writer, value_.answerCount)
        writer.name("rightCount")
        intAdapter.toJson(writer, value_.rightCount)
        writer.name("wrongCount")
        intAdapter.toJson(writer, value_.wrongCount)
        writer.name("count")
        intAdapter.toJson(writer, value_.count)
        writer.name("rightRate")
        stringAdapter.toJson(writer, value_.rightRate)
        writer.name("fallibility")
        nullableStringAdapter.toJson(writer, value_.fallibility)
        writer.endObject()
    }
}
