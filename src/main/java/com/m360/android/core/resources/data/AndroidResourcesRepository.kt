/*
 * Backs ResourcesRepository with an Android Context, so strings follow that Context's
 * configuration.
 */
package com.m360.android.core.resources.data

import android.content.Context
import com.m360.android.core.resources.core.boundary.ResourcesRepository

/**
 * The app's strings and plurals, in the app's current language.
 */
class AndroidResourcesRepository(private val context: Context) : ResourcesRepository {
    override fun getString(id: Int): String = context.getString(id)

    /**
     * The spread operator passes formatArgs as separate arguments. Without it, the whole array
     * would fill a single placeholder.
     */
    override fun getQuantityString(id: Int, quantity: Int, vararg formatArgs: Any): String =
        context.resources.getQuantityString(id, quantity, *formatArgs)
}
