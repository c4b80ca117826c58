package com.m360.android.di

import android.app.Application
import android.content.Context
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
import com.m360.android.core.network.api.Api
import com.m360.android.core.network.api.ApiConfig
import com.m360.android.core.network.apiinterface.Service360Interface
import com.m360.android.core.network.createMoshi
import com.m360.android.core.network.createRetrofit
import com.m360.android.core.program.core.boundary.ProgramRepository
import com.m360.android.core.program.core.interactor.LoadDetailedProgramInteractor
import com.m360.android.core.program.core.interactor.util.LoadProgramStatus
import com.m360.android.core.program.core.interactor.util.LoadRegistrationState
import com.m360.android.core.program.data.CachedProgramRepository
import com.m360.android.core.training.core.interactor.GetCourseProgress
import com.m360.android.core.training.core.interactor.GetProgramCourseProgress
import com.m360.android.core.user.core.boundary.UserRepository
import com.m360.android.core.user.data.NetworkUserRepository
import com.m360.android.core.utils.LocaleFinder
import com.m360.android.login.data.PreferencesAuthRepository
import com.m360.mobile.path.core.boundary.PathRepository
import com.m360.mobile.workspace.core.boundary.PathWorkspaceRepository
import com.m360.mobile.workspace.core.boundary.SessionWorkspaceRepository
import com.m360.mobile.workspace.data.SessionWorkspaceDao

/**
 * The app's object graph, built by hand: each object is created on first use and then shared.
 * backendUrl, when set, is where the backend runs; otherwise ApiConfig's URLs apply.
 */
class AppGraph(private val application: Application, backendUrl: String?) {

    val api by lazy {
        val versionName = application.packageManager.getPackageInfo(application.packageName, 0).versionName.orEmpty()
        Api(ApiConfig(versionName, API_DOMAIN), backendUrl)
    }
    val moshi by lazy { createMoshi() }
    private val retrofit by lazy { createRetrofit(api, moshi) }
    val service360: Service360Interface by lazy { retrofit.create(Service360Interface::class.java) }

    private val preferences by lazy { application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE) }
    val accountRepository by lazy { PreferencesAccountRepository(preferences) }
    val authRepository by lazy { PreferencesAuthRepository(preferences) }
    val onlineLoginInteractor by lazy { OnlineLoginInteractor(service360, accountRepository) }

    val attemptRepository: AttemptRepository by lazy {
        AttemptRepositoryImpl(AttemptNetworkRepository(service360), AttemptRealmRepository())
    }
    @Suppress("DEPRECATION")
    val questionAnswerRepository: QuestionAnswerRepository by lazy {
        QuestionAnswerRepositoryImpl(QuestionAnswerNetworkRepository(service360), QuestionAnswerRealmRepository())
    }
    val attemptErrorMessageMapper by lazy { AttemptErrorMessageMapper(application) }

    val courseElementRepository: CourseElementRepository by lazy {
        CachedCourseElementRepository(CourseElementRealmDataSource(LocaleFinder(application)), CourseElementNetworkDataSource(service360))
    }
    val loadMediaInteractor by lazy { LoadMediaInteractor(courseElementRepository) }

    val programRepository: ProgramRepository by lazy { CachedProgramRepository(service360, moshi) }
    val courseRepository: CourseRepository by lazy { NetworkCourseRepository(service360) }
    val userRepository: UserRepository by lazy { NetworkUserRepository(service360, accountRepository) }
    val loadProgramStatus by lazy { LoadProgramStatus(programRepository) }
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
    val getProgramCourseProgress by lazy { GetProgramCourseProgress(GetCourseProgress(attemptRepository)) }

    // Held for the app's other modules, which reach them through Koin.
    val pathRepository by lazy { object : PathRepository {} }
    val pathWorkspaceRepository by lazy { object : PathWorkspaceRepository {} }
    val sessionWorkspaceRepository by lazy { object : SessionWorkspaceRepository {} }
    val sessionWorkspaceDao by lazy { SessionWorkspaceDao() }

    private companion object {
        const val API_DOMAIN = "example.com"
        const val PREFERENCES = "app"
    }
}
