/*
 * Supplies OnlineAttemptRepository instances to Dagger from five providers: an attempt API, an
 * attempt DAO, and course element, question answer and program repositories. The constructor and
 * create only store the providers. get() resolves all five and passes them to newInstance, which
 * calls the repository constructor. No state is kept beyond the providers, so the factory can be
 * asked for an instance any number of times.
 */
package com.m360.android.player.courseplayer.data.online;

import com.m360.android.core.attempt.core.boundary.QuestionAnswerRepository;
import com.m360.android.core.courseelement.core.boundary.CourseElementRepository;
import com.m360.android.core.program.core.boundary.ProgramRepository;
import com.m360.android.player.courseplayer.data.api.AttemptApi;
import com.m360.android.player.courseplayer.data.dao.AttemptDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OnlineAttemptRepository_Factory implements Factory<OnlineAttemptRepository> {
  private final Provider<AttemptApi> attemptApiProvider;

  private final Provider<AttemptDao> attemptDaoProvider;

  private final Provider<CourseElementRepository> courseElementRepositoryProvider;

  private final Provider<QuestionAnswerRepository> questionAnswerRepositoryProvider;

  private final Provider<ProgramRepository> programRepositoryProvider;

  public OnlineAttemptRepository_Factory(Provider<AttemptApi> attemptApiProvider,
      Provider<AttemptDao> attemptDaoProvider,
      Provider<CourseElementRepository> courseElementRepositoryProvider,
      Provider<QuestionAnswerRepository> questionAnswerRepositoryProvider,
      Provider<ProgramRepository> programRepositoryProvider) {
    this.attemptApiProvider = attemptApiProvider;
    this.attemptDaoProvider = attemptDaoProvider;
    this.courseElementRepositoryProvider = courseElementRepositoryProvider;
    this.questionAnswerRepositoryProvider = questionAnswerRepositoryProvider;
    this.programRepositoryProvider = programRepositoryProvider;
  }

  @Override
  public OnlineAttemptRepository get() {
    // All five providers are queried on each call before the constructor runs, so a failure in any
    // one of them surfaces here and no repository is built. Nothing is cached between calls.
    return newInstance(attemptApiProvider.get(), attemptDaoProvider.get(), courseElementRepositoryProvider.get(), questionAnswerRepositoryProvider.get(), programRepositoryProvider.get());
  }

  public static OnlineAttemptRepository_Factory create(Provider<AttemptApi> attemptApiProvider,
      Provider<AttemptDao> attemptDaoProvider,
      Provider<CourseElementRepository> courseElementRepositoryProvider,
      Provider<QuestionAnswerRepository> questionAnswerRepositoryProvider,
      Provider<ProgramRepository> programRepositoryProvider) {
    return new OnlineAttemptRepository_Factory(attemptApiProvider, attemptDaoProvider, courseElementRepositoryProvider, questionAnswerRepositoryProvider, programRepositoryProvider);
  }

  /**
   * Argument order follows the OnlineAttemptRepository constructor, which differs from the offline
   * factory's: here the API comes first and the program repository comes last, with the DAO
   * second.
   */
  public static OnlineAttemptRepository newInstance(AttemptApi attemptApi, AttemptDao attemptDao,
      CourseElementRepository courseElementRepository,
      QuestionAnswerRepository questionAnswerRepository, ProgramRepository programRepository) {
    return new OnlineAttemptRepository(attemptApi, attemptDao, courseElementRepository, questionAnswerRepository, programRepository);
  }
}
