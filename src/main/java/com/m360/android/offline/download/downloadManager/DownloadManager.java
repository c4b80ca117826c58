/*
 * Declares the registry of running downloads: trackers by id guarded by a lock object, and per-id
 * lists of weakly held callbacks. runDownload calls startDownload before the work and then exactly
 * one of hasFinished, hasBeenCancelled or hasFailed.
 */
package com.m360.android.offline.download.downloadManager;

import com.m360.android.offline.download.downloaders.Tracker;
import com.m360.android.offline.download.utils.DownloadCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * The registry of running downloads, by id, and of the callbacks waiting on them.
 */
public interface DownloadManager {
    Object getCurrentDownloadLock();

    HashMap<String, Tracker> getCurrentDownloads();

    void addDownloadTrackerSynchronized(String id, Tracker tracker);

    Tracker removeDownloadTracker(String id);

    /**
     * The tracker form is the one runDownload uses to refuse a duplicate start.
     */
    boolean isAlreadyDownloading(String id, Tracker fatherTracker);

    boolean isAlreadyDownloading(String id);

    HashMap<String, List<WeakReference<DownloadCallback>>> getStatusCallbackHashMap();

    void subscribe(String id, DownloadCallback downloadCallback);

    void startDownload(String id, Tracker tracker, DownloadCallback downloadCallback);

    void hasFailed(String id, Exception exception);

    void hasBeenCancelled(String id);

    void hasFinished(String id);
}
