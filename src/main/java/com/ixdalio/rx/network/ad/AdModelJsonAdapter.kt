/*
 * Converts AdModel to and from JSON with Moshi. fromJson reads each known key with the shared
 * string or int adapter and clears that key's bit in a mask, skipping unknown keys. If every key
 * was seen it calls the constructor directly; otherwise it calls the defaults constructor through
 * reflection with the mask, so missing properties take their declared defaults. toJson writes all
 * six keys in a fixed order.
 */
package com.ixdalio.rx.network.ad

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AdModelJsonAdapter(moshi: Moshi) : JsonAdapter<AdModel>() {
  /**
   * selectName returns an index into this list, so the when branches 0 to 5 must keep this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "type", "image_url", "location",
      "business_data")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "location")

  @Volatile
  private var constructorRef: Constructor<AdModel>? = null

  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("AdModel").append(')') }

  override fun fromJson(reader: JsonReader): AdModel {
    // Bit i stays set while property i has not been read
    var mask0 = -1

    var id: String? = null
    var title: String? = null
    var type: String? = null
    var imageUrl: String? = null
    var location: Int? = 0
    var businessData: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A key present with a JSON null throws here instead of falling back to the default.
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
              reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
              reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          imageUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("imageUrl",
              "image_url", reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          location = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("location", "location",
              reader)
          mask0 = mask0 and 16.inv()
        }
        5 -> {
          businessData = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("businessData",
              "business_data", reader)
          mask0 = mask0 and 32.inv()
        }
      }
    }
    reader.endObject()
    // -64 is -1 with its low six bits cleared, meaning all six keys were read; for example a
    // missing location leaves bit 16 set, giving -48.
    if (mask0 == -64) {
      // All parameters
       return AdModel(
              id!!, 
              title!!, 
              type!!, 
              imageUrl!!, 
              location!!, 
              businessData!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor function
      val localConstructor: Constructor<AdModel> = this.constructorRef ?:
          AdModel::class.java.getDeclaredConstructor(String::class.java, String::class.java,
      String::class.java, String::class.java, Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
      // Each set bit in mask0 tells the synthetic constructor to ignore the passed argument and
      // use the default; the trailing null fills the marker parameter.
      return localConstructor.newInstance(
          id, 
          title, 
          type, 
          imageUrl, 
          location, 
          businessData, 
          mask0, 
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: AdModel?) {
    // Null values are rejected; a nullable field needs this adapter wrapped with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every property is written, including empty strings and zero, so the output always carries
    // all six keys.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("image_url")
    stringAdapter.toJson(writer, value_.imageUrl)
    writer.name("location")
    intAdapter.toJson(writer, value_.location)
    writer.name("business_data")
    stringAdapter.toJson(writer, value_.businessData)
    writer.endObject()
  }
}
