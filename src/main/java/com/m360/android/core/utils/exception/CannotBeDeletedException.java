/*
 * A checked exception that carries only a message, handed straight to Exception's constructor.
 */
package com.m360.android.core.utils.exception;

public class CannotBeDeletedException extends Exception {
    public CannotBeDeletedException(String message) {
        super(message);
    }
}
