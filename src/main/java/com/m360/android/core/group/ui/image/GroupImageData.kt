/*
 * Identifies one group image; a null modifiedAt means no modification date is known.
 */
package com.m360.android.core.group.ui.image

import org.joda.time.DateTime

data class GroupImageData(
    val groupId: String,
    val modifiedAt: DateTime? = null
)
