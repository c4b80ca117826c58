/*
 * Builds image and media helper objects from the dependencies Dagger passes in, acting as one
 * entry point for them. The course, user, program and video calls each construct a new factory
 * rather than caching one. Media delegates straight to MediaHandlerFactory, so it returns the same
 * kind of handler that factory hands out elsewhere.
 */
package com.m360.android.util

import com.m360.android.core.account.core.boundary.AccountRepository
import com.m360.android.core.course.ui.image.CourseImageFactory
import com.m360.android.core.courseelement.core.entity.ApiMedia360Type
import com.m360.android.core.network.api.Api
import com.m360.android.core.program.ui.image.ProgramImageFactory
import com.m360.android.core.training.ui.image.VideoImageFactory
import com.m360.android.core.user.ui.image.UserImageFactory
import com.m360.android.core.utils.file.MediaPathProvider
import com.m360.android.core.utils.image.ImageManagerFactory
import com.m360.android.core.utils.image.MediaHandler
import com.m360.android.util.media.factory.MediaHandlerFactory
import javax.inject.Inject

@Deprecated(message = "Use Dagger to inject the appropriate ImageFactory or MediaHandlerFactory")
class ImageManagerFactoryImpl @Inject constructor(
    private val mediaPathProvider: MediaPathProvider,
    private val accountRepository: AccountRepository,
    private val api: Api,
    private val mediaHandlerFactory: MediaHandlerFactory,
) : ImageManagerFactory {
    override fun course(): CourseImageFactory = CourseImageFactory(
        api,
        accountRepository,
        mediaPathProvider,
    )

    /**
     * User images need only the Api, whereas course and program images also take the account
     * repository and media path provider.
     */
    override fun user(): UserImageFactory = UserImageFactory(api)

    override fun program(): ProgramImageFactory = ProgramImageFactory(
        api,
        accountRepository,
        mediaPathProvider,
    )

    override fun video(): VideoImageFactory = VideoImageFactory(mediaHandlerFactory)

    /**
     * A null type is passed through unchanged; MediaHandlerFactory.create then takes its else
     * branch and returns an EmptyMediaHandler.
     */
    override fun media(type: ApiMedia360Type?): MediaHandler = mediaHandlerFactory.create(type)
}
