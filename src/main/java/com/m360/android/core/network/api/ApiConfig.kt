/*
 * Derives the app, API and static URLs, all over HTTPS, from one domain and an optional port.
 */
package com.m360.android.core.network.api

data class ApiConfig(
    val appVersionName: String,
    val apiDomain: String,
    val port: String? = null
) {

    private val portSuffix = port?.let { ":$it" } ?: ""
    private val host = "$apiDomain$portSuffix"
    private val appHost = "app.$host"
    val apiHost = "$appHost/api"
    val appUrl = "https://$appHost"
    val apiUrl = "https://$apiHost"
    val staticUrl = "https://static.$host"
}
