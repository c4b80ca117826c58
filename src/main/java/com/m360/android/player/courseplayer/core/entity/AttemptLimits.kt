package com.m360.android.player.courseplayer.core.entity

/**
 * Durations in ms. The defaults set no limit; successThreshold is the score in percent an attempt
 * needs to succeed, null when any score succeeds.
 */
data class AttemptLimits(
    val minDuration: Long = 0L,
    val maxTime: Long = Long.MAX_VALUE,
    val successThreshold: Int? = null,
)
