/*
 * Builds every shared service by hand from the application and an optional backend URL; each is a
 * lazy property, created on first access and reused afterwards, and Kotlin's default lazy builds
 * it only once even when several threads reach it. The network chain runs from api to Retrofit,
 * with the shared Moshi and OkHttp instances, and from there to the service interfaces that
 * repositories and interactors take. One preferences file backs the account, auth and debug
 * stores. Objects that depend on online or offline play are built per call by functions taking a
 * flag, which wire Dagger factory classes through hand-written Providers. Downloads share one
 * notification handler, download manager and file manager.
 */
package com.m360.android.di

import android.app.Application
import android.content.Context
import androidx.lifecycle.Lifecycle
import com.m360.android.core.account.core.interactor.OnlineLoginInteractor
import com.m360.android.core.account.data.PreferencesAccountRepository
import com.m360.android.core.attempt.core.boundary.AttemptRepository
import com.m360.android.core.attempt.core.boundary.QuestionAnswerRepository
import com.m360.android.core.attempt.data.AttemptRepositoryImpl
import com.m360.android.core.attempt.data.QuestionAnswerRepositoryImpl
import com.m360.android.core.attempt.data.api.AttemptNetworkRepository
import com.m360.android.core.attempt.data.api.QuestionAnswerNetworkRepository
import com.m360.android.core.attempt.data.realm.AttemptRealmRepository
import com.m360.android.core.attempt.data.realm.QuestionAnswerRealmRepository
import com.m360.android.core.attempt.ui.mapper.AttemptErrorMessageMapper
import com.m360.android.core.course.core.boundary.CourseRepository
import com.m360.android.core.course.data.NetworkCourseRepository
import com.m360.android.core.courseelement.core.boundary.CourseElementRepository
import com.m360.android.core.courseelement.core.interactor.LoadMediaInteractor
import com.m360.android.core.courseelement.data.CachedCourseElementRepository
import com.m360.android.core.courseelement.data.api.CourseElementNetworkDataSource
import com.m360.android.core.courseelement.data.realm.CourseElementRealmDataSource
import com.m360.android.core.debug.data.PreferencesDebugRepository
import com.m360.android.core.group.ui.image.GroupImageFactory
import com.m360.android.core.network.api.Api
import com.m360.android.core.network.api.ApiConfig
import com.m360.android.core.network.apiinterface.Service360Interface
import com.m360.android.core.network.createMoshi
import com.m360.android.core.network.createRetrofit
import com.m360.android.core.offline.core.boundary.OfflineServiceLauncher
import com.m360.android.core.program.core.boundary.ProgramRepository
import com.m360.android.core.program.core.interactor.LoadDetailedProgramInteractor
import com.m360.android.core.program.core.interactor.util.LoadProgramStatus
import com.m360.android.core.program.core.interactor.util.LoadRegistrationState
import com.m360.android.core.program.data.CachedProgramRepository
import com.m360.android.core.resources.data.AndroidResourcesRepository
import com.m360.android.core.training.core.interactor.GetCourseProgress
import com.m360.android.core.training.core.interactor.GetProgramCourseProgress
import com.m360.android.core.user.core.boundary.UserRepository
import com.m360.android.core.user.data.NetworkUserRepository
import com.m360.android.core.utils.LocaleFinder
import com.m360.android.core.utils.file.MediaPathProvider
import com.m360.android.core.utils.image.ImageManagerFactory
import com.m360.android.core.utils.notification.AndroidNotificationCenter
import com.m360.android.forum.core.boundary.ForumRepository
import com.m360.android.login.data.PreferencesAuthRepository
import com.m360.android.media.data.FileMediaContentRepository
import com.m360.android.offline.download.DownloadCenter
import com.m360.android.offline.download.DownloadCenterImpl_Factory
import com.m360.android.offline.download.FileManager
import com.m360.android.offline.download.GlobalDownloadNotificationHandler
import com.m360.android.offline.download.GlobalDownloadNotificationHandlerImpl_Factory
import com.m360.android.offline.download.downloadManager.DownloadManager
import com.m360.android.offline.download.downloadManager.DownloadManagerImpl
import com.m360.android.offline.download.downloaders.CourseDownloader
import com.m360.android.offline.download.downloaders.CourseDownloaderImpl
import com.m360.android.offline.download.downloaders.ProgramDownloader
import com.m360.android.offline.download.downloaders.ProgramDownloaderImpl
import com.m360.android.offline.download.file.AppFileManager
import com.m360.android.offline.sync.core.interactor.LaunchOfflineServiceInteractor_Factory
import com.m360.android.player.courseelements.core.boundary.CourseElementEntityRepository
import com.m360.android.player.courseelements.core.boundary.QuestionsRepository
import com.m360.android.player.courseelements.data.CachedCourseElementEntityRepository_Factory
import com.m360.android.player.courseelements.data.OfflineQuestionsRepository_Factory
import com.m360.android.player.courseelements.data.OnlineQuestionsRepository_Factory
import com.m360.android.player.courseelements.data.QuestionChecker
import com.m360.android.player.courseelements.data.api.QuestionsApi
import com.m360.android.player.courseelements.data.api.SendAnswerRequestFactory_Factory
import com.m360.android.player.courseelements.data.dao.QuestionsDao
import com.m360.android.player.courseplayer.core.interactor.HeartbeatInteractor
import com.m360.android.player.courseplayer.core.interactor.helper.HeartbeatHelper
import com.m360.android.player.courseplayer.core.interactor.helper.PlayerSocialVisibilityHelper
import com.m360.android.player.courseplayer.core.interactor.helper.RandomErrorPicker
import com.m360.android.player.courseplayer.data.InMemoryCoursePlayerRepository
import com.m360.android.player.courseplayer.data.api.AttemptApi
import com.m360.android.player.courseplayer.data.dao.AttemptDao
import com.m360.android.player.courseplayer.data.offline.AttemptResultCalculator
import com.m360.android.player.courseplayer.data.offline.OfflineAttemptRepository_Factory
import com.m360.android.player.courseplayer.data.online.OnlineAttemptRepository_Factory
import com.m360.android.player.courseplayer.di.AttemptRepositoryModule
import com.m360.android.player.courseplayer.di.AttemptRepositoryModule_ProvideAttemptRepositoryFactory
import com.m360.android.player.courseplayer.di.CoursePlayerModule_Companion_ProvideQuestionsRepositoryFactory
import com.m360.android.player.courseplayer.di.CoursePlayerModule_ProvideForumHighlightsInteractorFactory
import com.m360.android.player.courseplayer.ui.presenter.Heartbeater
import com.m360.android.player.elementviewer.data.NoOpQuestionsRepository
import com.m360.android.richtext.MediaViewerLauncher
import com.m360.android.richtext.MediaViewerLauncherImpl
import com.m360.android.util.ImageManagerFactoryImpl
import com.m360.android.util.media.factory.MediaHandlerFactory
import com.m360.mobile.path.core.boundary.PathRepository
import com.m360.mobile.workspace.core.boundary.PathWorkspaceRepository
import com.m360.mobile.workspace.core.boundary.SessionWorkspaceRepository
import com.m360.mobile.workspace.data.SessionWorkspaceDao
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import okhttp3.OkHttpClient

/**
 * The app's object graph, built by hand: each object is created on first use and then shared.
 * backendUrl, when set, is where the backend runs; otherwise ApiConfig's URLs apply.
 */
class AppGraph(private val application: Application, backendUrl: String?) {

    /**
     * A null versionName becomes an empty string, and a null backendUrl is passed on to Api
     * unchanged.
     */
    val api by lazy {
        val versionName = application.packageManager.getPackageInfo(application.packageName, 0).versionName.orEmpty()
        Api(ApiConfig(versionName, API_DOMAIN), backendUrl)
    }
    /**
     * Shared by Retrofit and the cached program repository, so both parse JSON with the same
     * adapters.
     */
    val moshi by lazy { createMoshi() }
    /**
     * One client serves both Retrofit and the file manager, so they share its connection and
     * thread pools.
     */
    private val okHttpClient by lazy { OkHttpClient() }
    /**
     * Built from api, so the first Retrofit use also builds the API config and reads the app
     * version.
     */
    private val retrofit by lazy { createRetrofit(api, moshi, okHttpClient) }
    /**
     * Most repositories below take this one instance; attemptApi and questionsApi are separate
     * interfaces made by the same Retrofit.
     */
    val service360: Service360Interface by lazy { retrofit.create(Service360Interface::class.java) }

    /**
     * One private preferences file backs the account, auth and debug stores, so their keys must
     * not collide.
     */
    private val preferences by lazy { application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE) }
    val accountRepository by lazy { PreferencesAccountRepository(preferences) }
    val authRepository by lazy { PreferencesAuthRepository(preferences) }
    val onlineLoginInteractor by lazy { OnlineLoginInteractor(service360, accountRepository) }

    /**
     * Pairs a network store with a Realm store; GetCourseProgress reads stored attempts through
     * this same instance.
     */
    val attemptRepository: AttemptRepository by lazy {
        AttemptRepositoryImpl(AttemptNetworkRepository(service360), AttemptRealmRepository())
    }
    /**
     * Silences deprecation warnings for this property's declaration and initializer only.
     */
    @Suppress("DEPRECATION")
    val questionAnswerRepository: QuestionAnswerRepository by lazy {
        QuestionAnswerRepositoryImpl(QuestionAnswerNetworkRepository(service360), QuestionAnswerRealmRepository())
    }
    /**
     * Built on the application, not an activity, so it lives as long as the graph does.
     */
    val attemptErrorMessageMapper by lazy { AttemptErrorMessageMapper(application) }

    /**
     * Shared by the player, the downloader, the media viewer and the program loader, so they all
     * read course elements through one cached repository.
     */
    val courseElementRepository: CourseElementRepository by lazy {
        // The Realm source receives a LocaleFinder on the application context, which gives it the
        // current configuration's language.
        CachedCourseElementRepository(CourseElementRealmDataSource(LocaleFinder(application)), CourseElementNetworkDataSource(service360))
    }
    val loadMediaInteractor by lazy { LoadMediaInteractor(courseElementRepository) }

    /**
     * Kept private and typed as CachedProgramRepository because programDownloader needs that
     * concrete type; everything else sees it as programRepository.
     */
    private val cachedProgramRepository by lazy { CachedProgramRepository(service360, moshi) }
    /**
     * A getter rather than a second lazy, so it returns the same instance as
     * cachedProgramRepository every time.
     */
    val programRepository: ProgramRepository get() = cachedProgramRepository
    val courseRepository: CourseRepository by lazy { NetworkCourseRepository(service360) }
    /**
     * Shares accountRepository, so a lookup of the signed-in user's id is answered locally without
     * a network call.
     */
    val userRepository: UserRepository by lazy { NetworkUserRepository(service360, accountRepository) }
    val loadProgramStatus by lazy { LoadProgramStatus(programRepository) }
    /**
     * Takes the shared repositories; LoadRegistrationState is the only part made fresh here, once,
     * when this lazy first runs.
     */
    val loadDetailedProgramInteractor by lazy {
        LoadDetailedProgramInteractor(
            programRepository,
            courseRepository,
            courseElementRepository,
            userRepository,
            accountRepository,
            attemptRepository,
            loadProgramStatus,
            LoadRegistrationState(service360),
        )
    }
    /**
     * The GetCourseProgress inside is made only for this object and reads the shared
     * attemptRepository.
     */
    val getProgramCourseProgress by lazy { GetProgramCourseProgress(GetCourseProgress(attemptRepository)) }

    /**
     * Service interfaces for the player's attempt and question calls, built on the same Retrofit
     * and so on the same client and base address.
     */
    private val attemptApi by lazy { retrofit.create(AttemptApi::class.java) }
    private val questionsApi by lazy { retrofit.create(QuestionsApi::class.java) }
    /**
     * One AttemptDao and one QuestionsDao are handed to both the online and the offline
     * repositories below, so both modes use the same DAO instances.
     */
    private val attemptDao by lazy { AttemptDao() }
    private val questionsDao by lazy { QuestionsDao() }
    /**
     * Calling newInstance directly bypasses Dagger's providers; every argument comes straight from
     * this graph.
     */
    private val onlineAttemptRepository by lazy {
        OnlineAttemptRepository_Factory.newInstance(attemptApi, attemptDao, courseElementRepository, questionAnswerRepository, programRepository)
    }
    private val offlineAttemptRepository by lazy {
        // The offline result calculator gets the same questionsDao that the question repositories
        // write through.
        OfflineAttemptRepository_Factory.newInstance(attemptDao, programRepository, courseElementRepository, AttemptResultCalculator(questionsDao))
    }
    private val onlineQuestionsRepository by lazy {
        OnlineQuestionsRepository_Factory.newInstance(SendAnswerRequestFactory_Factory.newInstance(questionsApi), questionsDao)
    }
    private val offlineQuestionsRepository by lazy { OfflineQuestionsRepository_Factory.newInstance(questionsDao, QuestionChecker()) }
    /**
     * An empty object, since ForumRepository declares no members.
     */
    private val forumRepository by lazy { object : ForumRepository {} }

    /** The state of the attempt being played. */
    val coursePlayerRepository by lazy { InMemoryCoursePlayerRepository() }
    /**
     * Wraps the shared courseElementRepository, so the player sees the same cached elements as the
     * rest of the app.
     */
    val courseElementEntityRepository: CourseElementEntityRepository by lazy { CachedCourseElementEntityRepository_Factory.newInstance(courseElementRepository) }

    /** The element viewer shows elements outside any attempt, so it answers no question. */
    val elementViewerQuestionsRepository: QuestionsRepository by lazy { NoOpQuestionsRepository() }

    /** The player's attempts, played online or offline. */
    fun playerAttemptRepository(playOffline: Boolean) = AttemptRepositoryModule_ProvideAttemptRepositoryFactory.create(
        AttemptRepositoryModule(),
        Provider { playOffline },
        Provider { onlineAttemptRepository },
        Provider { offlineAttemptRepository },
    ).get()

    /**
     * Each call builds a new chooser, but the two repositories behind it are shared lazies.
     * Wrapping them in Providers means a repository is created only when the module asks for it,
     * so the repository for the unused mode may never be built.
     */
    fun questionsRepository(playOffline: Boolean): QuestionsRepository = CoursePlayerModule_Companion_ProvideQuestionsRepositoryFactory.create(
        Provider { playOffline },
        Provider { onlineQuestionsRepository },
        Provider { offlineQuestionsRepository },
    ).get()

    /**
     * Each call makes a new interactor and helper, but both share the single
     * coursePlayerRepository, so heartbeats see the attempt being played.
     */
    fun heartbeatInteractor(playOffline: Boolean) =
        HeartbeatInteractor(coursePlayerRepository, HeartbeatHelper(coursePlayerRepository, playerAttemptRepository(playOffline)))

    /**
     * The caller's scope and lifecycle are passed in, so the heartbeater lives with the calling
     * screen rather than with the graph.
     */
    fun heartbeater(activityScope: CoroutineScope, lifecycle: Lifecycle, playOffline: Boolean) =
        Heartbeater(activityScope, lifecycle, heartbeatInteractor(playOffline))

    /**
     * Each call rebuilds the interactor with a new visibility helper and error picker, and the
     * isOffline flag stays fixed for that instance.
     */
    fun forumHighlightsInteractor(isOffline: Boolean) = CoursePlayerModule_ProvideForumHighlightsInteractorFactory.create(
        Provider { forumRepository },
        Provider { PlayerSocialVisibilityHelper() },
        Provider { RandomErrorPicker() },
        Provider { isOffline },
    ).get()

    /**
     * Shares okHttpClient with Retrofit and works with the application context.
     */
    val fileManager: FileManager by lazy { AppFileManager(application, okHttpClient) }
    val mediaContentRepository by lazy { FileMediaContentRepository(fileManager) }
    /**
     * Shared by image drawing, the media viewer and the course downloader, so they all resolve
     * media through the same file manager and api.
     */
    val mediaHandlerFactory by lazy { MediaHandlerFactory(fileManager, api) }
    val groupImageFactory by lazy { GroupImageFactory(api, accountRepository) }

    /**
     * Gets a new MediaPathProvider rather than a shared one; that class holds no state.
     */
    @Suppress("DEPRECATION")
    val imageManagerFactory: ImageManagerFactory by lazy { ImageManagerFactoryImpl(MediaPathProvider(), accountRepository, api, mediaHandlerFactory) }

    /** Opens media viewers; the media lookups run in scope. */
    fun mediaViewerLauncher(scope: CoroutineScope): MediaViewerLauncher = MediaViewerLauncherImpl(scope, courseElementRepository, mediaHandlerFactory)

    /**
     * One handler serves every download and is shared by the manager, both downloaders and the
     * download center; the AndroidNotificationCenter behind it is created only here.
     */
    val globalDownloadNotificationHandler: GlobalDownloadNotificationHandler by lazy {
        GlobalDownloadNotificationHandlerImpl_Factory.newInstance(AndroidResourcesRepository(application), AndroidNotificationCenter(application))
    }
    /**
     * Reads the same preferences file as the account and auth stores.
     */
    val debugRepository by lazy { PreferencesDebugRepository(preferences) }
    /**
     * Obtained through DownloadManagerImpl.getInstance rather than a constructor, then kept in
     * this lazy.
     */
    val downloadManager: DownloadManager by lazy { DownloadManagerImpl.getInstance(globalDownloadNotificationHandler, debugRepository) }
    private val courseDownloader by lazy {
        // Downloaded files go under application.filesDir, the app's private internal storage.
        CourseDownloaderImpl(service360, courseElementRepository, questionAnswerRepository, mediaHandlerFactory, fileManager, downloadManager, globalDownloadNotificationHandler, application.filesDir)
    }
    /**
     * Needs the concrete CachedProgramRepository, which is why that property keeps its class type.
     */
    private val programDownloader by lazy { ProgramDownloaderImpl(cachedProgramRepository, courseDownloader, downloadManager, globalDownloadNotificationHandler) }
    val downloadCenter: DownloadCenter by lazy {
        // Every Provider returns the graph's shared instance, so the center is wired to the same
        // objects the rest of the app uses.
        DownloadCenterImpl_Factory.create(
            Provider { globalDownloadNotificationHandler },
            Provider { downloadManager },
            Provider<CourseDownloader> { courseDownloader },
            Provider<ProgramDownloader> { programDownloader },
        ).get()
    }
    /**
     * The object overrides nothing, so it compiles only while every member of
     * OfflineServiceLauncher has a default body.
     */
    private val offlineServiceLauncher by lazy { object : OfflineServiceLauncher {} }
    val launchOfflineServiceInteractor by lazy { LaunchOfflineServiceInteractor_Factory.create(Provider { offlineServiceLauncher }).get() }

    // Held for the app's other modules, which reach them through Koin.
    val pathRepository by lazy { object : PathRepository {} }
    /**
     * Like pathRepository, these objects override nothing and depend on the interfaces' default
     * members.
     */
    val pathWorkspaceRepository by lazy { object : PathWorkspaceRepository {} }
    val sessionWorkspaceRepository by lazy { object : SessionWorkspaceRepository {} }
    val sessionWorkspaceDao by lazy { SessionWorkspaceDao() }

    private companion object {
        /**
         * Handed to ApiConfig together with the version name when api is first built.
         */
        const val API_DOMAIN = "example.com"
        /**
         * Name of the single private preferences file behind the account, auth and debug stores.
         */
        const val PREFERENCES = "app"
    }
}
