/*
 * Converts StartAttemptArgs to and from a JSON object with a required string course and an
 * optional string programSession. fromJson rejects a null or missing course. It accepts
 * programSession as null or absent, and both give null. toJson writes course, then programSession.
 */
package com.m360.android.core.attempt.data.api.entity.online

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class StartAttemptArgsJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<StartAttemptArgs>() {
  private val options: JsonReader.Options = JsonReader.Options.of("course", "programSession")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "course")

  /**
   * This is a separate nullable adapter, so a JSON null for programSession passes through instead
   * of throwing as it does for course.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "programSession")

  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("StartAttemptArgs").append(')') }

  public override fun fromJson(reader: JsonReader): StartAttemptArgs {
    var course: String? = null
    var programSession: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          course = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("course",
              "course", reader)
        }
        1 -> {
          // Presence is not tracked here: an absent member and an explicit null both leave
          // programSession null.
          programSession = this.nullableStringAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return StartAttemptArgs(
        course = course ?: throw Util.missingProperty("course", "course", reader),
        programSession = programSession
    )
  }

  public override fun toJson(writer: JsonWriter, value_: StartAttemptArgs?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("course")
    this.stringAdapter.toJson(writer, value_.course)
    writer.name("programSession")
    // A null programSession reaches the writer as null; whether the name is emitted then depends
    // on the writer's serializeNulls setting.
    this.nullableStringAdapter.toJson(writer, value_.programSession)
    writer.endObject()
  }
}
