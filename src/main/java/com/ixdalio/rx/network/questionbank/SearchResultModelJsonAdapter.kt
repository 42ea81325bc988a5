/*
 * Converts SearchResultModel to and from a JSON object with the keys id, name and subjectList, the
 * last one mapped to the property list. One String adapter serves id and name, and a
 * List<SubjectListModel> adapter handles the subjects. fromJson clears one mask bit per key read,
 * starting from -1. If all three keys were read it calls the primary constructor; otherwise it
 * passes the mask to the reflective defaults constructor so missing fields take their defaults.
 * toJson writes all three keys.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SearchResultModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SearchResultModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "subjectList")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val listOfSubjectListModelAdapter: JsonAdapter<List<SubjectListModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SubjectListModel::class.java),
      emptySet(), "list")

  @Volatile
  private var constructorRef: Constructor<SearchResultModel>? = null

  /**
   * 39 equals the string's length: 21 for the prefix, 17 for the class name and 1 for the
   * parenthesis.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("SearchResultModel").append(')') }

  override fun fromJson(reader: JsonReader): SearchResultModel {
    var mask0 = -1
    var id: String? = null
    var name: String? = null
    var list: List<SubjectListModel>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("id", "id", reader)
          // $mask = $mask and (1 shl 0).inv()
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("name", "name", reader)
          // $mask = $mask and (1 shl 1).inv()
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // The error names both the property list and the JSON key subjectList, since the two
          // differ.
          list = listOfSubjectListModelAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("list", "subjectList", reader)
          // $mask = $mask and (1 shl 2).inv()
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With all three bits cleared the mask is 0xfffffff8; if only id and subjectList arrive, bit 1
    // stays set, the mask is 0xfffffffa and name gets its default through the constructor below.
    return if (mask0 == 0xfffffff8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      SearchResultModel(
        id as String,
        name as String,
        list as List<SubjectListModel>
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("DEPRECATION")
      val localConstructor = constructorRef ?:
          SearchResultModel::class.java.getDeclaredConstructor(String::class.java, String::class.java,
              List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              constructorRef = it }
      // The first call that needs defaults looks the constructor up and caches it in
      // constructorRef; later calls reuse it.
      localConstructor.newInstance(
          id,
          name,
          list,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: SearchResultModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("subjectList")
    listOfSubjectListModelAdapter.toJson(writer, value_.list)
    writer.endObject()
  }
}
