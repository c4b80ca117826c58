/*
 * Converts between the server's untyped answer objects and the ApiCollectedAnswer subclasses.
 * fromJson reads the whole object into a map and tests its keys in a fixed order, so the first
 * matching kind wins. toJson writes back the keys fromJson tests, so an answer written and read
 * again keeps its kind. The one exception is an empty gap list: it is written as "list":[] and
 * reads back as the choice-list kind.
 */
package com.m360.android.core.attempt.data.api.json

import com.m360.android.core.attempt.data.api.entity.answer.ApiAreaCollectedAnswer
import com.m360.android.core.attempt.data.api.entity.answer.ApiAttachment
import com.m360.android.core.attempt.data.api.entity.answer.ApiCollectedAnswer
import com.m360.android.core.attempt.data.api.entity.answer.ApiGapCollectedAnswer
import com.m360.android.core.attempt.data.api.entity.answer.ApiLinkerMcOrderCollectedAnswer
import com.m360.android.core.attempt.data.api.entity.answer.ApiOpenCollectedAnswer
import com.m360.android.core.attempt.data.api.entity.answer.ApiTFCollectedAnswer
import com.m360.android.core.attempt.data.api.entity.answer.ApiVideoPitchScreencastCollectedAnswer
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Picks the answer kind from the JSON keys: "answer" true/false, "x"/"y" area, "media" video pitch
 * or screencast, "text"/"medias" open, and "list" gaps when it holds strings, else the choice list
 * shared by multiple choices, linker and order.
 */
class ApiCollectedAnswerJsonAdapter(moshi: Moshi) : JsonAdapter<ApiCollectedAnswer>() {

    /**
     * Attachments go through Moshi's own adapter, so their keys follow ApiAttachment's properties.
     */
    private val attachmentAdapter = moshi.adapter(ApiAttachment::class.java)

    override fun fromJson(reader: JsonReader): ApiCollectedAnswer? {
        // A JSON null is consumed and yields a null answer.
        if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull()
        // The cast throws ClassCastException when the value is not a JSON object.
        val json = reader.readJsonValue() as Map<*, *>
        val list = json["list"] as? List<*>
        // The order decides mixed objects: one holding both "media" and "text" becomes a video
        // pitch or screencast answer, not an open one.
        return when {
            "answer" in json -> ApiTFCollectedAnswer(json["answer"] as Boolean?)
            "x" in json -> ApiAreaCollectedAnswer((json["x"] as Number).toFloat(), (json["y"] as Number).toFloat())
            "media" in json -> ApiVideoPitchScreencastCollectedAnswer(attachmentAdapter.fromJsonValue(json["media"])!!)
            "text" in json || "medias" in json -> ApiOpenCollectedAnswer(
                json["text"] as String?,
                (json["medias"] as? List<*>).orEmpty().map { attachmentAdapter.fromJsonValue(it)!! },
            )
            // Only the first element decides the kind: ["a","b"] gives gaps, while [1,2] or []
            // gives a choice list.
            list != null && list.firstOrNull() is String -> ApiGapCollectedAnswer(list.map { it as String })
            // readJsonValue returns every JSON number as a Double, so a list [2, 0] arrives here
            // as 2.0 and 0.0.
            list != null -> ApiLinkerMcOrderCollectedAnswer(list.map { it as Number })
            else -> throw IllegalArgumentException("Unknown collected answer: $json")
        }
    }

    override fun toJson(writer: JsonWriter, value: ApiCollectedAnswer?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        // Each branch writes exactly the keys fromJson tests for that kind, so the two functions
        // must change together.
        when (value) {
            is ApiTFCollectedAnswer -> writer.name("answer").value(value.answer)
            is ApiAreaCollectedAnswer -> writer.name("x").value(value.x).name("y").value(value.y)
            is ApiGapCollectedAnswer -> writer.name("list").jsonValue(value.list)
            is ApiLinkerMcOrderCollectedAnswer -> writer.name("list").jsonValue(value.list)
            is ApiOpenCollectedAnswer -> writer.name("text").value(value.text)
                .name("medias").jsonValue(value.medias.map(attachmentAdapter::toJsonValue))
            is ApiVideoPitchScreencastCollectedAnswer -> writer.name("media").jsonValue(attachmentAdapter.toJsonValue(value.media))
        }
        writer.endObject()
    }
}
