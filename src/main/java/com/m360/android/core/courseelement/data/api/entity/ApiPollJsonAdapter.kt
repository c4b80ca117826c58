/*
 * Parses and writes ApiPoll objects as JSON through Moshi, mapping server keys such as "_id",
 * "media" and "qtype" to Kotlin properties. fromJson reads keys in any order, keeps each value in
 * a local and records in a bit mask which defaultable keys it saw. If every one of them was
 * present, it calls the constructor directly. Otherwise it calls a cached reflective constructor
 * so that Kotlin fills in the defaults. toJson writes the properties back under the same key
 * names.
 */
package com.m360.android.core.courseelement.data.api.entity

import com.m360.android.core.courseelement.core.entity.ApiOpenModeType
import com.m360.android.core.courseelement.core.entity.ApiQuestionType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import org.joda.time.DateTime
import java.lang.reflect.Constructor

class ApiPollJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ApiPoll>() {
  /**
   * The position of each name here is the index selectName returns and the bit used in mask0, so
   * reordering or inserting names breaks both the when branches and the mask check.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("_id", "author", "name",
      "modifiedAt", "media", "createdFor", "description", "qtype", "order", "answers",
      "openMode")

  /**
   * The last argument names the property in the error Moshi raises if it cannot build an adapter
   * for this type.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "author")

  private val nullableDateTimeAdapter: JsonAdapter<DateTime?> = moshi.adapter(DateTime::class.java,
      emptySet(), "modifiedAt")

  private val apiQuestionTypeAdapter: JsonAdapter<ApiQuestionType> =
      moshi.adapter(ApiQuestionType::class.java, emptySet(), "questionType")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "order")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "answers")

  private val nullableApiOpenModeTypeAdapter: JsonAdapter<ApiOpenModeType?> =
      moshi.adapter(ApiOpenModeType::class.java, emptySet(), "openMode")

  /**
   * Volatile so that a constructor cached by one thread is visible to other threads calling
   * fromJson.
   */
  @Volatile
  private var constructorRef: Constructor<ApiPoll>? = null

  /**
   * Capacity 29 is exactly the length of "GeneratedJsonAdapter(ApiPoll)".
   */
  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("ApiPoll").append(')') }

  override fun fromJson(reader: JsonReader): ApiPoll {
    var id: String? = null
    var author: String? = null
    var name: String? = null
    var modifiedAt: DateTime? = null
    var linkedMedia: String? = null
    var createdFor: String? = null
    var description: String? = null
    var questionType: ApiQuestionType? = null
    var order: Boolean? = false
    var answers: List<String>? = null
    var openMode: ApiOpenModeType? = null
    // Starts with all bits set. Reading key index i clears bit i for each defaultable property, so
    // any bit still set at the end marks a key absent from the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are skipped with their whole value, so extra server fields do not fail
          // parsing.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit null here throws unexpectedNull at once. A missing "_id" key is only caught
        // after the loop, by missingProperty.
        0 -> id = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("id", "_id", reader)
        1 -> {
          author = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          modifiedAt = nullableDateTimeAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          linkedMedia = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        5 -> {
          createdFor = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 5).inv()
        }
        6 -> {
          description = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 6).inv()
        }
        // "qtype" is required, like "_id", so it clears no bit: bits 0 and 7 stay set.
        7 -> questionType = apiQuestionTypeAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("questionType", "qtype", reader)
        8 -> {
          // Unlike the other defaultable keys, "order" may be absent but may not be null.
          order = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("order", "order", reader)
          mask0 = mask0 and (1 shl 8).inv()
        }
        9 -> {
          answers = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 9).inv()
        }
        10 -> {
          openMode = nullableApiOpenModeTypeAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 10).inv()
        }
        else -> Unit
      }
    }
    reader.endObject()
    // All optional properties were present, so the primary constructor can be used directly
    if (mask0 == 0xfffff881.toInt()) {
      // mask0 equals 0xfffff881 only when bits 1–6 and 8–10 were all cleared. For example, if
      // "author" is missing, bit 1 stays set, mask0 is 0xfffff883, and control falls to the
      // reflective path below.
      return ApiPoll(
          id = id ?: throw Util.missingProperty("id", "_id", reader),
          author = author,
          name = name,
          modifiedAt = modifiedAt,
          linkedMedia = linkedMedia,
          createdFor = createdFor,
          description = description,
          questionType = questionType ?: throw Util.missingProperty("questionType", "qtype",
              reader),
          order = order!!,
          answers = answers,
          openMode = openMode)
    }
    // Looks up Kotlin's synthetic defaults constructor (the real parameters plus an int mask and a
    // marker) once and caches it. Two threads racing here only repeat the lookup.
    val localConstructor: Constructor<ApiPoll> = this.constructorRef ?:
        ApiPoll::class.java.getDeclaredConstructor(String::class.java, String::class.java,
            String::class.java, DateTime::class.java, String::class.java, String::class.java,
            String::class.java, ApiQuestionType::class.java, Boolean::class.javaPrimitiveType,
            List::class.java, ApiOpenModeType::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // In mask0, each set bit tells the synthetic constructor to use the declared default for that
    // parameter instead of the passed value. So an absent "order" gets ApiPoll's default, not the
    // local false.
    return localConstructor.newInstance(
        id ?: throw Util.missingProperty("id", "_id", reader),
        author,
        name,
        modifiedAt,
        linkedMedia,
        createdFor,
        description,
        questionType ?: throw Util.missingProperty("questionType", "qtype", reader),
        order,
        answers,
        openMode,
        mask0,
        null
    )
  }

  /**
   * Keys are written in the same order as options. A null value throws; callers must wrap the
   * adapter with nullSafe() to allow null.
   */
  override fun toJson(writer: JsonWriter, value_: ApiPoll?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("_id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("author")
    nullableStringAdapter.toJson(writer, value_.author)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("modifiedAt")
    nullableDateTimeAdapter.toJson(writer, value_.modifiedAt)
    writer.name("media")
    nullableStringAdapter.toJson(writer, value_.linkedMedia)
    writer.name("createdFor")
    nullableStringAdapter.toJson(writer, value_.createdFor)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("qtype")
    apiQuestionTypeAdapter.toJson(writer, value_.questionType)
    writer.name("order")
    booleanAdapter.toJson(writer, value_.order)
    writer.name("answers")
    nullableListOfStringAdapter.toJson(writer, value_.answers)
    writer.name("openMode")
    nullableApiOpenModeTypeAdapter.toJson(writer, value_.openMode)
    writer.endObject()
  }
}
