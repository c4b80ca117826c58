/*
 * Carries an optional API error message and id as an M360Error.
 */
package com.m360.android.core.network.api

import com.m360.android.util.error.M360Error

data class ApiError(
    val message: String?,
    val id: String? = null
) : M360Error
