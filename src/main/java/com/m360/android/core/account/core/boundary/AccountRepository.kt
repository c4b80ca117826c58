package com.m360.android.core.account.core.boundary

/**
 * The account repository the app shares with its other modules, under the name the app's classes
 * use.
 */
typealias AccountRepository = com.m360.mobile.account.core.boundary.AccountRepository
