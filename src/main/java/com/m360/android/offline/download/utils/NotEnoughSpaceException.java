/*
 * Checked exception with only a message; Java callers must catch or declare it.
 */
package com.m360.android.offline.download.utils;

/**
 * The files to download do not fit the device's free space.
 */
public class NotEnoughSpaceException extends Exception {
    public NotEnoughSpaceException(String message) {
        super(message);
    }
}
