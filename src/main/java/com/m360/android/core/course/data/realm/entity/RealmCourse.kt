package com.m360.android.core.course.data.realm.entity

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * A course kept for offline play, with the elements an offline attempt plays.
 */
open class RealmCourse(
    @PrimaryKey open var id: String = "",
    open var elements: RealmList<RealmElementSummary> = RealmList(),
) : RealmObject()
