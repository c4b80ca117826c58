/*
 * Bundles a program for one user with its author name, status, registration and download state,
 * optional media and detailed modules.
 */
package com.m360.android.core.program.core.entity

import com.m360.android.core.courseelement.core.entity.Media
import com.m360.android.core.offline.core.entity.DownloadState

data class DetailedProgram(
    val userId: String,
    val authorName: String?,
    val program: Program,
    val status: ProgramStatus,
    val registrationState: ProgramRegistrationState,
    val offlineState: DownloadState,
    val media: Media?,
    val modules: List<DetailedModule>
)
