/*
 * Converts between JSON objects and UserSubjectModel. fromJson reads the four keys in any order,
 * skips unknown ones, and records which keys were present in a bit mask. If every key was present,
 * it calls the plain constructor. Otherwise it calls the default-argument constructor, found once
 * by reflection and cached, so missing fields take their declared defaults.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserSubjectModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UserSubjectModel>() {
  /**
   * selectName returns a key's index in this list, so the when branches in fromJson must keep the
   * same order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "categoryId",
      "brotherList")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val listOfSubjectListModelAdapter: JsonAdapter<List<SubjectListModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SubjectListModel::class.java),
      emptySet(), "brotherList")

  /**
   * Volatile so that a constructor found by one thread is seen by the others; a race only repeats
   * the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<UserSubjectModel>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("UserSubjectModel").append(')') }

  override fun fromJson(reader: JsonReader): UserSubjectModel {
    var id: String? = null
    var name: String? = null
    var categoryId: String? = null
    var brotherList: List<SubjectListModel>? = null
    // Starts with all bits set, and each key read clears its own bit (id 1, name 2, categoryId 4,
    // brotherList 8). A bit still set tells the constructor to use that field's default.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for a present key throws instead of falling back to the default.
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          categoryId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("categoryId",
              "categoryId", reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          brotherList = listOfSubjectListModelAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("brotherList", "brotherList", reader)
          mask = mask and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // When only the low four bits are cleared, every key was read and no defaults are needed.
    if (mask == 0xfffffff0.toInt()) {
      return UserSubjectModel(
          id = id!!,
          name = name!!,
          categoryId = categoryId!!,
          brotherList = brotherList!!
      )
    }
    // For example, JSON with only id and name leaves mask 0xfffffffc, so categoryId and
    // brotherList get their defaults and the nulls passed for them are not used.
    val localConstructor: Constructor<UserSubjectModel> = this.constructorRef ?:
        UserSubjectModel::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructor.newInstance(
        id,
        name,
        categoryId,
        brotherList,
        mask,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: UserSubjectModel?) {
    // Nullable values need this adapter wrapped with nullSafe().
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("categoryId")
    stringAdapter.toJson(writer, value.categoryId)
    writer.name("brotherList")
    listOfSubjectListModelAdapter.toJson(writer, value.brotherList)
    writer.endObject()
  }
}
