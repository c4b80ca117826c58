/*
 * Builds one AppGraph per process and registers five of its objects with Koin as singletons, so
 * other modules can look them up by interface instead of reaching into the app. The graph is
 * created the first time anything reads graph, which a Koin lookup of any of these five objects
 * does. onCreate must therefore run before any lookup.
 */
package com.m360.android

import android.app.Application
import com.m360.android.di.AppGraph
import com.m360.mobile.account.core.boundary.AccountRepository
import com.m360.mobile.path.core.boundary.PathRepository
import com.m360.mobile.workspace.core.boundary.PathWorkspaceRepository
import com.m360.mobile.workspace.core.boundary.SessionWorkspaceRepository
import com.m360.mobile.workspace.data.SessionWorkspaceDao
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

/**
 * Creates the app's object graph and hands the objects the other modules share to Koin. The system
 * property backend.url, read when the graph is first used, points the app at a backend.
 */
class App : Application() {

    /**
     * Null when the backend.url property is unset; the value is passed to AppGraph as it is.
     */
    val graph by lazy { AppGraph(this, System.getProperty(BACKEND_URL_PROPERTY)) }

    override fun onCreate() {
        super.onCreate()
        // startKoin throws when a context is already running in the process, so any earlier one is
        // stopped first.
        stopKoin()
        startKoin {
            modules(
                module {
                    single<AccountRepository> { graph.accountRepository }
                    single<PathRepository> { graph.pathRepository }
                    single<PathWorkspaceRepository> { graph.pathWorkspaceRepository }
                    single<SessionWorkspaceRepository> { graph.sessionWorkspaceRepository }
                    single<SessionWorkspaceDao> { graph.sessionWorkspaceDao }
                },
            )
        }
    }

    companion object {
        const val BACKEND_URL_PROPERTY = "backend.url"
    }
}
