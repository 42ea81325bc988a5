/*
 * Reads and writes SubjectListResp as a JSON object with the keys "data", "message" and "status",
 * handing each value to a Moshi adapter that is built once in the constructor. fromJson gathers
 * the values and records in a bit mask whether "data" was read. If it was, the plain constructor
 * is called; if not, the reflective defaults constructor is used and cached in constructorRef.
 * message and status are assigned as properties afterwards. toJson writes all three keys every
 * time.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SubjectListRespJsonAdapter(moshi: Moshi) : JsonAdapter<SubjectListResp>() {
  /**
   * The option indices 0, 1 and 2 pick the branches in fromJson, so reordering these names changes
   * which branch handles which key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status")

  private val listOfSubjectListModelAdapter: JsonAdapter<List<SubjectListModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SubjectListModel::class.java),
      emptySet(), "subjectList")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "status")

  @Volatile
  private var constructorRef: Constructor<SubjectListResp>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("SubjectListResp").append(')') }

  override fun fromJson(reader: JsonReader): SubjectListResp {
    var subjectList: List<SubjectListModel>? = null
    var message: String? = null
    var status: Int? = null
    // A set bit means the constructor parameter at that position was not read and should take its
    // default; -1 starts with every parameter marked missing.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for "data" throws rather than falling back to the default list.
          subjectList = listOfSubjectListModelAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("subjectList", "data", reader)
          // Clearing bit 0 marks subjectList as supplied, so -1 becomes 0xfffffffe.
          mask0 = mask0 and 0x1.inv()
        }
        1 -> message = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("message", "message", reader)
        2 -> status = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("status", "status", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only bit 0 is ever cleared, so 0xfffffffe means "data" was present and the ordinary
    // constructor can take the list.
    return if (mask0 == 0xfffffffe.toInt()) {
      @Suppress("UNCHECKED_CAST")
      SubjectListResp(
        subjectList = subjectList as List<SubjectListModel>
      ).apply {
        // message and status are not constructor parameters; when a key is missing, the value the
        // constructor set is kept.
        this.message = message ?: this.message
        this.status = status ?: this.status
      }
    } else {
      // The reflective lookup runs only while constructorRef is empty, and @Volatile lets other
      // threads see the stored constructor.
      val localConstructor = this.constructorRef ?:
          SubjectListResp::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // subjectList is null here with bit 0 still set, so the defaults constructor fills in the
      // declared default list.
      localConstructor.newInstance(
          subjectList,
          mask0,
          null
      ).apply {
        this.message = message ?: this.message
        this.status = status ?: this.status
      }
    }
  }

  /**
   * A null value throws, and keys are always written in the same order, even when values equal
   * their defaults.
   */
  override fun toJson(writer: JsonWriter, value_: SubjectListResp?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    listOfSubjectListModelAdapter.toJson(writer, value_.subjectList)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.name("status")
    intAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}
