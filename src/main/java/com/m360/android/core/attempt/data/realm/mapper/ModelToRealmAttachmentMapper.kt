/*
 * Converts an Attachment into a RealmAttachment, keeping the media id and the file's absolute
 * path, or null when no file is set.
 */
package com.m360.android.core.attempt.data.realm.mapper

import com.m360.android.core.attachment.core.entity.Attachment
import com.m360.android.core.attempt.data.realm.entity.answer.RealmAttachment
import com.m360.android.core.utils.mapper.Mapper

class ModelToRealmAttachmentMapper : Mapper<Attachment, RealmAttachment> {

    override fun map(value: Attachment): RealmAttachment =
        RealmAttachment(value.mediaId, value.file?.absolutePath)
}
