package com.m360.android.core.user.core.entity

/**
 * companyId is known for the signed-in account user.
 */
data class User(
    val id: String,
    val name: String,
    val companyId: String? = null,
)
