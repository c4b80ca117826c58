/*
 * Reads and writes CloseAttemptResponse as a JSON object whose only member, result, may be null or
 * absent. fromJson records in a bit mask which parameters it saw. If result appeared, it calls the
 * constructor directly. Otherwise it uses a cached reflective constructor that takes the mask, so
 * the Kotlin default applies. toJson writes moduleResult under the name result.
 */
package com.m360.android.core.attempt.data.api.entity.online

import com.m360.android.core.attempt.core.entity.ApiModuleResult
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class CloseAttemptResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CloseAttemptResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("result")

  private val nullableApiModuleResultAdapter: JsonAdapter<ApiModuleResult?> =
      moshi.adapter(ApiModuleResult::class.java, emptySet(), "moduleResult")

  @Volatile
  private var constructorRef: Constructor<CloseAttemptResponse>? = null

  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("CloseAttemptResponse").append(')') }

  public override fun fromJson(reader: JsonReader): CloseAttemptResponse {
    var moduleResult: ApiModuleResult? = null
    // Each set bit marks a parameter as still unset, so starting at -1 marks every parameter as
    // missing.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          moduleResult = this.nullableApiModuleResultAdapter.fromJson(reader)
          // Bit 0 is cleared even when result is JSON null, so {"result":null} leaves mask0 at -2
          // (0xfffffffe).
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -2 means every parameter was read, so the plain constructor runs; for {} mask0 stays -1 and
    // the reflective path below runs.
    if (mask0 == 0xfffffffe.toInt()) {
      return CloseAttemptResponse(moduleResult)
    }
    // Missing fields fall back to their defaults through the synthetic constructor.
    val localConstructor: Constructor<CloseAttemptResponse> =
        this.constructorRef ?: CloseAttemptResponse::class.java.getDeclaredConstructor(ApiModuleResult::
          class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
    return localConstructor.newInstance(
        moduleResult,
        mask0,
        null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: CloseAttemptResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("result")
    this.nullableApiModuleResultAdapter.toJson(writer, value_.moduleResult)
    writer.endObject()
  }
}
