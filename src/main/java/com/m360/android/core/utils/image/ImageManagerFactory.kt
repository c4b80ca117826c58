/*
 * Single entry point for image helpers: four accessors return the factory for one kind of image,
 * and media picks a MediaHandler by media type, where a null type is also accepted.
 */
package com.m360.android.core.utils.image

import com.m360.android.core.course.ui.image.CourseImageFactory
import com.m360.android.core.courseelement.core.entity.ApiMedia360Type
import com.m360.android.core.program.ui.image.ProgramImageFactory
import com.m360.android.core.training.ui.image.VideoImageFactory
import com.m360.android.core.user.ui.image.UserImageFactory

interface ImageManagerFactory {
    fun course(): CourseImageFactory

    fun user(): UserImageFactory

    fun program(): ProgramImageFactory

    fun video(): VideoImageFactory

    fun media(type: ApiMedia360Type?): MediaHandler
}
