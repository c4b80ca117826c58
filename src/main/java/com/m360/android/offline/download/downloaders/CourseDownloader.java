/*
 * Declares a course downloader: download, refresh, cancel, shared-mode subscription and status.
 * download can throw IOException or NotEnoughSpaceException.
 */
package com.m360.android.offline.download.downloaders;

import com.m360.android.core.offline.core.entity.DownloadState;
import com.m360.android.offline.download.utils.NotEnoughSpaceException;

import java.io.IOException;

/**
 * Keeps courses, their elements and their medias for offline play.
 */
public interface CourseDownloader {
    void download(String id, Tracker tracker, boolean sharedMode) throws IOException, NotEnoughSpaceException;

    void refreshCourse(String courseId);

    void cancel(String id);

    void subscribeSharedModeCallback(String id);

    DownloadState getDownloadStatus(String courseId);
}
