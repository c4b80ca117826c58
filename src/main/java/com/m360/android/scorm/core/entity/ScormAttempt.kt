/*
 * Domain form of a SCORM attempt, identified only by its id.
 */
package com.m360.android.scorm.core.entity

data class ScormAttempt(val id: String)
