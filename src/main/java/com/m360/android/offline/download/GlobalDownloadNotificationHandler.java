/*
 * Counts are raised with the add methods as work is found and lowered with the end methods as it
 * completes. The course downloader balances every addLength with endLength calls under the same
 * tag.
 */
package com.m360.android.offline.download;

/**
 * Counts what every running download adds up to, for one download notification.
 */
public interface GlobalDownloadNotificationHandler {
    void addProgram();

    void addCourse();

    void addCourseElement();

    void addLength(long byteQuantity, String tag);

    void endLength(long byteQuantity, String tag);

    void addSharedCourses(int coursesNumber);

    void endSharedCourse();

    void addSharedProgram(int programNumber);

    void endSharedProgram();

    void error();

    void debugNotification(String message);
}
