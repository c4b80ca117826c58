/*
 * Dagger factory that builds a LaunchOfflineServiceInteractor: get resolves an
 * OfflineServiceLauncher from the stored provider and hands it to newInstance, which constructs a
 * new interactor on every call.
 */
package com.m360.android.offline.sync.core.interactor;

import com.m360.android.core.offline.core.boundary.OfflineServiceLauncher;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LaunchOfflineServiceInteractor_Factory implements Factory<LaunchOfflineServiceInteractor> {
  private final Provider<OfflineServiceLauncher> offlineServiceLauncherProvider;

  public LaunchOfflineServiceInteractor_Factory(
      Provider<OfflineServiceLauncher> offlineServiceLauncherProvider) {
    this.offlineServiceLauncherProvider = offlineServiceLauncherProvider;
  }

  @Override
  public LaunchOfflineServiceInteractor get() {
    return newInstance(offlineServiceLauncherProvider.get());
  }

  /**
   * Only stores the provider; no launcher is resolved until get is called.
   */
  public static LaunchOfflineServiceInteractor_Factory create(
      Provider<OfflineServiceLauncher> offlineServiceLauncherProvider) {
    return new LaunchOfflineServiceInteractor_Factory(offlineServiceLauncherProvider);
  }

  /**
   * Builds an interactor directly from an already resolved launcher, without any provider.
   */
  public static LaunchOfflineServiceInteractor newInstance(
      OfflineServiceLauncher offlineServiceLauncher) {
    return new LaunchOfflineServiceInteractor(offlineServiceLauncher);
  }
}
