/*
 * Routes every offline-download request to a collaborator and keeps no state beyond four
 * references set in the constructor. Program and course work (download, refresh, cancel, status,
 * shared-mode callbacks) goes to the matching downloader, and deletion exists only for programs.
 * Result subscriptions go to the download manager, and shared-mode sync counts go to the
 * notification handler. Exceptions from the downloaders pass through unchanged.
 */
package com.m360.android.offline.download;

import com.m360.android.core.offline.core.entity.DownloadState;
import com.m360.android.core.utils.exception.CannotBeDeletedException;
import com.m360.android.offline.download.downloadManager.DownloadManager;
import com.m360.android.offline.download.downloaders.CourseDownloader;
import com.m360.android.offline.download.downloaders.ProgramDownloader;
import com.m360.android.offline.download.downloaders.Tracker;
import com.m360.android.offline.download.utils.DownloadCallback;
import com.m360.android.offline.download.utils.NotEnoughSpaceException;

import java.io.IOException;

import javax.inject.Inject;

public class DownloadCenterImpl implements DownloadCenter {
    public final static String TAG = "DownloadCenterImpl";
    private final GlobalDownloadNotificationHandler notificationHandler;
    private final DownloadManager downloadManager;
    private final CourseDownloader courseDownloader;
    private final ProgramDownloader programDownloader;

    /**
     * All four collaborators come in through injection and are never reassigned, so every call on
     * this object reaches the same instances.
     */
    @Inject
    public DownloadCenterImpl(
            GlobalDownloadNotificationHandler notificationHandler,
            DownloadManager downloadManager,
            CourseDownloader courseDownloader,
            ProgramDownloader programDownloader
    ) {
        this.notificationHandler = notificationHandler;
        this.downloadManager = downloadManager;
        this.courseDownloader = courseDownloader;
        this.programDownloader = programDownloader;
    }

    /*
        Download a program and its courses (with all its resources) for offline use
     */
    @Override public void downloadProgram(final String id, Tracker tracker, boolean sharedMode) throws NotEnoughSpaceException, IOException {
        // Space and I/O failures are not caught here; they reach the caller exactly as the program
        // downloader throws them.
        programDownloader.download(id, tracker, sharedMode);
    }

    /*
        Download a course (with its resources) for offline use
     */
    @Override public void downloadCourse(final String id, final Tracker tracker, boolean sharedMode) throws IOException, NotEnoughSpaceException {
        courseDownloader.download(id, tracker, sharedMode);
    }

    /*
        Refresh an offline program
     */
    @Override
    public void refreshProgram(final String programId) {
        programDownloader.refreshProgram(programId);
    }

    /*
        Refresh an offline course
     */
    @Override
    public void refreshCourse(final String courseId) {
        courseDownloader.refreshCourse(courseId);
    }

    /**
     * A program that cannot be removed surfaces as CannotBeDeletedException thrown by the program
     * downloader.
     */
    @Override
    public void deleteProgram(String id) throws CannotBeDeletedException {
        programDownloader.delete(id);
    }

    /*
        Cancel a course download
     */
    @Override public void cancelCourseDownload(String id) {
        courseDownloader.cancel(id);
    }

    /*
        Cancel a program download
     */
    @Override public void cancelProgramDownload(String id) {
        programDownloader.cancel(id);
    }

    /*
        Subscribe to observe the results of a course download.
     */
    @Override public void subscribeCourseSharedModeCallback(String id) {
        courseDownloader.subscribeSharedModeCallback(id);
    }

    /*
        Subscribe to observe the results of a program download.
     */
    @Override public void subscribeProgramSharedModeCallback(String id) {
        programDownloader.subscribeSharedModeCallback(id);
    }

    /**
     * The handler stores this count in place of any earlier one rather than adding to it, and each
     * later endSharedCourse call counts it down toward the "modules updated" alert.
     */
    @Override
    public void beginCourseSharedModeSync(int coursesNumber) {
        notificationHandler.addSharedCourses(coursesNumber);
    }

    /**
     * Same as the course case: the program count is replaced, not increased.
     */
    @Override
    public void beginProgramSharedModeSync(int programsNumber) {
        notificationHandler.addSharedProgram(programsNumber);
    }

    /*
        Subscribe to observe the results of previously launched downloads.
     */
    @Override public void subscribe(String id, DownloadCallback callback) {
        // Callbacks are registered with the download manager, keyed by id; neither downloader is
        // involved.
        downloadManager.subscribe(id, callback);
    }

    /**
     * Course and program statuses come from separate downloaders, so the caller must pick the
     * method that matches the kind of id it holds.
     */
    @Override
    public DownloadState getCourseDownloadStatus(String courseId) {
        return courseDownloader.getDownloadStatus(courseId);
    }

    @Override
    public DownloadState getProgramDownloadStatus(String programId) {
        return programDownloader.getDownloadStatus(programId);
    }
}
