/*
 * Carries the Api it is built with and declares no behavior of its own.
 */
package com.m360.android.core.user.ui.image

import com.m360.android.core.network.api.Api

class UserImageFactory(val api: Api)
