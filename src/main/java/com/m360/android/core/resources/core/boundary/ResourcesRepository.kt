/*
 * Lets core code look up string and plural resources by id without holding an Android Context.
 */
package com.m360.android.core.resources.core.boundary

import androidx.annotation.PluralsRes
import androidx.annotation.StringRes

interface ResourcesRepository {
    fun getString(@StringRes id: Int): String

    /**
     * quantity selects the plural form, and formatArgs fill its placeholders.
     */
    fun getQuantityString(@PluralsRes id: Int, quantity: Int, vararg formatArgs: Any): String
}
