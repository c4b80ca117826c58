/*
 * Moshi adapter that reads a JSON object into UpdateAttemptArgs and writes its single required
 * string back. Unknown keys are skipped while reading. A missing or null value makes reading fail
 * instead of producing an object.
 */
package com.m360.android.core.attempt.data.api.entity.online

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet

class UpdateAttemptArgsJsonAdapter(moshi: Moshi) : JsonAdapter<UpdateAttemptArgs>() {
  private val options: JsonReader.Options = JsonReader.Options.of("lastPlayedElement")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "lastPlayedElement")

    override fun toString(): String = StringBuilder(39)
        .append("GeneratedJsonAdapter(").append("UpdateAttemptArgs").append(')')
        .toString()

    override fun fromJson(reader: JsonReader): UpdateAttemptArgs {
    var lastPlayedElement: String? = null
    reader.beginObject()
    loop@ while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // An explicit JSON null throws here, so lastPlayedElement stays null only when the key
            // never appears.
            lastPlayedElement = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("lastPlayedElement", "lastPlayedElement", reader)
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing key ends reading with a missing-property error. With duplicate keys, the last
    // value wins.
    return UpdateAttemptArgs(lastPlayedElement ?: throw Util.missingProperty("lastPlayedElement",
            "lastPlayedElement", reader))
  }

    override fun toJson(writer: JsonWriter, value_: UpdateAttemptArgs?) {
      // Null values are rejected here, so callers that need null support must wrap this adapter
      // with nullSafe().
      if (value_ == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
    writer.beginObject()
    writer.name("lastPlayedElement")
    stringAdapter.toJson(writer, value_.lastPlayedElement)
    writer.endObject()
  }
}
