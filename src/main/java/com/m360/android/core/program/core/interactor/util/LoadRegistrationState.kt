/*
 * Asks the server for the user's registration in a program. The call runs on the calling thread. A
 * failure comes back on the Either's failure side, and only the state is kept from a successful
 * response.
 */
package com.m360.android.core.program.core.interactor.util

import com.m360.android.core.network.apiinterface.Service360Interface
import com.m360.android.core.network.executeToOutcome
import com.m360.android.core.program.core.entity.Program
import com.m360.android.core.program.core.entity.ProgramRegistrationState
import com.m360.mobile.util.Either
import javax.inject.Inject

class LoadRegistrationState @Inject constructor(
    private val backend: Service360Interface,
) {
    /**
     * The signed-in user's registration in the program, as the server has it.
     */
    fun load(program: Program): Either<ProgramRegistrationState, Throwable> =
        backend.getProgramRegistration(program.id).executeToOutcome().map { it.state }
}
