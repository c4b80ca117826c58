/*
 * Carries the spent time and an optional hash returned by heartbeat calls.
 */
package com.m360.android.player.courseplayer.core.entity

data class AttemptHeartbeatResult(
    val spentTime: Long,
    val hash: String? = null,
)
