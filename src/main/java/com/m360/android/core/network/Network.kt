/*
 * Builds the app's JSON and HTTP setup. Moshi uses the first adapter that accepts a type, so the
 * explicit adapters registered with add win over the reflection factory added last. createRetrofit
 * uses that Moshi to read and write request and response bodies.
 */
package com.m360.android.core.network

import com.m360.android.core.attempt.data.api.entity.answer.ApiCollectedAnswer
import com.m360.android.core.attempt.data.api.json.ApiCollectedAnswerJsonAdapter
import com.m360.android.core.courseelement.data.api.entity.correction.ApiLinkerOrOrderCorrectionItem
import com.m360.android.core.courseelement.data.api.json.LinkerOrOrderCorrectionItemTypeJsonAdapter
import com.m360.android.core.network.api.Api
import com.m360.android.core.network.json.DateTimeJsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * The one Moshi of the app: the generated adapters of @JsonClass classes, adapters for dates and
 * for the two polymorphic types, and reflection for the other API classes.
 */
fun createMoshi(): Moshi = Moshi.Builder()
    .add(DateTimeJsonAdapter())
    .add { type, _, moshi ->
        when (type) {
            // This lambda is asked about every type. Returning null lets Moshi try the next
            // factory. Both of these are polymorphic types, so each one gets its own hand-written
            // adapter.
            ApiLinkerOrOrderCorrectionItem::class.java -> LinkerOrOrderCorrectionItemTypeJsonAdapter(moshi)
            ApiCollectedAnswer::class.java -> ApiCollectedAnswerJsonAdapter(moshi)
            else -> null
        }
    }
    .addLast(KotlinJsonAdapterFactory())
    .build()

/**
 * Retrofit requires the base URL to end with "/". Relative paths such as "courses/{id}" then
 * resolve under apiUrl instead of replacing its last segment.
 */
fun createRetrofit(api: Api, moshi: Moshi, client: OkHttpClient): Retrofit = Retrofit.Builder()
    .baseUrl("${api.apiUrl}/")
    .client(client)
    .addConverterFactory(MoshiConverterFactory.create(moshi))
    .build()
