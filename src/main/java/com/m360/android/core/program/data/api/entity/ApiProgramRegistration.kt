/*
 * The registration response body; only state is read from it.
 */
package com.m360.android.core.program.data.api.entity

import com.m360.android.core.program.core.entity.ProgramRegistrationState

class ApiProgramRegistration(val state: ProgramRegistrationState)
