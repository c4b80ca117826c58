/*
 * Declares the download operations offered for programs and courses: start, refresh, delete,
 * cancel, shared-mode sync and status queries. Starting a download can throw
 * NotEnoughSpaceException or IOException, and deleting a program can throw
 * CannotBeDeletedException.
 */
package com.m360.android.offline.download;

import com.m360.android.core.offline.core.entity.DownloadState;
import com.m360.android.core.utils.exception.CannotBeDeletedException;
import com.m360.android.offline.download.downloaders.Tracker;
import com.m360.android.offline.download.utils.DownloadCallback;
import com.m360.android.offline.download.utils.NotEnoughSpaceException;

import java.io.IOException;

/**
 * Downloads programs and courses for offline use, and reports on those downloads.
 */
public interface DownloadCenter {
    void downloadProgram(String id, Tracker tracker, boolean sharedMode) throws NotEnoughSpaceException, IOException;

    void downloadCourse(String id, Tracker tracker, boolean sharedMode) throws IOException, NotEnoughSpaceException;

    void refreshProgram(String programId);

    void refreshCourse(String courseId);

    /**
     * Only programs can be deleted through this interface; there is no course delete here.
     */
    void deleteProgram(String id) throws CannotBeDeletedException;

    void cancelCourseDownload(String id);

    void cancelProgramDownload(String id);

    void subscribeCourseSharedModeCallback(String id);

    void subscribeProgramSharedModeCallback(String id);

    void beginCourseSharedModeSync(int coursesNumber);

    void beginProgramSharedModeSync(int programsNumber);

    void subscribe(String id, DownloadCallback callback);

    DownloadState getCourseDownloadStatus(String courseId);

    DownloadState getProgramDownloadStatus(String programId);
}
