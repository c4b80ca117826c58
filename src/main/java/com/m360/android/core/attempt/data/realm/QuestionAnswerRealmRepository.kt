/*
 * Stores and reads question corrections, and renames attachment media ids, in the default Realm.
 * Each call opens and closes its own Realm instance. getCorrection returns an unmanaged copy, so
 * the result stays usable after the instance closes. updateAttachment maps the attachment to a
 * model while the instance is still open.
 */
package com.m360.android.core.attempt.data.realm

import com.m360.android.core.attachment.core.entity.Attachment
import com.m360.android.core.attempt.data.realm.entity.answer.RealmAttachment
import com.m360.android.core.attempt.data.realm.mapper.RealmToModelAttachmentMapper
import com.m360.android.core.courseelement.data.api.entity.correction.ApiCorrection
import com.m360.android.core.courseelement.data.realm.entity.correction.RealmCorrection
import io.realm.Realm
import javax.inject.Inject

class QuestionAnswerRealmRepository @Inject constructor() {

    private val attachmentMapper = RealmToModelAttachmentMapper()

    /**
     * Store quiz correction into Realm.
     */
    fun storeCorrection(elementId: String, apiCorrection: ApiCorrection, success: Boolean?) {
        // A non-null success overwrites the flag on the passed apiCorrection itself before it is
        // wrapped. A null success keeps the value from the API.
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { transactionRealm ->
                success?.let { apiCorrection.success = it }
                val realmCorrection = RealmCorrection(elementId, apiCorrection)
                transactionRealm.copyToRealmOrUpdate(realmCorrection)
            }
        }
    }

    /**
     * The result is detached with copyFromRealm, so callers can read it after the Realm is closed.
     */
    fun getCorrection(elementId: String): RealmCorrection? =
        Realm.getDefaultInstance().use { realm ->
            realm
                .where(RealmCorrection::class.java)
                .equalTo("questionId", elementId)
                .findFirst()
                ?.let { realm.copyFromRealm(it) }
        }

    /**
     * Returns null when no attachment has oldMediaId. Only the first match is renamed.
     */
    fun updateAttachment(oldMediaId: String, newMediaId: String): Attachment? =
        Realm.getDefaultInstance().use { realm ->
            val realmAttachment = realm
                .where(RealmAttachment::class.java)
                .equalTo("mediaId", oldMediaId)
                .findFirst()
                ?: return null

            // The managed object was queried outside the transaction, but Realm allows changes to
            // it only inside one.
            realm.executeTransaction {
                realmAttachment.mediaId = newMediaId
            }

            // Mapped before use closes the Realm. This return exits updateAttachment itself.
            return attachmentMapper.map(realmAttachment)
        }
}
