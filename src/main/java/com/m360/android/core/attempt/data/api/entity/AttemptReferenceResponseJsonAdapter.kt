/*
 * Reads and writes AttemptReferenceResponse as a JSON object through Moshi. fromJson fills locals
 * from the known keys, skips unknown ones, and records in a bit mask which keys were seen. When
 * all four keys appeared, it calls the primary constructor. Otherwise it calls the defaults
 * constructor reflectively and caches it in constructorRef. toJson always writes all four keys,
 * passing null strings to the string adapter.
 */
package com.m360.android.core.attempt.data.api.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AttemptReferenceResponseJsonAdapter (
  moshi: Moshi,
) : JsonAdapter<AttemptReferenceResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("freeAttempt", "programSession", "attempt", "index")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "freeAttempt")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "index")

  @Volatile
  private var constructorRef: Constructor<AttemptReferenceResponse>? = null

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("AttemptReferenceResponse").append(')') 
  }

  override fun fromJson(reader: JsonReader): AttemptReferenceResponse {
    var freeAttempt: String? = null
    var programId: String? = null
    var attempt: String? = null
    var index: Int? = 0
    // Bits 0 to 3 start set, meaning "use the default", and reading key n clears bit n. Example:
    // if only freeAttempt and index are present, the mask ends as 0xFFFFFFF6, so programId and
    // attempt take their defaults.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          freeAttempt = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x0000_0001.inv()
        }
        1 -> {
          programId = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x0000_0002.inv()
        }
        2 -> {
          attempt = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x0000_0004.inv()
        }
        3 -> {
          // A JSON null for index is an error rather than a fallback to the default 0.
          index = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("index", "index", reader)
          mask = mask and 0x0000_0008.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All four low bits cleared means every key was present, so no default is needed.
    if (mask == 0xfffffff0.toInt()) {
      return AttemptReferenceResponse(
          freeAttempt = freeAttempt,
          programId = programId,
          attempt = attempt,
          index = index!!
      )
    }
    // The defaults constructor takes the four values, then the mask and a marker argument passed
    // as null. With the volatile cache, concurrent calls at worst repeat the lookup.
    val localConstructor: Constructor<AttemptReferenceResponse> = this.constructorRef ?:
        AttemptReferenceResponse::class.java.getDeclaredConstructor(String::class.java,
        String::class.java, String::class.java, Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructor.newInstance(
        freeAttempt,
        programId,
        attempt,
        index,
        mask,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: AttemptReferenceResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("freeAttempt")
    nullableStringAdapter.toJson(writer, value.freeAttempt)
    writer.name("programSession")
    nullableStringAdapter.toJson(writer, value.programId)
    writer.name("attempt")
    nullableStringAdapter.toJson(writer, value.attempt)
    writer.name("index")
    intAdapter.toJson(writer, value.index)
    writer.endObject()
  }
}
