/*
 * Exposes the Koin-held AccountRepository to Dagger, so both containers hand out one instance.
 */
package com.m360.android.di.migrationhelper

import com.m360.mobile.account.core.boundary.AccountRepository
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
object AccountRepositoryModule : KoinComponent {

    /**
     * Lazy: resolved from the global Koin context on first read, so Koin must be started before
     * Dagger asks for it.
     */
    private val accountRepository: AccountRepository by inject()

    @Provides
    @Singleton
    fun bindAccountRepository(): AccountRepository = accountRepository
}
