/*
 * Moshi adapter that maps a JSON object with an integer progress field to UpdateAttemptResponse
 * and back. A bit mask records whether progress was read. If it was, the plain constructor is
 * called. Otherwise the Kotlin default-arguments constructor is used, which is found by reflection
 * once, kept in constructorRef, and applies the class default of 0.
 */
package com.m360.android.core.attempt.data.api.entity.online

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

class UpdateAttemptResponseJsonAdapter(moshi: Moshi) : JsonAdapter<UpdateAttemptResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("progress")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "progress")

  /**
   * Volatile so that a constructor cached by one thread is visible to the others. A race between
   * threads only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<UpdateAttemptResponse>? = null

    override fun toString(): String = StringBuilder(43)
        .append("GeneratedJsonAdapter(").append("UpdateAttemptResponse").append(')')
        .toString()

    override fun fromJson(reader: JsonReader): UpdateAttemptResponse {
    var progress = 0
    reader.beginObject()
    var mask0 = -1
    loop@ while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // A JSON null for progress throws instead of falling back to 0.
            progress = intAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("progress", "progress", reader)
            mask0 = mask0 and (1 shl 0).inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"progress": 40} clears bit 0, giving -2, and returns progress 40. For {} the
    // mask stays -1 and the result has progress 0.
    if (mask0 == 0xfffffffe.toInt()) {
        return UpdateAttemptResponse(progress)
    }
    var localConstructor = constructorRef
    if (localConstructor == null) {
        localConstructor = UpdateAttemptResponse::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        constructorRef = localConstructor
    }
      return localConstructor.newInstance(progress,    mask0, null)
  }

    override fun toJson(writer: JsonWriter, value_: UpdateAttemptResponse?) {
      if (value_ == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
    writer.beginObject()
    writer.name("progress")
    intAdapter.toJson(writer, value_.progress)
    writer.endObject()
  }
}
