/*
 * Wraps android.util.Log so a caller can pass any object as the tag, such as this.
 */
package com.m360.mobile.util.log

import android.util.Log

/**
 * A tag that is not a String is logged under its class name.
 */
object Logger {
    fun d(tag: Any, throwable: Throwable) {
        Log.d(tagOf(tag), throwable.message, throwable)
    }

    fun i(tag: Any, message: String) {
        Log.i(tagOf(tag), message)
    }

    fun w(tag: Any, message: String) {
        Log.w(tagOf(tag), message)
    }

    fun e(tag: Any, message: String) {
        Log.e(tagOf(tag), message)
    }

    fun e(tag: Any, throwable: Throwable) {
        Log.e(tagOf(tag), throwable.message, throwable)
    }

    /**
     * A String tag is used as it is. Any other object logs under its class's simple name, so a
     * Logger instance gives the tag Logger.
     */
    private fun tagOf(tag: Any) = tag as? String ?: tag.javaClass.simpleName
}
