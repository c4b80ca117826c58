/*
 * Maps by enum name; valueOf throws IllegalArgumentException for a name Media.Type lacks.
 */
package com.m360.android.player.courseplayer.data.mapper

import com.m360.android.core.courseelement.core.entity.ApiMedia360Type
import com.m360.android.media.core.entity.Media

fun ApiMedia360Type.toMediaType(): Media.Type = Media.Type.valueOf(name)
