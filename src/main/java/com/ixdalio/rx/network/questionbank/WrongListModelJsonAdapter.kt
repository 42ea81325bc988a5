/*
 * Converts between JSON objects and WrongListModel with Moshi, mapping nine integer properties to
 * JSON names, most of which differ from the property names, such as single to radioWrongNumber.
 * fromJson accepts the names in any order and records which ones it saw in a bit mask. It then
 * builds the model through the plain constructor when all nine arrived. When some were missing, it
 * uses Kotlin's defaults constructor instead, which is looked up by reflection once and cached.
 * toJson writes all nine names back in a fixed order through the same shared int adapter.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class WrongListModelJsonAdapter(moshi: Moshi) :
    JsonAdapter<WrongListModel>() {
    /**
     * The position of each name here is the index selectName returns in fromJson, so reordering
     * this list changes which property a value lands in and which mask bit is cleared.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("totalWrongNumber", "historyNumber", "newWrongNumber", "radioWrongNumber", "multipleWrongNumber",
                            "radioNewWrongNumber", "multipleNewWrongNumber", "judgementNewWrongNumber", "judgementWrongNumber")

    /**
     * One adapter, built for the primitive int type, reads and writes all nine properties.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "count")

    @Volatile
    private var constructorRef: Constructor<WrongListModel>? = null

    override fun toString(): String = "GeneratedJsonAdapter(WrongListModel)"

    override fun fromJson(reader: JsonReader): WrongListModel {
        // Locals start at 0, not null, because the defaults constructor takes primitive ints and
        // reflection cannot unbox null; for a missing name the 0 is passed but ignored, since its
        // set mask bit makes the constructor use the default instead.
        var count: Int? = 0
        var historyNumber: Int? = 0
        var newWrongNumber: Int? = 0
        var single: Int? = 0
        var multiple: Int? = 0
        var weekSingle: Int? = 0
        var weekMultiple: Int? = 0
        var judgeNewWrongNumber: Int? = 0
        var judgeWrongNumber: Int? = 0

        // Bits 0 to 8 stand for the nine properties in options order and start set, meaning
        // missing; reading a name clears its bit, so a repeated name just overwrites the value and
        // clears the same bit again.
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
                    // An explicit JSON null throws here instead of falling back to the default;
                    // only an absent name gets the default.
                    count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count",
                            "totalWrongNumber", reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    historyNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("historyNumber",
                            "historyNumber", reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    newWrongNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("newWrongNumber",
                            "newWrongNumber", reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    single = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("single",
                            "radioWrongNumber", reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    multiple = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("multiple",
                            "multipleWrongNumber", reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    weekSingle = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("weekSingle",
                            "radioNewWrongNumber", reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    weekMultiple = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("weekMultiple",
                            "multipleNewWrongNumber", reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    judgeNewWrongNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("judgeNewWrongNumber",
                            "judgementNewWrongNumber", reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                8 -> {
                    judgeWrongNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("judgeWrongNumber",
                            "judgementWrongNumber", reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
            }
        }
        reader.endObject()
        // All nine properties present: use the primary constructor directly.
        return if (mask0 == 0xfffffe00.toInt()) {
            WrongListModel(
                    count!!,
                    historyNumber!!,
                    newWrongNumber!!,
                    single!!,
                    multiple!!,
                    weekSingle!!,
                    weekMultiple!!,
                    judgeNewWrongNumber!!,
                    judgeWrongNumber!!
            )
        } else {
            // The parameter list is nine ints, then the int mask, then the marker type, which is
            // the shape Kotlin generates for a constructor with defaulted parameters; the result
            // is stored so later incomplete reads skip the reflective lookup.
            val localConstructor: Constructor<WrongListModel> = this.constructorRef ?:
            WrongListModel::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // Arguments go in declaration order followed by mask0 and null for the marker; an
            // exception thrown inside the constructor arrives wrapped in
            // InvocationTargetException, unlike the direct call above.
            localConstructor.newInstance(
                    count,
                    historyNumber,
                    newWrongNumber,
                    single,
                    multiple,
                    weekSingle,
                    weekMultiple,
                    judgeNewWrongNumber,
                    judgeWrongNumber,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: WrongListModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Each property is written under the same JSON name fromJson reads it from, so a written
        // object reads back through the all-present branch.
        writer.beginObject()
        writer.name("totalWrongNumber")
        intAdapter.toJson(writer, value.count)
        writer.name("historyNumber")
        intAdapter.toJson(writer, value.historyNumber)
        writer.name("newWrongNumber")
        intAdapter.toJson(writer, value.newWrongNumber)
        writer.name("radioWrongNumber")
        intAdapter.toJson(writer, value.single)
        writer.name("multipleWrongNumber")
        intAdapter.toJson(writer, value.multiple)
        writer.name("radioNewWrongNumber")
        intAdapter.toJson(writer, value.weekSingle)
        writer.name("multipleNewWrongNumber")
        intAdapter.toJson(writer, value.weekMultiple)
        writer.name("judgementNewWrongNumber")
        intAdapter.toJson(writer, value.judgeNewWrongNumber)
        writer.name("judgementWrongNumber")
        intAdapter.toJson(writer, value.judgeWrongNumber)
        writer.endObject()
    }
}
