/*
 * Converts AttemptHeartbeatResponse to and from a JSON object with the keys globalTime and hash.
 * fromJson collects both values in nullable locals and skips unknown keys. It builds the object
 * only after endObject, once both keys have been seen. Neither field has a default, so no mask or
 * reflective constructor is involved.
 */
package com.m360.android.core.attempt.data.api.entity.online

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AttemptHeartbeatResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AttemptHeartbeatResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("globalTime", "hash")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "globalTime")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "hash")

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("AttemptHeartbeatResponse").append(')') 
  }

  override fun fromJson(reader: JsonReader): AttemptHeartbeatResponse {
    var globalTime: Long? = null
    var hash: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null fails here with unexpectedNull, while a key that never appears
          // fails later with missingProperty.
          globalTime = longAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("globalTime", "globalTime", reader)
        }
        1 -> {
          hash = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("hash", "hash", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If a key repeats, the last value read wins, because each case simply overwrites its local.
    return AttemptHeartbeatResponse(
        globalTime = globalTime ?: throw Util.missingProperty("globalTime", "globalTime", reader),
        hash = hash ?: throw Util.missingProperty("hash", "hash", reader)
    )
  }

  /**
   * Passing null throws, so callers that need null output must wrap the adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value: AttemptHeartbeatResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("globalTime")
    longAdapter.toJson(writer, value.globalTime)
    writer.name("hash")
    stringAdapter.toJson(writer, value.hash)
    writer.endObject()
  }
}
