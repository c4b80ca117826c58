/*
 * Converts between JSON objects and ApiImageDetailed instances with Moshi. fromJson walks the
 * object's keys and matches each against a fixed name table. It reads each value with one of three
 * delegate adapters and records in a bit mask which optional properties arrived. It then builds
 * the object with the primary constructor, or, when some properties were absent, through a
 * reflective constructor that takes the mask and applies the defaults. toJson writes the same
 * eleven keys back in table order, and the reflective constructor is cached in a field shared by
 * all calls.
 */
package com.m360.android.core.courseelement.data.api.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

class ApiImageDetailedJsonAdapter(moshi: Moshi) : JsonAdapter<ApiImageDetailed>() {
    /**
     * The order here is the contract with fromJson: selectName returns the index of the matching
     * key, so "_id" is 0 and "height" is 10. Reordering or inserting a name means renumbering the
     * when branches and the mask bits.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "_id",
        "type",
        "author",
        "company",
        "name",
        "modifiedAt",
        "extension",
        "thumbnail",
        "url",
        "width",
        "height",
    )

    /**
     * Shared by every optional String property in both directions, so a JSON null becomes a Kotlin
     * null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "type",
    )

    /**
     * Used only for "_id", which must be a non-null string.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "id",
    )

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(),
        "width",
    )

    /**
     * Caches the default-argument constructor. If two threads race on the first lookup, both find
     * an equivalent constructor and the later write just replaces the earlier one.
     */
    @Volatile
    private var constructorRef: Constructor<ApiImageDetailed>? = null

    override fun fromJson(reader: JsonReader): ApiImageDetailed? {
        return reader.run {
            // Starting from -1 sets every bit. Bit n, for n from 1 to 10, stays set while the
            // property at option index n is absent. Bit 0 belongs to id, which has no default and
            // is never cleared.
            var mask0 = -1
            beginObject()
            var id: String? = null
            var type: String? = null
            var author: String? = null
            var company: String? = null
            var name: String? = null
            var modifiedAt: String? = null
            var extension: String? = null
            var thumbnail: String? = null
            var url: String? = null
            var width: Int? = null
            var height: Int? = null

            while (hasNext()) {
                when (selectName(options)) {
                    // A present but null "_id" fails here. A missing "_id" fails after the loop
                    // with missingProperty instead.
                    0 -> id = stringAdapter.fromJson(this) ?: throw unexpectedNull(
                        "id",
                        "_id",
                        this,
                    )
                    1 -> {
                        type = nullableStringAdapter.fromJson(this)
                        // Clearing bit 1 marks type as supplied even when its JSON value was null,
                        // so the default is not substituted.
                        mask0 = mask0 and (1.shl(1)).inv()
                    }
                    2 -> {
                        author = nullableStringAdapter.fromJson(this)
                        mask0 = mask0 and (1.shl(2)).inv()
                    }
                    3 -> {
                        company = nullableStringAdapter.fromJson(this)
                        mask0 = mask0 and (1.shl(3)).inv()
                    }
                    4 -> {
                        name = nullableStringAdapter.fromJson(this)
                        mask0 = mask0 and (1.shl(4)).inv()
                    }
                    5 -> {
                        modifiedAt = nullableStringAdapter.fromJson(this)
                        mask0 = mask0 and (1.shl(5)).inv()
                    }
                    6 -> {
                        extension = nullableStringAdapter.fromJson(this)
                        mask0 = mask0 and (1.shl(6)).inv()
                    }
                    7 -> {
                        thumbnail = nullableStringAdapter.fromJson(this)
                        mask0 = mask0 and (1.shl(7)).inv()
                    }
                    8 -> {
                        url = nullableStringAdapter.fromJson(this)
                        mask0 = mask0 and (1.shl(8)).inv()
                    }
                    9 -> {
                        width = nullableIntAdapter.fromJson(this)
                        mask0 = mask0 and (1.shl(9)).inv()
                    }
                    10 -> {
                        height = nullableIntAdapter.fromJson(this)
                        mask0 = mask0 and (1.shl(10)).inv()
                    }
                    -1 -> {
                        // Unknown keys are discarded along with their whole value, so extra fields
                        // never cause an error.
                        skipName()
                        skipValue()
                    }
                }
            }
            endObject()
            // With all ten optional keys present, bits 1 to 10 of -1 are cleared, leaving
            // 0xfffff801, and the direct call runs. If only "width" were missing, bit 9 would stay
            // set (0xfffffa01) and the reflective path would run.
            when {
                // All optional properties were present
                mask0 == 0xfffff801.toInt() -> ApiImageDetailed(
                    id = id ?: throw missingProperty("id", "_id", this),
                    type = type,
                    author = author,
                    company = company,
                    name = name,
                    modifiedAt = modifiedAt,
                    extension = extension,
                    thumbnail = thumbnail,
                    url = url,
                    width = width,
                    height = height,
                )
                else -> {
                    val localConstructor: Constructor<ApiImageDetailed>? = constructorRef
                    if (localConstructor == null) {
                        // The parameter types match Kotlin's default-argument constructor: nine
                        // Strings, two boxed Integers, the int mask, then the marker.
                        val constructor = ApiImageDetailed::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                            .also { constructorRef = it }
                        // The mask tells this constructor which arguments to replace with their
                        // defaults. A missing id throws before any instance is made.
                        constructor.newInstance(
                            id ?: throw missingProperty("id", "_id", this),
                            type,
                            author,
                            company,
                            name,
                            modifiedAt,
                            extension,
                            thumbnail,
                            url,
                            width,
                            height,
                            mask0,
                            /*DefaultConstructorMarker*/null)
                    } else localConstructor.newInstance(
                            id ?: throw missingProperty("id", "_id", this),
                            type,
                            author,
                            company,
                            name,
                            modifiedAt,
                            extension,
                            thumbnail,
                            url,
                            width,
                            height,
                            mask0,
                            /*DefaultConstructorMarker*/
                            null,
                        )
                }
            }
        }
    }

    /**
     * Writing needs a non-null value; callers holding nullable values must wrap the adapter with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: ApiImageDetailed?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.run {
            beginObject()
            // Every property is written, nulls included, and the writer's own null setting decides
            // how nulls appear; id uses "_id" to match fromJson.
            name("_id")
            stringAdapter.toJson(this, value_.id)

            name("type")
            nullableStringAdapter.toJson(this, value_.type)

            name("author")
            nullableStringAdapter.toJson(this, value_.author)

            name("company")
            nullableStringAdapter.toJson(this, value_.company)

            name("name")
            nullableStringAdapter.toJson(this, value_.name)

            name("modifiedAt")
            nullableStringAdapter.toJson(this, value_.modifiedAt)

            name("extension")
            nullableStringAdapter.toJson(this, value_.extension)

            name("thumbnail")
            nullableStringAdapter.toJson(this, value_.thumbnail)

            name("url")
            nullableStringAdapter.toJson(this, value_.url)

            name("width")
            nullableIntAdapter.toJson(this, value_.width)

            name("height")
            nullableIntAdapter.toJson(this, value_.height)
            endObject()
        }
    }

    override fun toString(): String = "GeneratedJsonAdapter(${"ApiImageDetailed"})"
}
