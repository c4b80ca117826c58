/*
 * Converts HeartbeatArgs to and from a JSON object with one required string member, hash. fromJson
 * skips unknown names and their values, keeps the last hash it sees, and builds the object only
 * after the closing brace. toJson writes hash through the Moshi String adapter.
 */
package com.m360.android.core.attempt.data.api.entity.online

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class HeartbeatArgsJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<HeartbeatArgs>() {
  private val options: JsonReader.Options = JsonReader.Options.of("hash")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "hash")

  public override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("HeartbeatArgs").append(')') }

  public override fun fromJson(reader: JsonReader): HeartbeatArgs {
    var hash: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          // A JSON null for hash fails here, while a missing hash fails only after endObject, when
          // the object is built.
          hash = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hash", "hash",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName consumes the unmatched name and skipValue the whole value, so the loop stays
          // aligned on the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return HeartbeatArgs(
        hash = hash ?: throw Util.missingProperty("hash", "hash", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: HeartbeatArgs?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("hash")
    this.stringAdapter.toJson(writer, value_.hash)
    writer.endObject()
  }
}
