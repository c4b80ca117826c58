/*
 * A boundary type for the offline area. It declares no members.
 */
package com.m360.android.core.offline.core.boundary

interface OfflineServiceLauncher
