/*
 * Reads and writes ApiCorrection as a JSON object whose seven keys are mapped to differently named
 * properties: "correction" goes to correctionText, "answer" to booleanCorrection, "answers" to
 * mcCorrection, "gaps" to gapsCorrection, "list" to linkerOrOrderCorrection and "areas" to
 * areaCorrection. fromJson walks the object and hands each known value to a per-type delegate
 * adapter. Each key it reads clears one bit of a mask. If every key was present, it calls the
 * primary constructor. Otherwise it calls Kotlin's synthetic default-argument constructor, found
 * by reflection and cached, with that mask so that absent properties get their declared defaults.
 */
package com.m360.android.core.courseelement.data.api.entity.correction

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ApiCorrectionJsonAdapter(moshi: Moshi) : JsonAdapter<ApiCorrection>() {
  /**
   * Caches the synthetic constructor after the first object that lacks a key. Volatile makes a
   * cached value visible across threads; a race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<ApiCorrection>? = null

  /**
   * The position of each name here is the index selectName returns, and index i clears bit i of
   * mask0, so reordering this list changes which property each key fills.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "correction",
      "answer", "answers", "gaps", "list", "areas")

  /**
   * One Boolean adapter serves both "success" and "answer".
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "success")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "correctionText")

  private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
      emptySet(), "mcCorrection")

  private val nullableListOfApiGapAdapter: JsonAdapter<List<ApiGap>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ApiGap::class.java), emptySet(),
      "gapsCorrection")

  private val nullableListOfApiLinkerOrOrderCorrectionItemAdapter:
      JsonAdapter<List<ApiLinkerOrOrderCorrectionItem>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      ApiLinkerOrOrderCorrectionItem::class.java), emptySet(), "linkerOrOrderCorrection")

  private val nullableListOfApiAreaCorrectionItemAdapter:
      JsonAdapter<List<ApiAreaCorrectionItem>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ApiAreaCorrectionItem::class.java),
      emptySet(), "areaCorrection")

  override fun toString(): String = buildString(35) {
    append("GeneratedJsonAdapter(").append("ApiCorrection").append(')') }

  override fun fromJson(reader: JsonReader): ApiCorrection {
    var success: Boolean? = null
    var correctionText: String? = null
    var booleanCorrection: Boolean? = null
    var mcCorrection: List<Int>? = null
    var gapsCorrection: List<ApiGap>? = null
    var linkerOrOrderCorrection: List<ApiLinkerOrOrderCorrectionItem>? = null
    var areaCorrection: List<ApiAreaCorrectionItem>? = null
    // All 32 bits start set; a set bit i means parameter i was never read and should take its
    // default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          success = nullableBooleanAdapter.fromJson(reader)
          // 0xfffffffe is every bit but bit 0, so this clears only the "success" bit; each later
          // branch clears the next bit up.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          correctionText = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          booleanCorrection = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          mcCorrection = nullableListOfIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          gapsCorrection = nullableListOfApiGapAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          linkerOrOrderCorrection =
              nullableListOfApiLinkerOrOrderCorrectionItemAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          areaCorrection = nullableListOfApiAreaCorrectionItemAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        -1 -> { // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffff80 means the low seven bits are all clear, so all seven keys were seen, even with
    // null values. If only "gaps" is missing, bit 4 stays set and mask0 is 0xffffff90, which takes
    // the reflective path.
    if (mask0 == 0xffffff80.toInt()) {
      return ApiCorrection(
        success,
        correctionText,
        booleanCorrection,
        mcCorrection,
        gapsCorrection,
        linkerOrOrderCorrection,
        areaCorrection
      )
    } else {
      // The synthetic signature is the seven property types, then an int mask, then the marker
      // type that keeps it apart from the primary constructor.
      val localConstructor: Constructor<ApiCorrection> = this.constructorRef ?:
          ApiCorrection::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
          String::class.java, Boolean::class.javaObjectType, List::class.java, List::class.java,
          List::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The trailing null fills the marker parameter.
      return localConstructor.newInstance(
        success,
        correctionText,
        booleanCorrection,
        mcCorrection,
        gapsCorrection,
        linkerOrOrderCorrection,
        areaCorrection,
        mask0,
        null
      )
    }
  }

  /**
   * Every key name is emitted in a fixed order. Under Moshi's default serializeNulls=false, a null
   * value makes the writer drop that name, so null properties are left out of the output.
   */
  override fun toJson(writer: JsonWriter, value_: ApiCorrection?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    nullableBooleanAdapter.toJson(writer, value_.success)
    writer.name("correction")
    nullableStringAdapter.toJson(writer, value_.correctionText)
    writer.name("answer")
    nullableBooleanAdapter.toJson(writer, value_.booleanCorrection)
    writer.name("answers")
    nullableListOfIntAdapter.toJson(writer, value_.mcCorrection)
    writer.name("gaps")
    nullableListOfApiGapAdapter.toJson(writer, value_.gapsCorrection)
    writer.name("list")
    nullableListOfApiLinkerOrOrderCorrectionItemAdapter.toJson(writer, value_.linkerOrOrderCorrection)
    writer.name("areas")
    nullableListOfApiAreaCorrectionItemAdapter.toJson(writer, value_.areaCorrection)
    writer.endObject()
  }

}
