/*
 * Reads and writes ApiGap as a JSON object with "text" and "alternativeSolutions", using the same
 * two-bit presence mask as the other generated adapters. "text" may be null or absent.
 * "alternativeSolutions" may be absent, in which case the constructor default is used, but an
 * explicit JSON null for it is rejected. The default-argument constructor is looked up by
 * reflection only when a key is missing, and then cached in constructorRef.
 */
package com.m360.android.core.courseelement.data.api.entity.correction

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ApiGapJsonAdapter(moshi: Moshi) : JsonAdapter<ApiGap>() {
  @Volatile
  private var constructorRef: Constructor<ApiGap>? = null

  private val options: JsonReader.Options = JsonReader.Options.of("text", "alternativeSolutions")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "text")

  /**
   * Declared non-null, so a null from this delegate is treated as an error rather than stored.
   */
  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
      emptySet(), "alternativeSolutions")

  override fun toString(): String = buildString(28) {
    append("GeneratedJsonAdapter(").append("ApiGap").append(')') }

  override fun fromJson(reader: JsonReader): ApiGap {
    var text: String? = null
    var alternativeSolutions: List<String>? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          text = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // An explicit null throws a JsonDataException naming the property and the reader path.
          alternativeSolutions = listOfStringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("alternativeSolutions", "alternativeSolutions", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> { // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc has bits 0 and 1 clear, so both keys were read. With only "text" present, mask0
    // is 0xfffffffe and bit 1 tells the synthetic constructor to use the default list.
    if (mask0 == 0xfffffffc.toInt()) {
      return ApiGap(
        text,
        alternativeSolutions as List<String>
      )
    } else {
      // Parameters are text, the list, the int mask and the default-constructor marker, in that
      // order.
      val localConstructor: Constructor<ApiGap> = this.constructorRef ?:
          ApiGap::class.java.getDeclaredConstructor(String::class.java, List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      return localConstructor.newInstance(
        text,
        alternativeSolutions,
        mask0,
        null
      )
    }
  }

  /**
   * Fails on a null ApiGap unless the adapter is wrapped in nullSafe(). The list is written as is,
   * with no null check, because its type is non-null.
   */
  override fun toJson(writer: JsonWriter, value_: ApiGap?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("text")
    nullableStringAdapter.toJson(writer, value_.text)
    writer.name("alternativeSolutions")
    listOfStringAdapter.toJson(writer, value_.alternativeSolutions)
    writer.endObject()
  }

}
