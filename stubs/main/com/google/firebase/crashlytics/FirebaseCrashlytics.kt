// Stand-in for Firebase Crashlytics, which is not served here: recorded exceptions are logged instead
// of being sent to a crash-reporting service.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {

    fun recordException(throwable: Throwable) {
        Log.e("FirebaseCrashlytics", "Recorded exception", throwable)
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        /**
         * Needs no initialized FirebaseApp, unlike Firebase's, which throws without one.
         */
        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
