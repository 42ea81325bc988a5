/*
 * Converts ReportModel to and from JSON with Moshi. fromJson matches object keys against a fixed
 * option table and decodes each value with one of three shared adapters. It also records in a bit
 * mask which keys appeared. It then calls the primary constructor, or, when keys were missing, a
 * reflectively found default-argument constructor that applies the declared defaults. toJson
 * writes all eight fields under their JSON names.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ReportModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ReportModel>() {

    /**
     * Key order fixes the indices selectName returns, so the when cases in fromJson must keep this
     * order; index 1 is the JSON key "answerCount", not the property name.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("score", "answerCount", "beatRate", "rightRate", "time", "days",
            "suggest", "ranking")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType!!,
            emptySet(), "score")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!,
            emptySet(), "answeredCount")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "beatRate")

    /**
     * Caches the default-argument constructor after its first lookup; a race between threads only
     * repeats the lookup and stores an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<ReportModel>? = null

    override fun toString(): String = buildString {
        append("GeneratedJsonAdapter(").append("ReportModel").append(')')
    }

    override fun fromJson(reader: JsonReader): ReportModel {
        // Primitive locals start at zero rather than null because the reflective constructor call
        // cannot unbox null; for an absent key the mask bit makes the constructor ignore this
        // value.
        var score: Double? = 0.0
        var answeredCount: Int? = 0
        var beatRate: String? = null
        var rightRate: String? = null
        var time: String? = null
        var days: Int? = 0
        var suggest: String? = null
        var ranking: Int? = 0
        // Each bit cleared marks a constructor parameter that was present in the JSON
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Index -1 is a key outside the option table; its name and value are skipped.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null throws here instead of using the default; only an absent key
                    // gets the default.
                    score = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("score",
                            "score", reader)
                    mask = mask and 0x00000001.inv()
                }
                1 -> {
                    answeredCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "answeredCount", "answerCount", reader)
                    mask = mask and 0x00000002.inv()
                }
                2 -> {
                    beatRate = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("beatRate",
                            "beatRate", reader)
                    mask = mask and 0x00000004.inv()
                }
                3 -> {
                    rightRate = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rightRate",
                            "rightRate", reader)
                    mask = mask and 0x00000008.inv()
                }
                4 -> {
                    time = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time", "time",
                            reader)
                    mask = mask and 0x00000010.inv()
                }
                5 -> {
                    days = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("days", "days",
                            reader)
                    mask = mask and 0x00000020.inv()
                }
                6 -> {
                    suggest = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("suggest",
                            "suggest", reader)
                    mask = mask and 0x00000040.inv()
                }
                7 -> {
                    ranking = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ranking",
                            "ranking", reader)
                    mask = mask and 0x00000080.inv()
                }
            }
        }
        reader.endObject()
        // 0xffffff00 means all eight low bits were cleared, so every key appeared and the plain
        // constructor suffices. Example: JSON with only score and days gives -1 & ~0x01 & ~0x20 =
        // 0xffffffde, so the else branch runs.
        if (mask == 0xffffff00.toInt()) {
            return ReportModel(score!!, answeredCount!!, beatRate!!, rightRate!!, time!!, days!!,
                suggest!!, ranking!!)
        } else {
            // Kotlin's default-argument constructor takes the eight values, the mask (a set bit
            // selects that parameter's default) and a marker passed as null; in the example above,
            // answeredCount becomes 0 and beatRate becomes "0%".
            val localConstructor: Constructor<ReportModel> = this.constructorRef ?: ReportModel::class.java.getDeclaredConstructor(Double::class.java,
                    Int::class.java, String::class.java, String::class.java, String::class.java, Int::class.java, String::class.java, Int::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it }
            return localConstructor.newInstance(score, answeredCount, beatRate, rightRate, time, days,
                    suggest, ranking, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: ReportModel?) {
        // Null is rejected with IllegalArgumentException; output always carries all eight keys.
        requireNotNull(value_) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
        writer.beginObject()
        writer.name("score")
        doubleAdapter.toJson(writer, value_.score)
        writer.name("answerCount")
        intAdapter.toJson(writer, value_.answeredCount)
        writer.name("beatRate")
        stringAdapter.toJson(writer, value_.beatRate)
        writer.name("rightRate")
        stringAdapter.toJson(writer, value_.rightRate)
        writer.name("time")
        stringAdapter.toJson(writer, value_.time)
        writer.name("days")
        intAdapter.toJson(writer, value_.days)
        writer.name("suggest")
        stringAdapter.toJson(writer, value_.suggest)
        writer.name("ranking")
        intAdapter.toJson(writer, value_.ranking)
        writer.endObject()
    }
}
