/*
 * Reads and writes PaperListModelWrapper JSON, passing the rows array to a Moshi List adapter for
 * PaperListModel and total to an Int adapter. fromJson records in a bit mask which of the two keys
 * appeared. With both present it calls the constructor directly; otherwise it passes the mask to
 * Kotlin's defaults constructor, which it looks up by reflection once and keeps in constructorRef.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PaperListModelWrapperJsonAdapter(moshi: Moshi) : JsonAdapter<PaperListModelWrapper>() {
  private val options: JsonReader.Options = JsonReader.Options.of("rows", "total")

  private val listOfPaperListModelAdapter: JsonAdapter<List<PaperListModel>> =
      moshi.adapter<List<PaperListModel>>(Types.newParameterizedType(List::class.java,
      PaperListModel::class.java), emptySet(), "rows")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "total")

  @Volatile
  private var constructorRef: Constructor<PaperListModelWrapper>? = null

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("PaperListModelWrapper").append(')')
  }

  override fun fromJson(reader: JsonReader): PaperListModelWrapper {
    var rows: List<PaperListModel>? = null
    // This 0 never ends up as a missing total: when the key is absent, bit 1 stays set and the
    // defaults constructor ignores this argument.
    var total: Int? = 0
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }

        0 -> {
          rows = listOfPaperListModelAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("rows", "rows", reader)
          mask = mask and 0xFFFFFFFE.toInt()
        }

        1 -> {
          total = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("total", "total", reader)
          mask = mask and 0xFFFFFFFD.toInt()
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // Example: JSON with only rows clears bit 0 and leaves 0xFFFFFFFE, which fails this test, so
    // the reflective call takes total from PaperListModelWrapper's default of 0.
    if (mask == 0xFFFFFFFC.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return PaperListModelWrapper(
          rows!!,
          total!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<PaperListModelWrapper> =
        this.constructorRef ?: PaperListModelWrapper::class.java.getDeclaredConstructor(
            List::class.java, Int::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also {
          this.constructorRef = it
        }
      return localConstructor.newInstance(
          rows,
          total,
          mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: PaperListModelWrapper?) {
    requireNotNull(value_) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
    writer.beginObject()
    writer.name("rows")
    listOfPaperListModelAdapter.toJson(writer, value_.rows)
    writer.name("total")
    intAdapter.toJson(writer, value_.total)
    writer.endObject()
  }
}
