/*
 * Checks that each bridge function in the migration helper modules returns the very instance the
 * graph holds, using assertSame so that an equal but separate copy would fail. No backend is
 * needed, so the class runs under Robolectric without extending BackendTest.
 */
package com.m360.android.di

import com.m360.android.di.migrationhelper.AccountRepositoryModule
import com.m360.android.di.migrationhelper.PathRepositoryModule
import com.m360.android.di.migrationhelper.WorkspaceRepositoryModule
import com.m360.android.graph
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 38: the Koin-held repositories bridged into the graph. */
@RunWith(RobolectricTestRunner::class)
class MigrationHelperModulesTest {
    @Suppress("DEPRECATION")
    @Test
    fun `the bridges return what the app registered in Koin`() {
        assertSame(graph.accountRepository, AccountRepositoryModule.bindAccountRepository())
        assertSame(graph.pathRepository, PathRepositoryModule.bindPathRepository())
        assertSame(graph.pathWorkspaceRepository, WorkspaceRepositoryModule.providePathWorkspaceRepository())
        assertSame(graph.sessionWorkspaceRepository, WorkspaceRepositoryModule.provideSessionWorkspaceRepository())
        assertSame(graph.sessionWorkspaceDao, WorkspaceRepositoryModule.provideSessionWorkspaceDao())
    }
}
