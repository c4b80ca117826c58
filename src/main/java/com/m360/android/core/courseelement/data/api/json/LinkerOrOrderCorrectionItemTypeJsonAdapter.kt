/*
 * Reads and writes a correction item that arrives either as a JSON object (an order item) or as a
 * bare integer (a linker item). fromJson peeks at the next token to pick the delegate adapter, and
 * toJson branches on the runtime subtype. Each kind is therefore written back in the same shape it
 * was read.
 */
package com.m360.android.core.courseelement.data.api.json

import com.m360.android.core.courseelement.data.api.entity.correction.ApiLinkerCorrectionItem
import com.m360.android.core.courseelement.data.api.entity.correction.ApiLinkerOrOrderCorrectionItem
import com.m360.android.core.courseelement.data.api.entity.correction.ApiOrderCorrectionItem
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LinkerOrOrderCorrectionItemTypeJsonAdapter(moshi: Moshi) : JsonAdapter<ApiLinkerOrOrderCorrectionItem>() {

    /**
     * The boxed Integer type lets a JSON null read as null. The let below then returns null
     * instead of building a linker item.
     */
    private val intAdapter = moshi.adapter(Int::class.javaObjectType)

    private val orderCorrectionAdapter = moshi.adapter(ApiOrderCorrectionItem::class.java)

    override fun fromJson(reader: JsonReader): ApiLinkerOrOrderCorrectionItem? {
        // peek does not consume the token. An object like {...} goes to the order adapter. Any
        // other token, such as 3, goes to the integer path and becomes ApiLinkerCorrectionItem(3).
        return if (reader.peek() == JsonReader.Token.BEGIN_OBJECT) {
            orderCorrectionAdapter.fromJson(reader)
        } else {
            intAdapter.fromJson(reader)?.let(::ApiLinkerCorrectionItem)
        }
    }

    override fun toJson(writer: JsonWriter, value: ApiLinkerOrOrderCorrectionItem?) {
        // An order item is written as the nested object that fromJson reads. A null value writes
        // nothing.
        when (value) {
            is ApiLinkerCorrectionItem -> intAdapter.toJson(writer, value.value)
            is ApiOrderCorrectionItem -> orderCorrectionAdapter.toJson(writer, value)
        }
    }
}
