/*
 * Turns progress reported by downloaders into one system notification, plus a separate "modules
 * updated" alert for shared-mode syncs. Callers register work with addProgram, addCourse,
 * addCourseElement and addLength, then report finished bytes with endLength. Every call redraws
 * through updateUI, which shows a progress bar while bytes remain and a finished or error message
 * once the byte total is back at zero. Shared-mode syncs run apart from this: a count is set, each
 * end call lowers it, and the alert pops when the last one ends while the other count is already
 * zero.
 */
package com.m360.android.offline.download;

import com.m360.android.core.resources.core.boundary.ResourcesRepository;
import com.m360.android.core.utils.notification.NotificationCenter;
import com.m360.android.offline.R;
import com.m360.mobile.util.log.Logger;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class GlobalDownloadNotificationHandlerImpl implements GlobalDownloadNotificationHandler {

    public static final String TAG = "GlobalDownloadNotif";

    /**
     * byteCountLock guards the two byte totals and countLock guards the three item counts.
     * endLength is the only place that holds both, and it always takes byteCountLock first.
     */
    private final Object byteCountLock = new Object();
    private final Object countLock = new Object();

    private long totalByteDownloaded;
    private long totalByteToDownload;

    private int nbProgram = 0;
    private int nbCourse = 0;
    private int nbElement = 0;

    /**
     * Set by error and cleared by any add of a program, course or element, so the end-of-download
     * message reflects whether an error came after the last add.
     */
    private boolean displayError = false;

    private final ResourcesRepository resourcesRepository;
    private final NotificationCenter notificationCenter;

    @Inject
    public GlobalDownloadNotificationHandlerImpl(ResourcesRepository resourcesRepository, NotificationCenter notificationCenter){
        this.resourcesRepository = resourcesRepository;
        this.notificationCenter = notificationCenter;
    }

    @Override
    public void addProgram() {
        displayError = false;
        synchronized (countLock){
            ++nbProgram;
        }

        updateUI();
    }

    @Override
    public void addCourse() {
        displayError = false;
        synchronized (countLock){
            ++nbCourse;
        }

        updateUI();
    }

    @Override
    public void addCourseElement() {
        displayError = false;
        synchronized (countLock){
            ++nbElement;
        }

        updateUI();
    }

    @Override
    public void addLength(long byteQuantity, String tag) {
        Logger.INSTANCE.e(TAG, tag + " adding length " + byteQuantity);
        synchronized (byteCountLock){
            totalByteToDownload += byteQuantity;
        }

        updateUI();
    }

    @Override
    public void endLength(long byteQuantity, String tag) {
        Logger.INSTANCE.e(TAG, tag + " ending length " + byteQuantity);
        synchronized (byteCountLock){
            totalByteDownloaded += byteQuantity;
            // Once downloaded bytes reach the registered total, every counter resets. The updateUI
            // below then sees a zero total and shows the finished notification, or the error one
            // when an error was told since the last add.
            if(totalByteDownloaded >= totalByteToDownload){
                synchronized (countLock) {
                    reinitHandler();
                }
            }
        }

        updateUI();
    }

    /**
     * Called only from endLength while both locks are held. displayError is left as it is, so the
     * next updateUI can still show the error message.
     */
    private void reinitHandler(){
        totalByteDownloaded = 0;
        totalByteToDownload = 0;

        nbProgram = 0;
        nbCourse = 0;
        nbElement = 0;
    }

    /**
     * Runs after every counter change, so the notification is redrawn for each add, end and error.
     * A zero byte total counts as finished.
     */
    private void updateUI() {
        Logger.INSTANCE.e(TAG, totalByteDownloaded + "/" + totalByteToDownload + ", " + nbProgram + " parcours, " + nbCourse + " cours, " + nbElement + " activités");
        // Special case: if nothing to download, don't display a 0/0.
        if (totalByteToDownload == 0) {
            // We're all done!
            if (displayError) {
                popFinishedWithError();
            } else {
                popFinish();
            }
        } else {
            // Scale both values down until they fit in an int
            int i = 1;
            // Both values are divided by the same power of ten until each fits in an int, which
            // keeps their ratio for the progress bar. Example: a total of 5,000,000,000 with
            // 1,200,000,000 done fails at i = 1, then at i = 10 becomes 500,000,000 and
            // 120,000,000. i runs through 1, 10, ..., 10,000,000, so there are eight tries at
            // most.
            while (i < 10000001) {
                try {
                    popState(safeLongToInt(totalByteToDownload / i), safeLongToInt(totalByteDownloaded / i));
                    break;
                } catch (Exception ignored) {
                    i *= 10;
                }
            }
        }
    }

    /**
     * Throws rather than truncating, which is what drives the retry loop in updateUI.
     */
    private int safeLongToInt(long l) throws Exception {
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
            throw new Exception(l + " cannot be cast to int without changing its value.");
        }
        return (int) l;
    }

    private void popFinish() {
        String title = resourcesRepository.getString(R.string.title_downloading);
        String text = resourcesRepository.getString(R.string.download_done);

        notificationCenter.cancelDownloadNotification();
        notificationCenter.showDownloadNotification(title, text);
    }

    private void popFinishedWithError() {
        String title = resourcesRepository.getString(R.string.download_done);
        String text = resourcesRepository.getString(R.string.error_download_done);
        notificationCenter.cancelDownloadNotification();
        notificationCenter.showDownloadNotification(title, text);
    }

    private void popState(int total, int current) {
        String title = resourcesRepository.getString(R.string.title_downloading);
        String programsText = resourcesRepository.getQuantityString(R.plurals.conjugated_programs, nbProgram, nbProgram);
        String coursesText = resourcesRepository.getQuantityString(R.plurals.conjugated_course, nbCourse, nbCourse);
        String elementsText = resourcesRepository.getQuantityString(R.plurals.conjugated_elements, nbElement, nbElement);
        String text = programsText + ", " + coursesText + ", " + elementsText;

        notificationCenter.showDownloadProgressNotification(title,text,total,current,false);
    }

    /**
     * Count of new courses that are being offlined this session
     */
    private static int sharedCourseNumber = 0;
    private static int sharedProgramNumber = 0;

    private final Object sharedLock = new Object();


    /**
     * Replaces the count instead of adding to it, so a second sync started before the first ends
     * overwrites the remaining count.
     */
    @Override
    public void addSharedCourses(int coursesNumber) {
        synchronized (sharedLock) {
            sharedCourseNumber = coursesNumber;
        }
    }

    /**
     * Counts down one finished course: starting from 3, the calls give 2, 1, 0, and only the step
     * from 1 to 0 can pop the alert. At 0, or at the -1 left by error, the call changes nothing.
     */
    @Override
    public void endSharedCourse() {
        synchronized (sharedLock) {
            if (sharedCourseNumber > 1) {
                sharedCourseNumber--;
            } else if (sharedCourseNumber == 1) {
                sharedCourseNumber--;

                if (sharedProgramNumber == 0) { // Pop notification only when there is no more programs to update
                    showOfflineModulesUpdatedNotification();
                }
            }
        }
    }

    @Override
    public void addSharedProgram(int programNumber) {
        synchronized (sharedLock) {
            sharedProgramNumber = programNumber;
        }
    }

    /**
     * Mirrors endSharedCourse for programs, so whichever count reaches zero last pops the alert.
     */
    @Override
    public void endSharedProgram() {
        synchronized (sharedLock) {
            if (sharedProgramNumber > 1) {
                sharedProgramNumber--;
            } else if (sharedProgramNumber == 1) {
                sharedProgramNumber--;

                if (sharedCourseNumber == 0) { // Pop notification only when there is no more courses to update
                    showOfflineModulesUpdatedNotification();
                }
            }
        }
    }

    /**
     * Setting both shared counts to -1 stops the end calls from counting down or popping the alert
     * until addSharedCourses or addSharedProgram sets a new count. The redraw then shows the error
     * message if no bytes are pending.
     */
    @Override
    public void error() {
        displayError = true;
        synchronized (sharedLock) {
            sharedCourseNumber = -1;
            sharedProgramNumber = -1;
        }
        updateUI();
    }

    @Override
    public void debugNotification(String message) {
        notificationCenter.showDownloadDebugNotification("Download Debug", message);
    }

    private void showOfflineModulesUpdatedNotification() {
        notificationCenter.showDownloadNotification(
                resourcesRepository.getString(R.string.download_done),
                resourcesRepository.getString(R.string.offline_mode_modules_updated_alert)
        );
    }
}
