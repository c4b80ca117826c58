/*
 * Provides the course player's questions repository and forum highlights interactor. It chooses
 * the online or offline questions repository by the unqualified injected Boolean, so both
 * repositories are built whenever one is needed. The same Boolean becomes the interactor's
 * isOffline.
 */
package com.m360.android.player.courseplayer.di

import com.m360.android.forum.core.boundary.ForumRepository
import com.m360.android.player.courseelements.core.boundary.QuestionsRepository
import com.m360.android.player.courseelements.data.OfflineQuestionsRepository
import com.m360.android.player.courseelements.data.OnlineQuestionsRepository
import com.m360.android.player.courseplayer.core.interactor.GetForumHighlightsInteractor
import com.m360.android.player.courseplayer.core.interactor.helper.PlayerSocialVisibilityHelper
import com.m360.android.player.courseplayer.core.interactor.helper.RandomErrorPicker
import dagger.Module
import dagger.Provides

@Module
internal abstract class CoursePlayerModule {
    companion object {
        @Provides
        fun provideQuestionsRepository(
            playOffline: Boolean,
            onlineQuestionsRepository: OnlineQuestionsRepository,
            offlineQuestionsRepository: OfflineQuestionsRepository,
        ): QuestionsRepository = if (playOffline) offlineQuestionsRepository else onlineQuestionsRepository

        @Provides
        @JvmStatic
        fun provideForumHighlightsInteractor(
            forumRepository: ForumRepository,
            socialHelper: PlayerSocialVisibilityHelper,
            errorPicker: RandomErrorPicker,
            isOffline: Boolean,
        ) = GetForumHighlightsInteractor(forumRepository, socialHelper, errorPicker, isOffline)
    }
}
