package com.m360.android.core.network.api

import java.io.IOException

/**
 * The server refused a request; error carries its message and id.
 */
class ApiErrorException(val error: ApiError) : IOException(error.message)
