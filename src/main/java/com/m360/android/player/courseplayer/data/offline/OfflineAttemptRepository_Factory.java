/*
 * Supplies OfflineAttemptRepository instances to Dagger. The constructor only stores four
 * providers, and nothing is resolved until get(). get() asks each provider for its value and
 * passes the four results to newInstance, the one place the repository constructor is called.
 * create is a static wrapper around the constructor, and newInstance can also be called directly
 * with ready-made dependencies.
 */
package com.m360.android.player.courseplayer.data.offline;

import com.m360.android.core.courseelement.core.boundary.CourseElementRepository;
import com.m360.android.core.program.core.boundary.ProgramRepository;
import com.m360.android.player.courseplayer.data.dao.AttemptDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OfflineAttemptRepository_Factory implements Factory<OfflineAttemptRepository> {
  private final Provider<AttemptDao> attemptDaoProvider;

  private final Provider<ProgramRepository> programRepositoryProvider;

  private final Provider<CourseElementRepository> courseElementRepositoryProvider;

  private final Provider<AttemptResultCalculator> attemptResultCalculatorProvider;

  public OfflineAttemptRepository_Factory(Provider<AttemptDao> attemptDaoProvider,
      Provider<ProgramRepository> programRepositoryProvider,
      Provider<CourseElementRepository> courseElementRepositoryProvider,
      Provider<AttemptResultCalculator> attemptResultCalculatorProvider) {
    this.attemptDaoProvider = attemptDaoProvider;
    this.programRepositoryProvider = programRepositoryProvider;
    this.courseElementRepositoryProvider = courseElementRepositoryProvider;
    this.attemptResultCalculatorProvider = attemptResultCalculatorProvider;
  }

  @Override
  public OfflineAttemptRepository get() {
    // Providers are read in the same order as the OfflineAttemptRepository constructor parameters.
    // No result is cached here, so each call constructs a new repository.
    return newInstance(attemptDaoProvider.get(), programRepositoryProvider.get(), courseElementRepositoryProvider.get(), attemptResultCalculatorProvider.get());
  }

  public static OfflineAttemptRepository_Factory create(Provider<AttemptDao> attemptDaoProvider,
      Provider<ProgramRepository> programRepositoryProvider,
      Provider<CourseElementRepository> courseElementRepositoryProvider,
      Provider<AttemptResultCalculator> attemptResultCalculatorProvider) {
    return new OfflineAttemptRepository_Factory(attemptDaoProvider, programRepositoryProvider, courseElementRepositoryProvider, attemptResultCalculatorProvider);
  }

  /**
   * Takes the dependencies directly, so callers that already hold them skip the providers
   * entirely.
   */
  public static OfflineAttemptRepository newInstance(AttemptDao attemptDao,
      ProgramRepository programRepository, CourseElementRepository courseElementRepository,
      AttemptResultCalculator attemptResultCalculator) {
    return new OfflineAttemptRepository(attemptDao, programRepository, courseElementRepository, attemptResultCalculator);
  }
}
