/*
 * Reads and writes SectionModel as a JSON object and recurses into nested sections through a
 * List<SectionModel> adapter obtained from Moshi. fromJson accepts the known keys in any order,
 * skips unknown ones, and clears one bit of mask0 for each key it reads. When all six keys are
 * present it calls the primary constructor. Otherwise it calls the cached defaults constructor,
 * which fills each field whose bit is still set with its declared default. A null result from any
 * child adapter throws, and toJson writes all six keys in declaration order.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SectionModelJsonAdapter(moshi: Moshi) : JsonAdapter<SectionModel>() {
  /**
   * The index of each name here is the case number selectName returns, and bit n of mask0 stands
   * for index n.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "numberInfo",
      "isEmphasis", "status", "list")

  /**
   * The same String adapter is shared by id, name and numberInfo.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "isEmphasis")

  private val paperStatusAdapter: JsonAdapter<PaperStatus> =
      moshi.adapter(PaperStatus::class.java, emptySet(), "status")

  /**
   * Asking Moshi for List<SectionModel> lets nested sections be read by this same kind of adapter,
   * so the depth of list follows the input.
   */
  private val listOfSectionModelAdapter: JsonAdapter<List<SectionModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SectionModel::class.java),
      emptySet(), "list")

  @Volatile
  private var constructorRef: Constructor<SectionModel>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("SectionModel").append(')')
  }

  override fun fromJson(reader: JsonReader): SectionModel {
    var id: String? = null
    var name: String? = null
    var numberInfo: String? = null
    // isEmphasis starts at false so the primitive boolean parameter of the defaults constructor
    // gets a non-null value even when the key is absent, while bit 3 still tells it to use the
    // default.
    var isEmphasis: Boolean? = false
    var status: PaperStatus? = null
    var list: List<SectionModel>? = null
    // Bits 0 to 5 start set and are cleared as keys are read; for example, with only id and list
    // present, -1 and 1.inv() and 0x20.inv() gives 0xffffffde, so name, numberInfo, isEmphasis and
    // status take their defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("name", "name", reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          numberInfo = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("numberInfo", "numberInfo", reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          isEmphasis = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("isEmphasis", "isEmphasis", reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          status = paperStatusAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("status", "status", reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          list = listOfSectionModelAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("list", "list", reader)
          mask0 = mask0 and 0x20.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The value 0xffffffc0 has the low six bits clear, which means every key was read, so each
    // local is non-null and the casts hold.
    return if (mask0 == 0xffffffc0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      SectionModel(
          id as String,
          name as String,
          numberInfo as String,
          isEmphasis!!,
          status as PaperStatus,
          list as List<SectionModel>
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("DEPRECATION")
      val localConstructor = this.constructorRef ?:
          SectionModel::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, Boolean::class.javaPrimitiveType, PaperStatus::class.java,
          List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // The arguments follow the declared parameter order, then the mask and a null marker, and
      // the constructor is looked up once and reused.
      localConstructor.newInstance(
          id,
          name,
          numberInfo,
          isEmphasis,
          status,
          list,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: SectionModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("numberInfo")
    stringAdapter.toJson(writer, value_.numberInfo)
    writer.name("isEmphasis")
    booleanAdapter.toJson(writer, value_.isEmphasis)
    writer.name("status")
    paperStatusAdapter.toJson(writer, value_.status)
    writer.name("list")
    listOfSectionModelAdapter.toJson(writer, value_.list)
    writer.endObject()
  }
}
