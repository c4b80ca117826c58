package com.m360.android.core.program.data.realm.entity

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * A program as the server last sent it (its JSON), when, and whether it is kept for offline play.
 */
open class RealmProgram(
    @PrimaryKey open var id: String = "",
    open var json: String = "",
    open var syncedAt: Long = 0L,
    open var isDownloaded: Boolean = false,
) : RealmObject()

/**
 * A user's status in a program (its JSON), keyed by program and user.
 */
open class RealmProgramStatus(
    @PrimaryKey open var key: String = "",
    open var json: String = "",
    open var syncedAt: Long = 0L,
) : RealmObject()
