/*
 * Dagger factory for CachedCourseElementEntityRepository: get asks the stored provider for a
 * CourseElementRepository and passes it to newInstance, which constructs a new cached repository
 * each time.
 */
package com.m360.android.player.courseelements.data;

import com.m360.android.core.courseelement.core.boundary.CourseElementRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CachedCourseElementEntityRepository_Factory implements Factory<CachedCourseElementEntityRepository> {
  private final Provider<CourseElementRepository> courseElementRepositoryProvider;

  public CachedCourseElementEntityRepository_Factory(
      Provider<CourseElementRepository> courseElementRepositoryProvider) {
    this.courseElementRepositoryProvider = courseElementRepositoryProvider;
  }

  @Override
  public CachedCourseElementEntityRepository get() {
    return newInstance(courseElementRepositoryProvider.get());
  }

  /**
   * Only wraps the provider; resolution waits until get.
   */
  public static CachedCourseElementEntityRepository_Factory create(
      Provider<CourseElementRepository> courseElementRepositoryProvider) {
    return new CachedCourseElementEntityRepository_Factory(courseElementRepositoryProvider);
  }

  /**
   * Constructs the repository from an already resolved CourseElementRepository, bypassing the
   * provider.
   */
  public static CachedCourseElementEntityRepository newInstance(
      CourseElementRepository courseElementRepository) {
    return new CachedCourseElementEntityRepository(courseElementRepository);
  }
}
