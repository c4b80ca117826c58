/*
 * HeartbeatInteractor reads both properties and replaces attempt. A null attempt makes it fail
 * with UNKNOWN_ERROR.
 */
package com.m360.android.player.courseplayer.core.boundary

import com.m360.android.player.courseplayer.core.entity.AttemptEntity

/**
 * State of the attempt being played: the attempt itself and the hash of its last heartbeat, which
 * the next heartbeat must send back.
 */
interface CoursePlayerRepository {
    var attempt: AttemptEntity?
    var attemptHash: String?
}
