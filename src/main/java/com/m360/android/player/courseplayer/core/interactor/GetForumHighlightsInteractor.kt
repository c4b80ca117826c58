/*
 * Only holds its dependencies and offline flag, all public. CoursePlayerModule builds it, passing
 * the injected Boolean as isOffline.
 */
package com.m360.android.player.courseplayer.core.interactor

import com.m360.android.forum.core.boundary.ForumRepository
import com.m360.android.player.courseplayer.core.interactor.helper.PlayerSocialVisibilityHelper
import com.m360.android.player.courseplayer.core.interactor.helper.RandomErrorPicker

class GetForumHighlightsInteractor(
    val forumRepository: ForumRepository,
    val socialHelper: PlayerSocialVisibilityHelper,
    val errorPicker: RandomErrorPicker,
    val isOffline: Boolean,
)
