package com.m360.android.core.courseelement.data.api.entity.correction

/**
 * One item of a linker correction (an index) or of an order correction (a label and its index).
 */
abstract class ApiLinkerOrOrderCorrectionItem
