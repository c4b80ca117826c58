/*
 * AppFileManager calls started, then exactly one of error, finished or cancel.
 */
package com.m360.android.offline.download.utils;

/**
 * Told how a download, known by its id, goes.
 */
public interface DownloadCallback {
    void started(String id);

    void error(Exception e, String id);

    void finished(String id);

    void cancel(String id);
}
