/*
 * Maps AttemptStartResponse to a JSON object whose only known key is _id, exposed as the id
 * property. Reading skips every other key and requires _id to be present and non-null. Writing
 * emits only _id.
 */
package com.m360.android.core.attempt.data.api.entity.online

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AttemptStartResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AttemptStartResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("_id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("AttemptStartResponse").append(')') 
  }

  override fun fromJson(reader: JsonReader): AttemptStartResponse {
    var id: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null fails immediately, and the error names both the property id and the JSON
          // key _id.
          id = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("id", "_id", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If _id never appeared, id is still null here and missingProperty throws.
    return AttemptStartResponse(
        id = id ?: throw Util.missingProperty("id", "_id", reader)
    )
  }

  /**
   * A null value throws instead of writing JSON null.
   */
  override fun toJson(writer: JsonWriter, value: AttemptStartResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("_id")
    stringAdapter.toJson(writer, value.id)
    writer.endObject()
  }
}
