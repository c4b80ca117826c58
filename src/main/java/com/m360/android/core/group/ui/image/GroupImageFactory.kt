/*
 * Builds a GroupImage for a group id from the media API base URL and the current account user's
 * company id. The data carries no modification date, so the cache key rotates weekly.
 */
package com.m360.android.core.group.ui.image

import com.m360.android.core.account.core.boundary.AccountRepository
import com.m360.android.core.network.api.Api
import com.m360.mobile.util.getOrNull
import javax.inject.Inject

class GroupImageFactory @Inject constructor(
    private val api: Api,
    private val accountRepository: AccountRepository
) {

    fun getImage(groupId: String): GroupImage =
        GroupImage(
            baseApiUrl = api.mediaApiUrl,
            companyId = accountRepository.getAccountUser().getOrNull()?.companyId,
            groupImageData = GroupImageData(groupId)
        )
}
