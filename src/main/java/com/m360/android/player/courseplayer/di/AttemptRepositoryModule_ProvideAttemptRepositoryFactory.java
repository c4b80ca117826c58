/*
 * Produces the AttemptRepository binding by delegating to
 * AttemptRepositoryModule.provideAttemptRepository, which receives an offline flag together with
 * both an online and an offline repository. get() resolves the flag and both repositories. It then
 * passes them, with the stored module instance, to the static provideAttemptRepository, whose
 * result must be non-null.
 */
package com.m360.android.player.courseplayer.di;

import com.m360.android.player.courseplayer.core.boundary.AttemptRepository;
import com.m360.android.player.courseplayer.data.offline.OfflineAttemptRepository;
import com.m360.android.player.courseplayer.data.online.OnlineAttemptRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AttemptRepositoryModule_ProvideAttemptRepositoryFactory implements Factory<AttemptRepository> {
  private final AttemptRepositoryModule module;

  private final Provider<Boolean> playOfflineProvider;

  private final Provider<OnlineAttemptRepository> onlineAttemptRepositoryProvider;

  private final Provider<OfflineAttemptRepository> offlineAttemptRepositoryProvider;

  public AttemptRepositoryModule_ProvideAttemptRepositoryFactory(AttemptRepositoryModule module,
      Provider<Boolean> playOfflineProvider,
      Provider<OnlineAttemptRepository> onlineAttemptRepositoryProvider,
      Provider<OfflineAttemptRepository> offlineAttemptRepositoryProvider) {
    this.module = module;
    this.playOfflineProvider = playOfflineProvider;
    this.onlineAttemptRepositoryProvider = onlineAttemptRepositoryProvider;
    this.offlineAttemptRepositoryProvider = offlineAttemptRepositoryProvider;
  }

  @Override
  public AttemptRepository get() {
    // Both repositories are obtained on every call, whatever the flag's value, before the module
    // method sees them. The flag arrives as a Boolean and is unboxed into the boolean parameter,
    // so a null from playOfflineProvider throws NullPointerException here.
    return provideAttemptRepository(module, playOfflineProvider.get(), onlineAttemptRepositoryProvider.get(), offlineAttemptRepositoryProvider.get());
  }

  public static AttemptRepositoryModule_ProvideAttemptRepositoryFactory create(
      AttemptRepositoryModule module, Provider<Boolean> playOfflineProvider,
      Provider<OnlineAttemptRepository> onlineAttemptRepositoryProvider,
      Provider<OfflineAttemptRepository> offlineAttemptRepositoryProvider) {
    return new AttemptRepositoryModule_ProvideAttemptRepositoryFactory(module, playOfflineProvider, onlineAttemptRepositoryProvider, offlineAttemptRepositoryProvider);
  }

  public static AttemptRepository provideAttemptRepository(AttemptRepositoryModule instance,
      boolean playOffline, OnlineAttemptRepository onlineAttemptRepository,
      OfflineAttemptRepository offlineAttemptRepository) {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null, so
    // callers of get() never receive null.
    return Preconditions.checkNotNullFromProvides(instance.provideAttemptRepository(playOffline, onlineAttemptRepository, offlineAttemptRepository));
  }
}
