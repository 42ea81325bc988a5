/*
 * Converts PaperInfoModel to and from an eight-key JSON object, passing each value to a String,
 * Int or List<QuestionModel> adapter taken from Moshi. fromJson gathers the values in locals and
 * uses a bit mask to record which keys appeared. It then builds the model with the plain
 * constructor, or with Kotlin's default-arguments constructor when some keys were missing, so
 * those parameters keep their defaults. toJson writes every key back from the model's properties.
 * The only state kept between calls is the cached constructor.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PaperInfoModelJsonAdapter(moshi: Moshi) : JsonAdapter<PaperInfoModel>() {
  /**
   * Each name's position is the index selectName returns, so this order must match the when
   * branches and the bit each branch clears.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("recordId", "totalSize",
      "pageOffset", "lastQuestionId", "lastQuestionNo", "duration", "remainingTime", "list")

  /**
   * This one nullable adapter serves recordId, lastQuestionId and lastQuestionNo, and the Int
   * adapter below serves four keys; JSON nulls come through as null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "_recordId")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "_totalSize")

  private val nullableListOfQuestionModelAdapter: JsonAdapter<List<QuestionModel>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, QuestionModel::class.java),
      emptySet(), "_list")

  /**
   * Set on the first read that needs it; two threads racing here each store an equivalent
   * constructor.
   */
  @Volatile
  private var constructorRef: Constructor<PaperInfoModel>? = null

  /**
   * 36 is the exact length of "GeneratedJsonAdapter(PaperInfoModel)": 21 + 14 + 1 characters.
   */
  override fun toString(): String = StringBuilder(36)
      .append("GeneratedJsonAdapter(").append("PaperInfoModel").append(')')
      .toString()

  override fun fromJson(reader: JsonReader): PaperInfoModel {
    reader.beginObject()
    // Starts with every bit set, and key i clears bit i, so the low eight bits that stay set mark
    // parameters never seen. An explicit JSON null still clears its bit and yields null rather
    // than the default, and a repeated key overwrites the earlier value.
    var _mask0 = -1
    var _recordId: String? = null
    var _totalSize: Int? = null
    var _pageOffset: Int? = null
    var _lastQuestionId: String? = null
    var _lastQuestionNo: String? = null
    var _duration: Int? = null
    var _remainingTime: Int? = null
    var _list: List<QuestionModel>? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          _recordId = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0x1.inv()
        }
        1 -> {
          _totalSize = nullableIntAdapter.fromJson(reader)
          _mask0 = _mask0 and 0x2.inv()
        }
        2 -> {
          _pageOffset = nullableIntAdapter.fromJson(reader)
          _mask0 = _mask0 and 0x4.inv()
        }
        3 -> {
          _lastQuestionId = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0x8.inv()
        }
        4 -> {
          _lastQuestionNo = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0x10.inv()
        }
        5 -> {
          _duration = nullableIntAdapter.fromJson(reader)
          _mask0 = _mask0 and 0x20.inv()
        }
        6 -> {
          _remainingTime = nullableIntAdapter.fromJson(reader)
          _mask0 = _mask0 and 0x40.inv()
        }
        7 -> {
          _list = nullableListOfQuestionModelAdapter.fromJson(reader)
          _mask0 = _mask0 and 0x80.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // True only when every key appeared. For example, JSON without "duration" and "list" leaves
    // 0x20 and 0x80 set, giving 0xffffffa0, so the reflective branch runs.
    if (_mask0 == 0xffffff00.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return PaperInfoModel(
          _recordId,
          _totalSize,
          _pageOffset,
          _lastQuestionId,
          _lastQuestionNo,
          _duration,
          _remainingTime,
          _list)
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<PaperInfoModel> = this.constructorRef ?:
          PaperInfoModel::class.java.getDeclaredConstructor(String::class.java,
              Int::class.javaObjectType, Int::class.javaObjectType, String::class.java,
              String::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
              List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      // Set bits make the constructor use defaults for those slots and ignore the nulls passed
      // there; the trailing null fills the marker parameter.
      return localConstructor.newInstance(
          _recordId,
          _totalSize,
          _pageOffset,
          _lastQuestionId,
          _lastQuestionNo,
          _duration,
          _remainingTime,
          _list,
          _mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: PaperInfoModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("recordId")
    nullableStringAdapter.toJson(writer, value_._recordId)
    writer.name("totalSize")
    nullableIntAdapter.toJson(writer, value_._totalSize)
    writer.name("pageOffset")
    nullableIntAdapter.toJson(writer, value_._pageOffset)
    writer.name("lastQuestionId")
    nullableStringAdapter.toJson(writer, value_._lastQuestionId)
    writer.name("lastQuestionNo")
    // The property names differ from the keys from here on (lastQuestionNo, duration,
    // remainingTime), so renaming either side means keeping this mapping in step.
    nullableStringAdapter.toJson(writer, value_._lastQuestionNumber)
    writer.name("duration")
    nullableIntAdapter.toJson(writer, value_._examDuration)
    writer.name("remainingTime")
    nullableIntAdapter.toJson(writer, value_._examRemainingTime)
    writer.name("list")
    nullableListOfQuestionModelAdapter.toJson(writer, value_._list)
    writer.endObject()
  }
}
