/*
 * Converts PostResponseBody to and from JSON objects with Moshi. Reading walks the object's keys
 * once and matches each one against a fixed name table. Each value goes to a String, Any or
 * Boolean adapter taken from the Moshi instance at construction. The body is built only after
 * endObject, once all four keys have been seen. Writing uses the same nested adapters and emits
 * the keys in a fixed order.
 */
package com.m360.android.core.attempt.data.api.entity.online.answer

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PostResponseBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PostResponseBody>() {
    /**
     * The index order here sets the when branches in fromJson: course is 0, self is 1, attempt is
     * 2 and updateChallengers is 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("course", "self", "attempt",
        "updateChallengers")

    /**
     * A single String adapter serves both course and attempt.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "course")

    private val anyAdapter: JsonAdapter<Any> = moshi.adapter(Any::class.java, emptySet(), "self")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "updateChallengers")

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("PostResponseBody").append(')')
    }

    /**
     * The fields start as null so that a key missing from the JSON can be detected after the loop.
     * If a key appears twice, the later value overwrites the earlier one.
     */
    override fun fromJson(reader: JsonReader): PostResponseBody {
        var course: String? = null
        var self: Any? = null
        var attempt: String? = null
        var updateChallengers: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for any other key.
            when (reader.selectName(options)) {
                // If the nested adapter reads a value as null, this throws instead of storing it,
                // and the same holds for all four keys.
                0 -> course = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("course",
                        "course", reader)
                1 -> self = anyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("self", "self",
                        reader)
                2 -> attempt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("attempt",
                        "attempt", reader)
                3 -> updateChallengers = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("updateChallengers", "updateChallengers", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well leaves the reader on the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key missing from the object throws missingProperty here, so a body is built only when
        // all four keys were present and non-null.
        return PostResponseBody(
                course = course ?: throw Util.missingProperty("course", "course", reader),
                self = self ?: throw Util.missingProperty("self", "self", reader),
                attempt = attempt ?: throw Util.missingProperty("attempt", "attempt", reader),
                updateChallengers = updateChallengers ?: throw
                        Util.missingProperty("updateChallengers", "updateChallengers", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: PostResponseBody?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as in options.
        writer.beginObject()
        writer.name("course")
        stringAdapter.toJson(writer, value_.course)
        writer.name("self")
        anyAdapter.toJson(writer, value_.self)
        writer.name("attempt")
        stringAdapter.toJson(writer, value_.attempt)
        writer.name("updateChallengers")
        booleanAdapter.toJson(writer, value_.updateChallengers)
        writer.endObject()
    }
}
