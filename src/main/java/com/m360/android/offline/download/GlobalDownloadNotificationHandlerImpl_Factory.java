/*
 * Creates GlobalDownloadNotificationHandlerImpl instances for Dagger from a resources-repository
 * provider and a notification-center provider. create only stores the providers; get resolves both
 * and hands them to newInstance, which calls the constructor directly.
 */
package com.m360.android.offline.download;

import com.m360.android.core.resources.core.boundary.ResourcesRepository;
import com.m360.android.core.utils.notification.NotificationCenter;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GlobalDownloadNotificationHandlerImpl_Factory implements Factory<GlobalDownloadNotificationHandlerImpl> {
  private final Provider<ResourcesRepository> resourcesRepositoryProvider;

  private final Provider<NotificationCenter> notificationCenterProvider;

  public GlobalDownloadNotificationHandlerImpl_Factory(
      Provider<ResourcesRepository> resourcesRepositoryProvider,
      Provider<NotificationCenter> notificationCenterProvider) {
    this.resourcesRepositoryProvider = resourcesRepositoryProvider;
    this.notificationCenterProvider = notificationCenterProvider;
  }

  /**
   * Builds a new handler on every call, so any single-instance behaviour has to come from whoever
   * holds this factory.
   */
  @Override
  public GlobalDownloadNotificationHandlerImpl get() {
    return newInstance(resourcesRepositoryProvider.get(), notificationCenterProvider.get());
  }

  public static GlobalDownloadNotificationHandlerImpl_Factory create(
      Provider<ResourcesRepository> resourcesRepositoryProvider,
      Provider<NotificationCenter> notificationCenterProvider) {
    return new GlobalDownloadNotificationHandlerImpl_Factory(resourcesRepositoryProvider, notificationCenterProvider);
  }

  public static GlobalDownloadNotificationHandlerImpl newInstance(
      ResourcesRepository resourcesRepository, NotificationCenter notificationCenter) {
    return new GlobalDownloadNotificationHandlerImpl(resourcesRepository, notificationCenter);
  }
}
