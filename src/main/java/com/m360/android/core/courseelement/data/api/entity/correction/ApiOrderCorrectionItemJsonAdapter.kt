/*
 * Reads and writes ApiOrderCorrectionItem, where both "label" and "index" are required. An
 * explicit null for either throws inside the loop through unexpectedNull. A missing key throws
 * after the object ends through missingProperty. Since neither property has a default, there is no
 * presence mask and no reflective constructor: the data class constructor is called directly.
 */
package com.m360.android.core.courseelement.data.api.entity.correction

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ApiOrderCorrectionItemJsonAdapter(moshi: Moshi) : JsonAdapter<ApiOrderCorrectionItem>() {
  private val options: JsonReader.Options = JsonReader.Options.of("label", "index")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "label")

  /**
   * The primitive int adapter cannot return null for a number, but a JSON null still reaches the
   * elvis check below.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "index")

  override fun toString(): String = buildString(44) {
    append("GeneratedJsonAdapter(").append("ApiOrderCorrectionItem").append(')') }

  override fun fromJson(reader: JsonReader): ApiOrderCorrectionItem {
    var label: String? = null
    var index: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Keeps the last value if the same key appears twice.
        0 -> label = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("label", "label", reader)
        1 -> index = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("index", "index", reader)
        -1 -> { // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing keys are checked only here, once the whole object is consumed, so the error reports
    // the object's path.
    return ApiOrderCorrectionItem(
        label = label ?: throw Util.missingProperty("label", "label", reader),
        index = index ?: throw Util.missingProperty("index", "index", reader)
    )
  }

  /**
   * Writes "label" then "index", the reverse order of nothing else; both are non-null, so both
   * keys always appear.
   */
  override fun toJson(writer: JsonWriter, value_: ApiOrderCorrectionItem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("label")
    stringAdapter.toJson(writer, value_.label)
    writer.name("index")
    intAdapter.toJson(writer, value_.index)
    writer.endObject()
  }

}
