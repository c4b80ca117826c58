/*
 * Moshi adapter that maps a JSON object with the boolean createNewTimelog to StartHeartbeatArgs
 * and back. While reading, a bit mask records whether the field appeared, and that mask decides
 * which constructor builds the object. Writing emits the field every time.
 */
package com.m360.android.core.attempt.data.api.entity.online

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

class StartHeartbeatArgsJsonAdapter(moshi: Moshi) : JsonAdapter<StartHeartbeatArgs>() {
  private val options: JsonReader.Options = JsonReader.Options.of("createNewTimelog")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "createNewTimelog")

  /**
   * Holds the Kotlin default-arguments constructor, looked up by reflection the first time it is
   * needed and reused after that.
   */
  @Volatile
  private var constructorRef: Constructor<StartHeartbeatArgs>? = null

    override fun toString(): String = StringBuilder(40)
        .append("GeneratedJsonAdapter(").append("StartHeartbeatArgs").append(')')
        .toString()

    override fun fromJson(reader: JsonReader): StartHeartbeatArgs {
    var createNewTimelog = false
    reader.beginObject()
    var mask0 = -1
    // Unknown keys are skipped along with their values, and a repeated key overwrites the earlier
    // value.
    loop@ while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            createNewTimelog = booleanAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("createNewTimelog", "createNewTimelog", reader)
            // Clears bit 0. A mask of -1, with all bits set, means the field was never read.
            mask0 = mask0 and (1 shl 0).inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A mask of -2 means the value came from JSON, so the plain constructor is enough. For {} the
    // mask stays -1 and the reflective path is taken.
    if (mask0 == 0xfffffffe.toInt()) {
        return StartHeartbeatArgs(createNewTimelog)
    }
    var localConstructor = constructorRef
    if (localConstructor == null) {
        localConstructor = StartHeartbeatArgs::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        constructorRef = localConstructor
    }
      // A set bit tells this constructor to use the parameter's default, so the placeholder false
      // passed here is ignored.
      return localConstructor.newInstance(createNewTimelog,    mask0, null)
  }

    override fun toJson(writer: JsonWriter, value_: StartHeartbeatArgs?) {
      if (value_ == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
    writer.beginObject()
    writer.name("createNewTimelog")
    booleanAdapter.toJson(writer, value_.createNewTimelog)
    writer.endObject()
  }
}
