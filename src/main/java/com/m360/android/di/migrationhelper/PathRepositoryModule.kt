/*
 * Exposes the Koin-held PathRepository to Dagger, so classes injected by either container share
 * one instance.
 */
package com.m360.android.di.migrationhelper

import com.m360.mobile.path.core.boundary.PathRepository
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
object PathRepositoryModule : KoinComponent {

    /**
     * Read lazily from Koin at Dagger's first request, so Koin must already be started by then.
     */
    private val pathRepository: PathRepository by inject()

    @Provides
    @Singleton
    fun bindPathRepository(): PathRepository = pathRepository
}
