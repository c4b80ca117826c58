/*
 * A linker-type correction entry that carries a single integer value.
 */
package com.m360.android.core.courseelement.data.api.entity.correction

data class ApiLinkerCorrectionItem(val value: Int) : ApiLinkerOrOrderCorrectionItem()
