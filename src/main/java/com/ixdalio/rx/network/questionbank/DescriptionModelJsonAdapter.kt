/*
 * Converts DescriptionModel to and from a JSON object with the keys name and desc, skipping
 * unknown keys. Reading clears bit 1 for name and bit 2 for desc. With both keys present it calls
 * the constructor directly. Otherwise the cached reflective default-arguments constructor fills
 * any missing string with its default.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DescriptionModelJsonAdapter(moshi: Moshi) : JsonAdapter<DescriptionModel>() {
	private val options: JsonReader.Options = JsonReader.Options.of(
		"name", "desc"
	)

	/**
	 * A single String adapter reads and writes both name and desc.
	 */
	private val stringAdapter: JsonAdapter<String> = moshi.adapter(
		String::class.java,
		emptySet(),
		"name"
	)

	@Volatile
	private var constructorRef: Constructor<DescriptionModel>? = null

	override fun toString(): String = buildString(38) {
		append("GeneratedJsonAdapter(").append("DescriptionModel").append(')')
	}

	override fun fromJson(reader: JsonReader): DescriptionModel {
		var name: String? = null
		var desc: String? = null
		// Starts with every bit set; each key that is read clears its own bit, so a bit that stays
		// set marks a property that needs its default.
		var mask: Int = -1

		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				-1 -> {
					reader.skipName()
					reader.skipValue()
				}
				0 -> {
					// A JSON null for name throws instead of using the empty default; only a
					// missing key gets the default.
					name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)

					mask = mask and (1.inv())
				}
				1 -> {
					desc = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("desc",
                        "desc", reader)

					mask = mask and (2.inv())
				}
			}
		}
		reader.endObject()
		// -4 means both keys were seen. For example, a body with only desc leaves -2, and name
		// then defaults through the reflective path.
		if (mask == -4) {
			return DescriptionModel(name!!, desc!!)
		} else {
			// The constructor is looked up once and cached. The mask and a null marker follow the
			// two strings in the argument list.
			val localConstructor: Constructor<DescriptionModel> = this.constructorRef ?: DescriptionModel::class.java
					.getDeclaredConstructor(String::class.java, String::class.java, Int::class.javaPrimitiveType,
						Util.DEFAULT_CONSTRUCTOR_MARKER)
					.also { this.constructorRef = it }
			return localConstructor.newInstance(name, desc, mask, null)
		}
	}

	override fun toJson(writer: JsonWriter, value_: DescriptionModel?) {
		if (value_ == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}

		writer.beginObject()
		writer.name("name")
		stringAdapter.toJson(writer, value_.name)
		writer.name("desc")
		stringAdapter.toJson(writer, value_.desc)
		writer.endObject()
	}
}
