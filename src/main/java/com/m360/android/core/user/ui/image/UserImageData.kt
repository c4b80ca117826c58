/*
 * Holds a user's ID and when their images last changed, if known.
 */
package com.m360.android.core.user.ui.image

import org.joda.time.DateTime

data class UserImageData(
    val userId: String,
    val modifiedAt: DateTime? = null,
)
