/*
 * Converts ApiQuestion to and from JSON with Moshi, mapping JSON keys such as _id, media, qtype
 * and questionYN onto the Kotlin properties. fromJson matches each key against the options table
 * and reads its value with the per-type delegate adapter built in the constructor. It also records
 * in a bitmask which properties with defaults were present. If all of them were present it calls
 * the primary constructor; otherwise it looks up the Kotlin default-argument constructor by
 * reflection once, caches it in constructorRef, and lets the mask choose defaults. toJson writes
 * every property back under the same keys.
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
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor
import org.joda.time.DateTime

internal class ApiQuestionJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ApiQuestion>() {

    /**
     * The index of each name here is the value selectName returns, so this order and the when
     * branches in fromJson must change together; for example, "qtype" is index 7.
     */
    private val options: JsonReader.Options = JsonReader.Options
        .of("_id", "author", "name", "modifiedAt", "media",
            "createdFor", "description", "qtype", "order", "questionYN",
            "answers", "questionText", "list1", "list2", "openMode", "list",
            "image")

    private val stringAdapter: JsonAdapter<String> = moshi
        .adapter(String::class.java, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi
        .adapter(String::class.java, emptySet(), "author")

    private val nullableDateTimeAdapter: JsonAdapter<DateTime?> = moshi
        .adapter(DateTime::class.java, emptySet(), "modifiedAt")

    private val apiQuestionTypeAdapter: JsonAdapter<ApiQuestionType> = moshi
        .adapter(ApiQuestionType::class.java, emptySet(), "questionType")

    /**
     * A non-null delegate: a JSON null for order or questionYN makes fromJson raise an error
     * rather than fall back to a default.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi
        .adapter(Boolean::class.javaPrimitiveType, emptySet(), "order")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi
        .adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "multiChoiceAnswers")

    private val nullableApiOpenModeTypeAdapter: JsonAdapter<ApiOpenModeType?> = moshi
        .adapter(ApiOpenModeType::class.java, emptySet(), "openMode")

    private val nullableApiImageDetailedAdapter: JsonAdapter<ApiImageDetailed?> = moshi
        .adapter(ApiImageDetailed::class.java, emptySet(), "image")

    @Volatile
    private var constructorRef: Constructor<ApiQuestion>? = null

    override fun toString(): String = StringBuilder(33)
        .append("GeneratedJsonAdapter(").append("ApiQuestion").append(')').toString()

    /**
     * Reads one JSON object. Keys may arrive in any order, unknown keys are skipped, and a
     * repeated key keeps the last value read.
     */
    override fun fromJson(reader: JsonReader): ApiQuestion {
        var id: String? = null
        var author: String? = null
        var name: String? = null
        var modifiedAt: DateTime? = null
        var linkedMedia: String? = null
        var createdFor: String? = null
        var description: String? = null
        var questionType: ApiQuestionType? = null
        // These start as false rather than null so they can be passed as primitive booleans to the
        // reflective constructor even when absent; the mask then makes the constructor apply
        // ApiQuestion's own defaults.
        var order: Boolean? = false
        var isYesNoQuestion: Boolean? = false
        var multiChoiceAnswers: List<String>? = null
        var gapQuestionText: String? = null
        var linkerList1: List<String>? = null
        var linkerList2: List<String>? = null
        var openMode: ApiOpenModeType? = null
        var orderList: List<String>? = null
        var image: ApiImageDetailed? = null
        // All 32 bits start set, and each property with a default clears its own bit (1 shl
        // parameter index) when seen. Bits 1 (id) and 128 (questionType) are never cleared because
        // those parameters have no defaults.
        var flag = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // id and questionType are required: an explicit JSON null fails here, while an
                // absent key fails later with missingProperty.
                0 -> id = stringAdapter.fromJson(reader)
                    ?: throw unexpectedNull("id", "_id", reader)
                1 -> {
                    author = nullableStringAdapter.fromJson(reader)
                    flag = flag and 2.inv()
                }
                2 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    flag = flag and 4.inv()
                }
                3 -> {
                    modifiedAt = nullableDateTimeAdapter.fromJson(reader)
                    flag = flag and 8.inv()
                }
                4 -> {
                    linkedMedia = nullableStringAdapter.fromJson(reader)
                    flag = flag and 16.inv()
                }
                5 -> {
                    createdFor = nullableStringAdapter.fromJson(reader)
                    flag = flag and 32.inv()
                }
                6 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    flag = flag and 64.inv()
                }
                7 -> questionType = apiQuestionTypeAdapter.fromJson(reader)
                    ?: throw unexpectedNull("questionType", "qtype", reader)
                8 -> {
                    order = booleanAdapter.fromJson(reader)
                        ?: throw unexpectedNull("order", "order", reader)
                    flag = flag and 256.inv()
                }
                9 -> {
                    isYesNoQuestion = booleanAdapter.fromJson(reader)
                        ?: throw unexpectedNull("isYesNoQuestion", "questionYN", reader)
                    flag = flag and 512.inv()
                }
                10 -> {
                    multiChoiceAnswers = nullableListOfStringAdapter.fromJson(reader)
                    flag = flag and 1024.inv()
                }
                11 -> {
                    gapQuestionText = nullableStringAdapter.fromJson(reader)
                    flag = flag and 2048.inv()
                }
                12 -> {
                    linkerList1 = nullableListOfStringAdapter.fromJson(reader)
                    flag = flag and 4096.inv()
                }
                13 -> {
                    linkerList2 = nullableListOfStringAdapter.fromJson(reader)
                    flag = flag and 8192.inv()
                }
                14 -> {
                    openMode = nullableApiOpenModeTypeAdapter.fromJson(reader)
                    flag = flag and 16384.inv()
                }
                15 -> {
                    orderList = nullableListOfStringAdapter.fromJson(reader)
                    // -32769 and -65537 equal 32768.inv() and 65536.inv(), clearing the bits for
                    // orderList (index 15) and image (index 16).
                    flag = flag and -32769
                }
                16 -> {
                    image = nullableApiImageDetailedAdapter.fromJson(reader)
                    flag = flag and -65537
                }
            }
        }
        reader.endObject()

        // -130943 is -1 minus the sum of all fifteen defaulted bits (130942), so it holds only
        // when every key except _id and qtype was present. For example, JSON lacking only "image"
        // leaves bit 65536 set and gives -65407, which falls through to the reflective path.
        if (flag == -130943) {
            // All parameters with defaults are set, invoke the constructor directly
            return ApiQuestion(
                id = id ?: throw missingProperty("id", "_id", reader),
                author = author,
                name = name,
                modifiedAt = modifiedAt,
                linkedMedia = linkedMedia,
                createdFor = createdFor,
                description = description,
                questionType = questionType ?: throw missingProperty("questionType", "qtype", reader),
                order = order as Boolean,
                isYesNoQuestion = isYesNoQuestion as Boolean,
                multiChoiceAnswers = multiChoiceAnswers,
                gapQuestionText = gapQuestionText,
                linkerList1 = linkerList1,
                linkerList2 = linkerList2,
                openMode = openMode,
                orderList = orderList,
                image = image
            )
        }

        // The parameter types must match ApiQuestion's primary constructor in order, followed by
        // the Int mask and the marker Kotlin adds to default-argument constructors. Changing the
        // class's parameters requires changing this list.
        @Suppress("UNCHECKED_CAST")
        val localConstructor = constructorRef ?:
        ApiQuestion::class.java.getDeclaredConstructor(String::class.java,
            String::class.java, String::class.java, DateTime::class.java,
            String::class.java, String::class.java, String::class.java,
            ApiQuestionType::class.java, Boolean::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType, List::class.java,
            String::class.java, List::class.java, List::class.java,
            ApiOpenModeType::class.java, List::class.java,
            ApiImageDetailed::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { constructorRef = it }

        // Passes flag as the mask: set bits tell the constructor to ignore the supplied argument
        // and use the declared default, so the placeholder false values above are discarded. The
        // trailing null fills the marker parameter.
        return localConstructor.newInstance(
            id ?: throw missingProperty("id", "_id", reader),
            author,
            name,
            modifiedAt,
            linkedMedia,
            createdFor,
            description,
            questionType
                ?: throw missingProperty("questionType", "qtype", reader),
            order,
            isYesNoQuestion,
            multiChoiceAnswers,
            gapQuestionText,
            linkerList1,
            linkerList2,
            openMode,
            orderList,
            image,
            flag,
            null
        )
    }

    /**
     * Writes every property under the key fromJson reads it from, so the output round-trips
     * through this adapter. Whether null-valued properties appear depends on the writer's
     * serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: ApiQuestion?) {
        // Null values must be handled by a nullSafe() wrapper around this adapter.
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
        writer.name("questionYN")
        booleanAdapter.toJson(writer, value_.isYesNoQuestion)
        writer.name("answers")
        nullableListOfStringAdapter.toJson(writer, value_.multiChoiceAnswers)
        writer.name("questionText")
        nullableStringAdapter.toJson(writer, value_.gapQuestionText)
        writer.name("list1")
        nullableListOfStringAdapter.toJson(writer, value_.linkerList1)
        writer.name("list2")
        nullableListOfStringAdapter.toJson(writer, value_.linkerList2)
        writer.name("openMode")
        nullableApiOpenModeTypeAdapter.toJson(writer, value_.openMode)
        writer.name("list")
        nullableListOfStringAdapter.toJson(writer, value_.orderList)
        writer.name("image")
        nullableApiImageDetailedAdapter.toJson(writer, value_.image)
        writer.endObject()
    }
}
