/*
 * Converts ApiMedia to and from JSON with Moshi, mapping API keys such as "_id", "media", "type",
 * "startTime" and "convertedToPDF" onto the Kotlin property names. fromJson reads keys in any
 * order into local variables and keeps a bit mask of which optional properties it saw. It then
 * builds the object either through the primary constructor or through a reflectively found
 * defaults constructor that it caches. toJson writes all sixteen keys in a fixed order. The
 * per-type delegate adapters are created once from the supplied Moshi and serve both directions.
 */
package com.m360.android.core.courseelement.data.api.entity

import com.m360.android.core.courseelement.core.entity.ApiMedia360Type
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import org.joda.time.DateTime
import java.lang.reflect.Constructor

class ApiMediaJsonAdapter(moshi: Moshi) : JsonAdapter<ApiMedia>() {
    /**
     * The position of each key in this list is what selectName returns, so the when branches in
     * fromJson depend on this exact order; inserting a key shifts every later case.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("_id", "author", "name",
        "modifiedAt", "media", "company", "type", "self", "extension", "startTime", "endTime",
        "thumbnail", "url", "bitrateMobile", "convertedToPDF", "formats")

    /**
     * The trailing string in each adapter call is the property name Moshi uses when it reports
     * errors from that delegate; this same instance also reads and writes "company".
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "author")

    private val nullableDateTimeAdapter: JsonAdapter<DateTime?> =
        moshi.adapter(DateTime::class.java, emptySet(), "modifiedAt")

    private val apiMedia360TypeAdapter: JsonAdapter<ApiMedia360Type> =
        moshi.adapter(ApiMedia360Type::class.java, emptySet(), "mediaType")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "videoStartTime")

    /**
     * Non-nullable Boolean, so a JSON null under "convertedToPDF" throws instead of falling back
     * to the default.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "convertedToPdf")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
        "formats")

    /**
     * fromJson fills this on the first input that lacks an optional key, because the reflective
     * lookup is costly. Volatile makes the stored reference visible to other threads. Concurrent
     * first calls may each look it up, which only repeats the work.
     */
    @Volatile
    private var constructorRef: Constructor<ApiMedia>? = null

    override fun toString(): String = StringBuilder(30).append("GeneratedJsonAdapter(")
        .append("ApiMedia").append(')').toString()

    /**
     * Unknown keys are skipped. A JSON null for "_id", "company" or "type" throws unexpectedNull
     * at once, and a missing one throws missingProperty after the object is closed. A repeated key
     * overwrites the earlier value.
     */
    override fun fromJson(reader: JsonReader): ApiMedia {
        var id: String? = null
        var author: String? = null
        var name: String? = null
        var modifiedAt: DateTime? = null
        var linkedMedia: String? = null
        var company: String? = null
        var mediaType: ApiMedia360Type? = null
        var self: String? = null
        var extension: String? = null
        var videoStartTime: Int? = null
        var videoEndTime: Int? = null
        var thumbnail: String? = null
        var url: String? = null
        var bitrateMobile: String? = null
        // Starts as false only to satisfy the type; when the key is absent, bit 14 stays set and
        // the constructor substitutes ApiMedia's own default.
        var convertedToPdf: Boolean? = false
        var formats: List<String>? = null
        // All 32 bits start set, and each optional property read clears bit (1 shl index). The
        // required ones at indexes 0, 5 and 6 never clear theirs.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // skipName must come before skipValue, because an unmatched selectName leaves
                    // the name unconsumed.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> id = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("id", "_id", reader)
                1 -> {
                    author = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 1).inv()
                }
                2 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 2).inv()
                }
                3 -> {
                    modifiedAt = nullableDateTimeAdapter.fromJson(reader)
                    mask = mask and (1 shl 3).inv()
                }
                4 -> {
                    linkedMedia = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 4).inv()
                }
                5 -> company = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("company", "company", reader)
                6 -> mediaType = apiMedia360TypeAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("mediaType", "type", reader)
                7 -> {
                    self = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 7).inv()
                }
                8 -> {
                    extension = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 8).inv()
                }
                9 -> {
                    videoStartTime = nullableIntAdapter.fromJson(reader)
                    mask = mask and (1 shl 9).inv()
                }
                10 -> {
                    videoEndTime = nullableIntAdapter.fromJson(reader)
                    mask = mask and (1 shl 10).inv()
                }
                11 -> {
                    thumbnail = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 11).inv()
                }
                12 -> {
                    url = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 12).inv()
                }
                13 -> {
                    bitrateMobile = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 13).inv()
                }
                14 -> {
                    convertedToPdf = booleanAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("convertedToPdf", "convertedToPDF", reader)
                    mask = mask and (1 shl 14).inv()
                }
                15 -> {
                    formats = nullableListOfStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 15).inv()
                }
            }
        }
        reader.endObject()
        // All optional properties were present, so the primary constructor can be used directly
        if (mask == 0xffff0061.toInt()) {
            return ApiMedia(id = id ?: throw Util.missingProperty("id", "_id", reader),
                author = author,
                name = name,
                modifiedAt = modifiedAt,
                linkedMedia = linkedMedia,
                company = company ?: throw Util.missingProperty("company", "company", reader),
                mediaType = mediaType ?: throw Util.missingProperty("mediaType", "type", reader),
                self = self,
                extension = extension,
                videoStartTime = videoStartTime,
                videoEndTime = videoEndTime,
                thumbnail = thumbnail,
                url = url,
                bitrateMobile = bitrateMobile,
                convertedToPdf = convertedToPdf!!,
                formats = formats)
        } else {
            // The parameter list mirrors ApiMedia's constructor, followed by the Int mask and the
            // marker type taken by Kotlin's synthetic defaults constructor; each set bit tells it
            // to use that parameter's declared default.
            val localConstructorRef = this.constructorRef ?:
            ApiMedia::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                String::class.java, DateTime::class.java, String::class.java, String::class.java,
                ApiMedia360Type::class.java, String::class.java, String::class.java,
                Int::class.javaObjectType, Int::class.javaObjectType, String::class.java,
                String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
                List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { constructorRef = it }
            // Absent optional values are passed as null or false, but they are ignored wherever
            // their mask bit is still set; the trailing null fills the marker slot.
            return localConstructorRef.newInstance(id ?: throw Util.missingProperty("id", "_id", reader),
                author,
                name,
                modifiedAt,
                linkedMedia,
                company ?: throw Util.missingProperty("company", "company", reader),
                mediaType ?: throw Util.missingProperty("mediaType", "type", reader),
                self,
                extension,
                videoStartTime,
                videoEndTime,
                thumbnail,
                url,
                bitrateMobile,
                convertedToPdf,
                formats,
                mask,
                null)
        }
    }

    /**
     * Uses the same key names and delegate adapters as fromJson. Nullable properties go through
     * nullable delegates, so whether a key with a null value is emitted depends on the writer's
     * serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: ApiMedia?) {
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
        writer.name("company")
        stringAdapter.toJson(writer, value_.company)
        writer.name("type")
        apiMedia360TypeAdapter.toJson(writer, value_.mediaType)
        writer.name("self")
        nullableStringAdapter.toJson(writer, value_.self)
        writer.name("extension")
        nullableStringAdapter.toJson(writer, value_.extension)
        writer.name("startTime")
        nullableIntAdapter.toJson(writer, value_.videoStartTime)
        writer.name("endTime")
        nullableIntAdapter.toJson(writer, value_.videoEndTime)
        writer.name("thumbnail")
        nullableStringAdapter.toJson(writer, value_.thumbnail)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)
        writer.name("bitrateMobile")
        nullableStringAdapter.toJson(writer, value_.bitrateMobile)
        writer.name("convertedToPDF")
        booleanAdapter.toJson(writer, value_.convertedToPdf)
        writer.name("formats")
        nullableListOfStringAdapter.toJson(writer, value_.formats)
        writer.endObject()
    }
}
