/*
 * Keeps one shared registry of running downloads, keyed by id, together with weakly held callbacks
 * that are told when a download starts, fails, is cancelled or finishes. startDownload registers
 * the tracker and callback and fires started while holding currentDownloadLock. hasFailed,
 * hasBeenCancelled and hasFinished each remove both entries for the id before notifying its
 * callbacks. isAlreadyDownloading lets a repeated request attach its tracker as a father of the
 * running one instead of starting a second download. The helper add, remove and subscribe methods
 * also post a debug notification listing both maps when download logging is enabled.
 */
package com.m360.android.offline.download.downloadManager;

import com.m360.android.core.debug.core.boundary.DebugRepository;
import com.m360.android.offline.download.GlobalDownloadNotificationHandler;
import com.m360.android.offline.download.downloaders.Tracker;
import com.m360.android.offline.download.utils.DownloadCallback;
import com.m360.mobile.util.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadManagerImpl implements DownloadManager {

    private final static String TAG = "DownloadManagerImpl";
    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    private static DownloadManager instance;
    /**
     * Guards currentDownloads in addDownloadTrackerSynchronized, startDownload and the
     * two-argument isAlreadyDownloading, and is exposed by getCurrentDownloadLock so other code
     * can synchronize on the same object.
     */
    private final Object currentDownloadLock;
    private GlobalDownloadNotificationHandler handler;
    private HashMap<String, Tracker> currentDownloads;
    /**
     * Callbacks are held through WeakReference, so one referenced only from here can be garbage
     * collected; notification loops skip references that have been cleared.
     */
    private HashMap<String, List<WeakReference<DownloadCallback>>> statusCallbackHashMap;
    private DebugRepository debugRepository;

    public static DownloadManager getInstance(
            GlobalDownloadNotificationHandler globalDownloadNotificationHandler,
            DebugRepository debugRepository
    ) {
        // Only the first call's handler and repository are kept; later calls return the existing
        // instance and ignore their arguments.
        if ( instance == null ) {
            instance = new DownloadManagerImpl(globalDownloadNotificationHandler, debugRepository);
        }

        return instance;
    }

    private DownloadManagerImpl(
            final GlobalDownloadNotificationHandler globalDownloadNotificationHandler,
            DebugRepository debugRepository
    ) {
        currentDownloadLock = new Object();
        currentDownloads = new HashMap<>();
        statusCallbackHashMap = new HashMap<>();
        handler = globalDownloadNotificationHandler;
        this.debugRepository = debugRepository;
    }


    /**
     * The message is built only when download logging is enabled.
     */
    private void displayDebugNotification() {
        if ( debugRepository.isDownloadLogEnabled() ) {
            handler.debugNotification(toLogMessage());
        }
    }

    /**
     * For one download "a" with two subscribed callbacks this yields "Current Downloads : \na :
     * <tracker>\n\nDownload Callbacks :\na : 2"; the count is the list size, so cleared weak
     * references are still counted.
     */
    private String toLogMessage() {
        StringBuilder message = new StringBuilder("Current Downloads : \n");

        for ( Map.Entry<String, Tracker> currentDownloadEntry : currentDownloads.entrySet() ) {
            message.append(currentDownloadEntry.getKey())
                   .append(" : ")
                   .append(currentDownloadEntry.getValue().toString())
                   .append("\n");
        }

        message.append("\nDownload Callbacks :");
        for ( Map.Entry<String, List<WeakReference<DownloadCallback>>> currentDownloadStatusCallBackEntry : statusCallbackHashMap.entrySet() ) {
            message.append("\n")
                   .append(currentDownloadStatusCallBackEntry.getKey())
                   .append(" : ")
                   .append(currentDownloadStatusCallBackEntry.getValue() != null ? currentDownloadStatusCallBackEntry.getValue().size() : "empty");
        }

        return message.toString();
    }


    public Object getCurrentDownloadLock() {
        return currentDownloadLock;
    }

    public HashMap<String, Tracker> getCurrentDownloads() { return currentDownloads; }

    /**
     * The tracker is stored under the lock; a debug notification is shown once inside
     * addDownloadTracker and once more here after the lock is released.
     */
    public void addDownloadTrackerSynchronized(String id, Tracker tracker) {
        synchronized ( currentDownloadLock ) { addDownloadTracker(id, tracker); }
        displayDebugNotification();
    }

    /**
     * Replaces any tracker already stored under the same id; the synchronized callers hold the
     * lock around this call.
     */
    private void addDownloadTracker(String id, Tracker tracker) {
        currentDownloads.put(id, tracker);
        displayDebugNotification();
    }

    /**
     * Takes no lock itself and returns null when no tracker is registered for the id.
     */
    public Tracker removeDownloadTracker(String id) {
        Tracker tracker = currentDownloads.remove(id);
        displayDebugNotification();
        return tracker;
    }

    /**
     * Under the lock, if the id is already tracked, the given tracker is added as a father of the
     * running one and true is returned; a null father is only logged and still yields true, and
     * false means nothing is registered for the id.
     */
    public boolean isAlreadyDownloading(String id, Tracker fatherTracker) {
        synchronized ( currentDownloadLock ) {
            if ( isAlreadyDownloading(id) ) {
                if ( fatherTracker != null ) {
                    currentDownloads.get(id).addFatherTracker(fatherTracker);
                } else {
                    Logger.INSTANCE.e(TAG, "isAlreadyDownloading() : fatherTracker == null");
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Unsynchronized lookup; the overload above calls it while holding currentDownloadLock.
     */
    public boolean isAlreadyDownloading(String id) {
        return currentDownloads.containsKey(id);
    }


    public HashMap<String, List<WeakReference<DownloadCallback>>> getStatusCallbackHashMap() { return statusCallbackHashMap; }


    /**
     * Creates the list on the first subscription for an id; nothing prevents duplicates, so a
     * callback subscribed twice is notified twice.
     */
    public void subscribe(String id, DownloadCallback downloadCallback) {
        if ( ! statusCallbackHashMap.containsKey(id) ) {
            statusCallbackHashMap.put(id, new ArrayList<>());
        }

        statusCallbackHashMap.get(id).add(new WeakReference<>(downloadCallback));

        displayDebugNotification();
    }

    /**
     * Returns the removed list, or null when the id had no subscribers.
     */
    private List<WeakReference<DownloadCallback>> removeDownloadCallbacks(String id) {
        List<WeakReference<DownloadCallback>> statusCallbacks = statusCallbackHashMap.remove(id);

        displayDebugNotification();

        return statusCallbacks;
    }



    @Override
    public void startDownload(String id, Tracker tracker, DownloadCallback downloadCallback) {
        // Holding the lock across all three steps means another thread's isAlreadyDownloading sees
        // the tracker only once its callback is subscribed, and started runs while the lock is
        // still held.
        synchronized ( currentDownloadLock ) {
            addDownloadTracker(id, tracker);
            subscribe(id, downloadCallback);
            hasStarted(id);
        }
    }

    /**
     * started goes to every live callback for the id, including any subscribed before this
     * download began.
     */
    private void hasStarted(String id) {
        List<WeakReference<DownloadCallback>> statusCallbacks = statusCallbackHashMap.get(id);
        if ( statusCallbacks == null || statusCallbacks.isEmpty() ) {
            return;
        }

        for ( WeakReference<DownloadCallback> statusCallback : statusCallbacks ) {
            if ( statusCallback.get() != null) {
                statusCallback.get().started(id);
            }
        }
    }

    /**
     * Both entries are removed before notifying, so callbacks fire at most once; a second call for
     * the same id finds no list and notifies nobody.
     */
    public void hasFailed(String id, Exception exception) {
        currentDownloads.remove(id);
        List<WeakReference<DownloadCallback>> statusCallbacks = statusCallbackHashMap.remove(id);

        Logger.INSTANCE.w(TAG, "hasFailed(" + id + "), statusCallbacks.size()=" + (statusCallbacks == null ? "null" : statusCallbacks.size()));

        if ( statusCallbacks != null ) {
            for ( WeakReference<DownloadCallback> statusCallback : statusCallbacks ) {
                if ( statusCallback.get() != null )
                    statusCallback.get().error(exception, id);
            }
        }
    }

    /**
     * Same removal-then-notify order as hasFailed, calling cancel on each live callback.
     */
    public void hasBeenCancelled(String id) {
        currentDownloads.remove(id);
        List<WeakReference<DownloadCallback>> statusCallbacks = statusCallbackHashMap.remove(id);

        Logger.INSTANCE.w(TAG, "hasBeenCancelled(" + id + "), statusCallbacks.size()=" + (statusCallbacks == null ? "null" : statusCallbacks.size()));

        if ( statusCallbacks != null ) {
            for ( WeakReference<DownloadCallback> statusCallback : statusCallbacks ) {
                if ( statusCallback.get() != null )
                    statusCallback.get().cancel(id);
            }
        }
    }

    /**
     * Same removal-then-notify order as hasFailed, calling finished on each live callback.
     */
    public void hasFinished(String id) {
        currentDownloads.remove(id);
        List<WeakReference<DownloadCallback>> statusCallbacks = statusCallbackHashMap.remove(id);

        Logger.INSTANCE.w(TAG, "hasFinished(" + id + "), statusCallbacks.size()=" + (statusCallbacks == null ? "null" : statusCallbacks.size()));

        if ( statusCallbacks != null ) {
            for ( WeakReference<DownloadCallback> statusCallback : statusCallbacks ) {
                if ( statusCallback.get() != null )
                    statusCallback.get().finished(id);
            }
        }
    }
}
