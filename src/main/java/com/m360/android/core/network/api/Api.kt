/*
 * Works out the backend URLs once, at construction, from baseUrl when one is given and from config
 * otherwise.
 */
package com.m360.android.core.network.api

/**
 * The backend's URLs. baseUrl, when set, replaces the app host of config for every URL, so the app
 * can run against another server; media URLs stay under appUrl either way.
 */
class Api(
    val config: ApiConfig,
    baseUrl: String? = null,
) {
    /**
     * The trailing "/" is trimmed, so the "/api" appended below never produces a double slash.
     */
    val appUrl: String = baseUrl?.trimEnd('/') ?: config.appUrl
    val apiUrl: String = baseUrl?.let { "$appUrl/api" } ?: config.apiUrl
    val mediaApiUrl: String = apiUrl
}
