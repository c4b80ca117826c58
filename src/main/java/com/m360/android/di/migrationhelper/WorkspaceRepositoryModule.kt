/*
 * Exposes three Koin-held workspace objects to Dagger: the session DAO and the session and path
 * workspace repositories. Each property is resolved lazily from Koin on first access. Dagger's
 * @Singleton scope then keeps that first returned instance, so Koin must be started before any of
 * them is injected.
 */
package com.m360.android.di.migrationhelper

import com.m360.mobile.workspace.core.boundary.PathWorkspaceRepository
import com.m360.mobile.workspace.core.boundary.SessionWorkspaceRepository
import com.m360.mobile.workspace.data.SessionWorkspaceDao
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Temporary dagger fix for class injected with koin
 */
@Module
@Deprecated("Temporary dagger fix for class injected with koin")
object WorkspaceRepositoryModule : KoinComponent {

    private val sessionWorkspaceDao: SessionWorkspaceDao by inject()

    private val sessionWorkspaceRepository: SessionWorkspaceRepository by inject()

    private val pathWorkspaceRepository: PathWorkspaceRepository by inject()

    /**
     * Each provider only returns the object Koin holds; nothing is built here.
     */
    @Provides
    @Singleton
    fun providePathWorkspaceRepository(): PathWorkspaceRepository = pathWorkspaceRepository

    @Provides
    @Singleton
    fun provideSessionWorkspaceRepository(): SessionWorkspaceRepository = sessionWorkspaceRepository

    @Provides
    @Singleton
    fun provideSessionWorkspaceDao(): SessionWorkspaceDao = sessionWorkspaceDao
}
