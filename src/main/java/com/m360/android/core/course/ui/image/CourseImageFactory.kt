/*
 * Groups the API, the account repository and the media path provider into one object that can be
 * passed around as a unit.
 */
package com.m360.android.core.course.ui.image

import com.m360.android.core.account.core.boundary.AccountRepository
import com.m360.android.core.network.api.Api
import com.m360.android.core.utils.file.MediaPathProvider

class CourseImageFactory(
    val api: Api,
    val accountRepository: AccountRepository,
    val mediaPathProvider: MediaPathProvider,
)
