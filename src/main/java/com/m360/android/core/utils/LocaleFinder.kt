/*
 * Reads the language code of the first locale in the context's current resource configuration.
 */
package com.m360.android.core.utils

import android.content.Context
import javax.inject.Inject

class LocaleFinder @Inject constructor(private val context: Context) {
    /**
     * The language of the app's current configuration, e.g. "fr".
     */
    fun getCurrentLanguage(): String = context.resources.configuration.locales[0].language
}
