/*
 * A closed set of singleton modes, each fixing its two flags in its constructor, so checks such as
 * attempt.mode == AttemptMode.Challenge compare identity. Revision and
 * UnsuccessfulTrainingRevision are the only modes whose isActive is false.
 */
package com.m360.android.player.courseplayer.core.entity

/**
 * How an attempt is played. Active modes count time and answers on the server; the two revision
 * modes replay a closed attempt. Every mode but Examination may be played offline.
 */
sealed class AttemptMode(private val active: Boolean, val isOfflineEnabled: Boolean) {
    fun isActive(): Boolean = active

    object Learning : AttemptMode(active = true, isOfflineEnabled = true)

    object Training : AttemptMode(active = true, isOfflineEnabled = true)

    object Examination : AttemptMode(active = true, isOfflineEnabled = false)

    object Challenge : AttemptMode(active = true, isOfflineEnabled = true)

    object Revision : AttemptMode(active = false, isOfflineEnabled = true)

    object UnsuccessfulTrainingRevision : AttemptMode(active = false, isOfflineEnabled = true)
}
