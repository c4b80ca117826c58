/*
 * The answer modes an open question may be set to.
 */
package com.m360.android.core.courseelement.core.entity

/**
 * What an open question accepts: medias, text, or both.
 */
enum class ApiOpenModeType {
    MEDIAS,
    TEXT,
    BOTH,
}
