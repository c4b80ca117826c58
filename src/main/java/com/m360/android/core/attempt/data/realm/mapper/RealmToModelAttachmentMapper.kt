/*
 * Converts a stored attachment into the model Attachment by passing its file path and media id to
 * Attachment.create.
 */
package com.m360.android.core.attempt.data.realm.mapper

import com.m360.android.core.attachment.core.entity.Attachment
import com.m360.android.core.attempt.data.realm.entity.answer.RealmAttachment
import com.m360.android.core.utils.mapper.Mapper

class RealmToModelAttachmentMapper : Mapper<RealmAttachment, Attachment> {

    /**
     * A null path gives no file, and the media id then serves as the display name.
     */
    override fun map(value: RealmAttachment): Attachment =
        Attachment.create(value.fileAbsolutePath, value.mediaId)
}
