/*
 * Models a media attachment that is either uploaded, keyed by a server media id, or local-only,
 * keyed by a generated id starting with OFFLINE_ID_PREFIX; the factory builds both kinds and
 * isUploaded tells them apart by that prefix.
 */
package com.m360.android.core.attachment.core.entity

import java.io.File
import java.util.UUID

data class Attachment(
    var mediaId: String,
    var displayName: String?,
    val file: File? = null
) {
    companion object Factory {
        const val OFFLINE_ID_PREFIX = "offline_"

        private fun createOfflineId(): String = "$OFFLINE_ID_PREFIX${UUID.randomUUID()}"

        fun createOfflineAttachment(file: File) = Attachment(
            mediaId = createOfflineId(),
            displayName = file.name,
            file = file
        )

        fun create(file: File, onlineMediaId: String) = Attachment(
            mediaId = onlineMediaId,
            displayName = file.name,
            file = file
        )

        /**
         * A null path gives an attachment with no file whose display name falls back to the media
         * id.
         */
        fun create(filePath: String?, onlineMediaId: String): Attachment {
            val file = if (filePath == null) null else File(filePath)
            return Attachment(
                mediaId = onlineMediaId,
                displayName = file?.name ?: onlineMediaId,
                file = file
            )
        }
    }

    /**
     * False for an empty id as well as for offline ids, so "offline_" plus a UUID gives false.
     */
    val isUploaded: Boolean
        get() = !mediaId.startsWith(OFFLINE_ID_PREFIX) && mediaId.isNotEmpty()
}
