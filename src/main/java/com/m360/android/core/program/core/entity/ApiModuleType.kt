/*
 * The kinds of module a program can contain.
 */
package com.m360.android.core.program.core.entity

enum class ApiModuleType {
    COURSE,
    ASSESSMENT,
    EMAIL,
}
