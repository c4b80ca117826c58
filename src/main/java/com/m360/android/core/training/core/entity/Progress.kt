/*
 * Running carries a course progress percentage, and Comparator sorts null or any non-Running value
 * before every Running one, then Running values by ascending percentage.
 */
package com.m360.android.core.training.core.entity

/**
 * A user's progress in a course.
 */
sealed class Progress {
    /**
     * value is the progress in percent.
     */
    data class Running(val value: Int) : Progress()

    /**
     * Orders progresses by value; no progress (null) comes first.
     */
    class Comparator : java.util.Comparator<Progress?> {
        override fun compare(first: Progress?, second: Progress?): Int =
            compareValues((first as? Running)?.value, (second as? Running)?.value)
    }
}
