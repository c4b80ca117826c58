/*
 * Produces the QuestionsRepository binding from a static method on the companion object of
 * CoursePlayerModule. Unlike a module-instance factory, it stores no module, only three providers.
 * get() resolves an offline flag and both the online and offline questions repositories, then
 * hands all three to provideQuestionsRepository. That method forwards them to the companion method
 * and rejects a null result.
 */
package com.m360.android.player.courseplayer.di;

import com.m360.android.player.courseelements.core.boundary.QuestionsRepository;
import com.m360.android.player.courseelements.data.OfflineQuestionsRepository;
import com.m360.android.player.courseelements.data.OnlineQuestionsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoursePlayerModule_Companion_ProvideQuestionsRepositoryFactory implements Factory<QuestionsRepository> {
  private final Provider<Boolean> playOfflineProvider;

  private final Provider<OnlineQuestionsRepository> onlineQuestionsRepositoryProvider;

  private final Provider<OfflineQuestionsRepository> offlineQuestionsRepositoryProvider;

  public CoursePlayerModule_Companion_ProvideQuestionsRepositoryFactory(
      Provider<Boolean> playOfflineProvider,
      Provider<OnlineQuestionsRepository> onlineQuestionsRepositoryProvider,
      Provider<OfflineQuestionsRepository> offlineQuestionsRepositoryProvider) {
    this.playOfflineProvider = playOfflineProvider;
    this.onlineQuestionsRepositoryProvider = onlineQuestionsRepositoryProvider;
    this.offlineQuestionsRepositoryProvider = offlineQuestionsRepositoryProvider;
  }

  @Override
  public QuestionsRepository get() {
    // Each call reads the flag afresh and obtains both repositories before the companion method
    // runs. A null Boolean from the flag provider fails on unboxing to boolean.
    return provideQuestionsRepository(playOfflineProvider.get(), onlineQuestionsRepositoryProvider.get(), offlineQuestionsRepositoryProvider.get());
  }

  public static CoursePlayerModule_Companion_ProvideQuestionsRepositoryFactory create(
      Provider<Boolean> playOfflineProvider,
      Provider<OnlineQuestionsRepository> onlineQuestionsRepositoryProvider,
      Provider<OfflineQuestionsRepository> offlineQuestionsRepositoryProvider) {
    return new CoursePlayerModule_Companion_ProvideQuestionsRepositoryFactory(playOfflineProvider, onlineQuestionsRepositoryProvider, offlineQuestionsRepositoryProvider);
  }

  public static QuestionsRepository provideQuestionsRepository(boolean playOffline,
      OnlineQuestionsRepository onlineQuestionsRepository,
      OfflineQuestionsRepository offlineQuestionsRepository) {
    // Calls through CoursePlayerModule.Companion rather than through a module instance. A null
    // return becomes a NullPointerException.
    return Preconditions.checkNotNullFromProvides(CoursePlayerModule.Companion.provideQuestionsRepository(playOffline, onlineQuestionsRepository, offlineQuestionsRepository));
  }
}
