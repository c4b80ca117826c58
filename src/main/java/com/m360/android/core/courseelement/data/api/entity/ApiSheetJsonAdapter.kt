/*
 * Reads and writes an ApiSheet. fromJson collects each known key into a local and records in a bit
 * mask which optional keys appeared. When all five optional keys were read it calls the primary
 * constructor. Otherwise it calls Kotlin's defaults constructor, found once by reflection and
 * cached, so that ApiSheet's own defaults fill in the keys that were missing. _id is required both
 * as a key and as a non-null value. toJson writes all six keys in a fixed order.
 */
package com.m360.android.core.courseelement.data.api.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import org.joda.time.DateTime
import java.lang.reflect.Constructor

/**
 * Reads and writes ApiSheet using the JSON keys in options. Unknown keys are skipped on read.
 */
class ApiSheetJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ApiSheet>() {
  /**
   * A name's index here is its branch number in fromJson and the bit cleared in mask0, so this
   * list must stay in the ApiSheet constructor's parameter order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("_id", "author", "name",
      "modifiedAt", "media", "body")

  /**
   * The third argument only names the property in Moshi's error messages.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "author")

  private val nullableDateTimeAdapter: JsonAdapter<DateTime?> = moshi.adapter(DateTime::class.java,
      emptySet(), "modifiedAt")

  /**
   * Volatile so that a constructor looked up on one thread is visible to others; two threads
   * racing here both look it up, which only repeats the reflection.
   */
  @Volatile
  private var constructorRef: Constructor<ApiSheet>? = null

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("ApiSheet").append(')') }

  override fun fromJson(reader: JsonReader): ApiSheet {
    var id: String? = null
    var author: String? = null
    var name: String? = null
    var modifiedAt: DateTime? = null
    var linkedMedia: String? = null
    var body: String? = null
    // Each bit stands for one constructor parameter. A cleared bit means that key was read, so its
    // value replaces the default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // _id has no bit to clear because it has no default; an explicit null fails here at once.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "_id", reader)
        1 -> {
          // An explicit null still clears the bit, so "author": null gives null rather than
          // ApiSheet's default.
          author = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          name = nullableStringAdapter.fromJson(reader)
          // Clears bit 2 (value 4). For example, a body holding only _id and name leaves the mask
          // at 0xfffffffb, which sends it down the defaults path.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          modifiedAt = nullableDateTimeAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          linkedMedia = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          body = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName drops the unknown key so that skipValue can discard its whole value, nested
          // objects and arrays included.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All optional properties were present, so the primary constructor can be used directly
    if (mask0 == 0xffffffc1.toInt()) {
      // _id is checked again here because it may never have appeared in the object.
      return ApiSheet(
          id = id ?: throw Util.missingProperty("id", "_id", reader),
          author = author,
          name = name,
          modifiedAt = modifiedAt,
          linkedMedia = linkedMedia,
          body = body)
    }
    // Kotlin's synthetic defaults constructor takes the six parameters, then the mask and a
    // marker argument, passed as null.
    val localConstructor: Constructor<ApiSheet> = this.constructorRef ?:
        ApiSheet::class.java.getDeclaredConstructor(String::class.java, String::class.java,
            String::class.java, DateTime::class.java, String::class.java, String::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            // Caching means the reflective lookup runs at most once per adapter instance in the
            // usual case.
            this.constructorRef = it }
    // In the mask, set bits make the constructor use ApiSheet's default and cleared bits keep the
    // value passed. With only _id and name read, author, modifiedAt, linkedMedia and body take
    // their defaults.
    return localConstructor.newInstance(
        id ?: throw Util.missingProperty("id", "_id", reader),
        author,
        name,
        modifiedAt,
        linkedMedia,
        body,
        mask0,
        null
    )
  }

  /**
   * Keys are written under the names fromJson expects, with linkedMedia under "media", so the
   * output reads back into a sheet with the same values.
   */
  override fun toJson(writer: JsonWriter, value_: ApiSheet?) {
    // Null is rejected here. Callers that need null support wrap this adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("_id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("author")
    // Whether null values appear in the output depends on the writer's serializeNulls setting.
    nullableStringAdapter.toJson(writer, value_.author)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("modifiedAt")
    nullableDateTimeAdapter.toJson(writer, value_.modifiedAt)
    writer.name("media")
    nullableStringAdapter.toJson(writer, value_.linkedMedia)
    writer.name("body")
    nullableStringAdapter.toJson(writer, value_.body)
    writer.endObject()
  }
}
