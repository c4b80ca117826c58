/*
 * Declares the program downloader. Unlike the course interface, it also deletes, throwing
 * CannotBeDeletedException when deletion is refused.
 */
package com.m360.android.offline.download.downloaders;

import com.m360.android.core.offline.core.entity.DownloadState;
import com.m360.android.core.utils.exception.CannotBeDeletedException;
import com.m360.android.offline.download.utils.NotEnoughSpaceException;

import java.io.IOException;

/**
 * Keeps programs and each of their courses for offline play.
 */
public interface ProgramDownloader {
    void download(String id, Tracker tracker, boolean sharedMode) throws NotEnoughSpaceException, IOException;

    void refreshProgram(String programId);

    void delete(String id) throws CannotBeDeletedException;

    void cancel(String id);

    void subscribeSharedModeCallback(String id);

    DownloadState getDownloadStatus(String programId);
}
