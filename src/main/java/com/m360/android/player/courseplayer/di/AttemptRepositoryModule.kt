/*
 * Binds AttemptRepository to the offline or online implementation, chosen by the injected Boolean
 * each time the binding is provided. Both implementations are parameters, so Dagger builds both
 * either way.
 */
package com.m360.android.player.courseplayer.di

import com.m360.android.player.courseplayer.core.boundary.AttemptRepository
import com.m360.android.player.courseplayer.data.offline.OfflineAttemptRepository
import com.m360.android.player.courseplayer.data.online.OnlineAttemptRepository
import dagger.Module
import dagger.Provides

@Module
internal class AttemptRepositoryModule {
    @Provides
    fun provideAttemptRepository(
        playOffline: Boolean,
        onlineAttemptRepository: OnlineAttemptRepository,
        offlineAttemptRepository: OfflineAttemptRepository,
    ): AttemptRepository = if (playOffline) offlineAttemptRepository else onlineAttemptRepository
}
