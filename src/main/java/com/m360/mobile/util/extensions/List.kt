package com.m360.mobile.util.extensions

/**
 * Like indexOfFirst, but null instead of -1 when nothing matches.
 */
inline fun <T> List<T>.indexOfOrNull(predicate: (T) -> Boolean): Int? =
    indexOfFirst(predicate).takeIf { it >= 0 }
