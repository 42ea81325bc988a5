/*
 * Converts CategoryListModel to and from JSON with Moshi. fromJson matches each key against the
 * options table and delegates to string, list or boolean adapters. A bitmask records which
 * constructor parameters appeared, and the object is built either by the primary constructor or by
 * a reflective defaults constructor that is then cached. The flags are assigned afterwards. toJson
 * always writes all five fields in a fixed order.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

/**
 * Adapter for moshi serialize and deserialize
 * of [CategoryListModel]
 */
class CategoryListModelJsonAdapter(moshi: Moshi) : JsonAdapter<CategoryListModel>() {
  /**
   * The position of each name here is the branch number returned by selectName in fromJson, so the
   * two must stay in the same order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id",
      "name",
      "list",
      "hasThirdSub",
      "isMiddleSub")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * Child lists are parsed with an adapter for the same model type, so nested categories recurse
   * to any depth.
   */
  private val listOfCategoryListModelAdapter: JsonAdapter<List<CategoryListModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CategoryListModel::class.java),
          emptySet(), "list")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(),
      "hasThirdSub")

  /**
   * Volatile makes a constructor cached by one thread visible to others. Concurrent first uses
   * only repeat the reflective lookup.
   */
  @Volatile
  private var constructorRef: Constructor<CategoryListModel>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("CategoryListModel").append(')') }

  override fun fromJson(reader: JsonReader): CategoryListModel {
    reader.beginObject()
    var id: String? = null
    var name: String? = null
    var list: List<CategoryListModel>? = null
    var hasThirdSub: Boolean? = null
    var isMiddleSub: Boolean? = null
    // Starts with all bits set and clears bit 0, 1 or 2 once id, name or list is read. Reading all
    // three leaves -8, and reading only id and name leaves -4.
    var mask0 = -1

    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null throws instead of falling back to the default value.
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          list = listOfCategoryListModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("list", "list", reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        // Flags are not constructor parameters, so they never touch the mask.
        3 -> hasThirdSub = booleanAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("hasThirdSub", "hasThirdSub", reader)
        4 -> isMiddleSub = booleanAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("isMiddleSub", "isMiddleSub", reader)
      }
    }
    reader.endObject()
    val result: CategoryListModel
    // All constructor parameters were read: call the primary constructor directly
    if (mask0 == -8) {
      @Suppress("UNCHECKED_CAST")
      result = CategoryListModel(
          id = id as String,
          name = name as String,
          list = list as List<CategoryListModel>
      )
    } else {
      // The synthetic constructor takes the mask plus a marker, and each set bit makes it use that
      // parameter's default. With -4, bit 2 is set, so list becomes an empty list and the null
      // passed for it is ignored.
      val localConstructor: Constructor<CategoryListModel> = this.constructorRef
          ?: CategoryListModel::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, List::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      result = localConstructor.newInstance(id, name, list, mask0, null)
    }
    // A flag missing from the JSON keeps the value the constructor gave it, which is false.
    result.hasThirdSub = hasThirdSub ?: result.hasThirdSub
    result.isMiddleSub = isMiddleSub ?: result.isMiddleSub
    return result
  }

  override fun toJson(writer: JsonWriter, value_: CategoryListModel?) {
    // The adapter does not accept null. Callers that need null must wrap it with nullSafe().
    if (value_ == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("list")
    listOfCategoryListModelAdapter.toJson(writer, value_.list)
    writer.name("hasThirdSub")
    booleanAdapter.toJson(writer, value_.hasThirdSub)
    writer.name("isMiddleSub")
    booleanAdapter.toJson(writer, value_.isMiddleSub)
    writer.endObject()
  }
}
