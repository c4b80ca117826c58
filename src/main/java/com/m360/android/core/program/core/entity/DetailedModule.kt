package com.m360.android.core.program.core.entity

import com.m360.android.core.attempt.core.entity.Attempt
import com.m360.android.core.course.core.entity.Course
import com.m360.android.core.user.core.entity.User

/**
 * A module as the program screen shows it, with its course, trainer, team and the user's attempt.
 */
data class DetailedModule(
    val index: Int,
    val module: Module,
    val course: Course?,
    val trainer: User?,
    val team: List<User>,
    val attempt: Attempt?,
    val status: ModuleStatus,
    val isCompleted: Boolean,
    val canBePlayedOffline: Boolean,
)
