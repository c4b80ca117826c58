/*
 * Expresses allowed cache age as Joda Durations and tests a date by comparing its age, now minus
 * the date in milliseconds, against one of them.
 */
package com.m360.android.core.utils

import org.joda.time.DateTime
import org.joda.time.Duration

/**
 * How old cached data may be: NOW accepts nothing cached, ANY accepts data of any age.
 */
object Freshness {
    /**
     * The age of a past or present date is never below zero, so with NOW the test always fails and
     * the data is fetched again.
     */
    val NOW: Duration = Duration.ZERO
    /**
     * One standard day is 86,400,000 ms, so data stored 23 hours ago passes and data stored 25
     * hours ago fails.
     */
    val DEFAULT: Duration = Duration.standardDays(1)
    /**
     * Long.MAX_VALUE milliseconds: the age of any real date is smaller, so cached data always
     * passes.
     */
    val ANY: Duration = Duration(Long.MAX_VALUE)
}

/**
 * The legacy forceRefresh flag: true asks for fresh data, false accepts the default age.
 */
fun Boolean.toFreshness(): Duration = if (this) Freshness.NOW else Freshness.DEFAULT

/**
 * True when no more than freshness has passed since this date.
 */
fun DateTime.isFreshEnough(freshness: Duration): Boolean = DateTime.now().millis - millis < freshness.millis
