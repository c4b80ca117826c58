package com.m360.android.core.attempt.data.realm.entity

import io.realm.RealmObject

/**
 * started and ended are ISO date-time strings.
 */
open class RealmTimelogElement(
    open var started: String? = null,
    open var ended: String? = null,
) : RealmObject()
