/*
 * Sealed root of the course elements read from the API, each identified by id.
 */
package com.m360.android.core.courseelement.data.api.entity

sealed class ApiCourseElement {
    abstract val id: String
}
