/*
 * Builds the player's AttemptEntity from a locally stored attempt. Element ids are resolved
 * through a caller-supplied id-to-element map, and the stored result string is decoded once for
 * the attempt mode and once for the entity result.
 */
package com.m360.android.player.courseplayer.data.mapper

import com.m360.android.core.attempt.core.entity.ApiModuleResult
import com.m360.android.core.attempt.data.realm.entity.RealmAttempt
import com.m360.android.core.courseelement.core.entity.CourseElement
import com.m360.android.core.program.core.entity.Module
import com.m360.android.core.utils.realm.RealmEnumMapper
import com.m360.android.player.courseelements.core.entity.CourseElementEntity
import com.m360.android.player.courseplayer.core.entity.AttemptEntity

/**
 * A missing progress becomes 0 and a missing result string stays a null result, while a null
 * programModule is still passed to calculateAttemptMode and limits.
 */
fun RealmAttempt.mapToEntity(
    courseElementMap: Map<String, CourseElement>,
    programModule: Module?
) = AttemptEntity(
    id = id,
    courseId = course,
    programId = program,
    userId = author,
    mode = programModule.calculateAttemptMode(
        RealmEnumMapper.stringToEnum(result, ApiModuleResult::class.java)
    ),
    limits = programModule.limits,
    elements = mapCourseElements(
        courseElementMap = courseElementMap
    ),
    lastPlayedElementId = lastPlayedElement,
    spentTime = globalTime,
    progress = progress ?: 0,
    result = result?.toResult()
)

private fun RealmAttempt.mapCourseElements(
    courseElementMap: Map<String, CourseElement>
): List<CourseElementEntity> {
    // A null element list gives an empty list; ids missing from courseElementMap are dropped, so
    // the stored order is kept but the list can be shorter.
    return elements.orEmpty()
        .asSequence()
        .map { courseElementMap[it.id] }
        .mapNotNull { it?.mapToEntity() }
        .toList()
}

private fun String.toResult(): AttemptEntity.Result? {
    return RealmEnumMapper.stringToEnum(this, ApiModuleResult::class.java)?.toEntity()
}
