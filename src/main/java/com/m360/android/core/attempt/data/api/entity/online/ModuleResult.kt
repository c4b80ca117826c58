package com.m360.android.core.attempt.data.api.entity.online

import com.m360.android.core.attempt.core.entity.ApiModuleResult

/**
 * A close without a result counts as a free attempt.
 */
fun ApiModuleResult?.orFree(): ApiModuleResult = this ?: ApiModuleResult.FREE_ATTEMPT_MODULE
