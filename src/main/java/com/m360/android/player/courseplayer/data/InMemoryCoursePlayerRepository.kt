/*
 * @Volatile makes each write visible to every thread at once. The two properties are still set
 * separately, one at a time.
 */
package com.m360.android.player.courseplayer.data

import com.m360.android.player.courseplayer.core.boundary.CoursePlayerRepository
import com.m360.android.player.courseplayer.core.entity.AttemptEntity

/**
 * The playing attempt's state, kept in memory for as long as the player lives.
 */
class InMemoryCoursePlayerRepository : CoursePlayerRepository {
    @Volatile
    override var attempt: AttemptEntity? = null

    @Volatile
    override var attemptHash: String? = null
}
