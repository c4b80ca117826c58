/*
 * Creates DownloadCenterImpl instances for Dagger from four providers, one per constructor
 * argument. The static create method only stores the providers, and nothing is resolved until get.
 * get asks each provider once and passes the results to newInstance. newInstance can also be
 * called directly with ready objects, which skips the providers entirely.
 */
package com.m360.android.offline.download;

import com.m360.android.offline.download.downloadManager.DownloadManager;
import com.m360.android.offline.download.downloaders.CourseDownloader;
import com.m360.android.offline.download.downloaders.ProgramDownloader;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DownloadCenterImpl_Factory implements Factory<DownloadCenterImpl> {
  private final Provider<GlobalDownloadNotificationHandler> notificationHandlerProvider;

  private final Provider<DownloadManager> downloadManagerProvider;

  private final Provider<CourseDownloader> courseDownloaderProvider;

  private final Provider<ProgramDownloader> programDownloaderProvider;

  public DownloadCenterImpl_Factory(
      Provider<GlobalDownloadNotificationHandler> notificationHandlerProvider,
      Provider<DownloadManager> downloadManagerProvider,
      Provider<CourseDownloader> courseDownloaderProvider,
      Provider<ProgramDownloader> programDownloaderProvider) {
    this.notificationHandlerProvider = notificationHandlerProvider;
    this.downloadManagerProvider = downloadManagerProvider;
    this.courseDownloaderProvider = courseDownloaderProvider;
    this.programDownloaderProvider = programDownloaderProvider;
  }

  /**
   * Each call asks every provider again and builds a new DownloadCenterImpl. Whether the
   * collaborators are shared between calls depends on what those providers return.
   */
  @Override
  public DownloadCenterImpl get() {
    return newInstance(
        notificationHandlerProvider.get(),
        downloadManagerProvider.get(),
        courseDownloaderProvider.get(),
        programDownloaderProvider.get());
  }

  public static DownloadCenterImpl_Factory create(
      Provider<GlobalDownloadNotificationHandler> notificationHandlerProvider,
      Provider<DownloadManager> downloadManagerProvider,
      Provider<CourseDownloader> courseDownloaderProvider,
      Provider<ProgramDownloader> programDownloaderProvider) {
    return new DownloadCenterImpl_Factory(notificationHandlerProvider, downloadManagerProvider, courseDownloaderProvider, programDownloaderProvider);
  }

  /**
   * This is a plain constructor call, so any change to the DownloadCenterImpl constructor has to
   * be mirrored here and in get.
   */
  public static DownloadCenterImpl newInstance(
      GlobalDownloadNotificationHandler notificationHandler, DownloadManager downloadManager,
      CourseDownloader courseDownloader, ProgramDownloader programDownloader) {
    return new DownloadCenterImpl(notificationHandler, downloadManager, courseDownloader, programDownloader);
  }
}
