/*
 * Converts CloseAttemptArgs to and from a JSON object with two required boolean members,
 * programSession and finished. fromJson matches each name against the prebuilt options table and
 * collects the values in locals, building the object only once the closing brace is read. toJson
 * writes both members in a fixed order. One Moshi Boolean adapter serves both fields.
 */
package com.m360.android.core.attempt.data.api.entity.online

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class CloseAttemptArgsJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CloseAttemptArgs>() {
  /**
   * The index order here must match the when branches in fromJson: 0 is programSession and 1 is
   * finished.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("programSession", "finished")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::
      class.java, emptySet(), "programSession")

  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("CloseAttemptArgs").append(')') }

  public override fun fromJson(reader: JsonReader): CloseAttemptArgs {
    var programSession: Boolean? = null
    var finished: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          // An explicit JSON null fails here at once, but an absent member only fails after
          // endObject, so the two cases raise different errors.
          programSession = this.booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("programSession", "programSession", reader)
        }
        1 -> {
          finished = this.booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("finished", "finished", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue drops the whole value, nested objects or arrays included, so the loop
          // resumes at the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return CloseAttemptArgs(
        programSession = programSession ?: throw Util.missingProperty("programSession",
            "programSession", reader),
        finished = finished ?: throw Util.missingProperty("finished", "finished", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: CloseAttemptArgs?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("programSession")
    this.booleanAdapter.toJson(writer, value_.programSession)
    writer.name("finished")
    this.booleanAdapter.toJson(writer, value_.finished)
    writer.endObject()
  }
}
