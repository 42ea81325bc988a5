/*
 * Converts CountListModel to and from a JSON object with the keys count and type, skipping unknown
 * keys. fromJson clears one mask bit per key read (1 for count, 2 for type). When both keys are
 * present it calls the constructor directly. Otherwise it uses the cached reflective
 * default-arguments constructor, which fills in the missing defaults.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CountListModelJsonAdapter(moshi: Moshi) : JsonAdapter<CountListModel>() {
	private val options: JsonReader.Options = JsonReader.Options.of(
		"count", "type"
	)

	private val intAdapter: JsonAdapter<Int> = moshi.adapter(
		Int::class.java,
		emptySet(),
		"count"
	)

	private val questionTypeAdapter: JsonAdapter<QuestionType> =
		moshi.adapter(
			QuestionType::class.java, emptySet(), "type")

	@Volatile
	private var constructorRef: Constructor<CountListModel>? = null

	override fun toString(): String = buildString(36) {
		append("GeneratedJsonAdapter(").append("CountListModel").append(')')
	}

	override fun fromJson(reader: JsonReader): CountListModel {
		// The 0 is only a placeholder while count is absent; its mask bit stays set, so the
		// constructor uses the declared default instead.
		var _count: Int = 0
		var mask: Int = -1
		var _type: QuestionType? = null

		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				-1 -> {
					reader.skipName()
					reader.skipValue()
				}
				0 -> {
					_count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count",
                        "count", reader)

					mask = mask and (1.inv())
				}
				1 -> {
					// A JSON null for type throws, but an absent type key falls back to Single.
					_type = questionTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                        "type", reader)

					mask = mask and (2.inv())
				}
			}
		}
		reader.endObject()
		// -4 means both bits were cleared. For example, a body holding only count leaves -2 and
		// takes the reflective path, which gives type the value Single.
		if (mask == -4) {
			return CountListModel(_count, _type!!)
		} else {
			val localConstructor: Constructor<CountListModel> = this.constructorRef ?: CountListModel::class.java
					.getDeclaredConstructor(Int::class.javaPrimitiveType, QuestionType::class.java, Int::class.javaPrimitiveType,
						Util.DEFAULT_CONSTRUCTOR_MARKER)
					.also { this.constructorRef = it }
			// An unread _type is passed as null, and its set mask bit makes the constructor
			// replace it with the default.
			return localConstructor.newInstance(_count, _type, mask, null)
		}
	}

	override fun toJson(writer: JsonWriter, value_: CountListModel?) {
		if (value_ == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}

		writer.beginObject()
		writer.name("count")
		intAdapter.toJson(writer, value_.count)
		writer.name("type")
		questionTypeAdapter.toJson(writer, value_.type)
		writer.endObject()
	}
}
