/*
 * Stores and reads learners' collected answers and question corrections in the default Realm. Each
 * call opens its own Realm instance, and use closes it afterwards. Writes run inside
 * executeTransaction. Reads detach the result with copyFromRealmOrThrow so it stays usable after
 * the instance closes, and any throwable is returned as Failure instead of thrown.
 */
package com.m360.android.player.courseelements.data.dao

import com.m360.android.core.attempt.data.realm.entity.RealmAttempt
import com.m360.android.core.attempt.data.realm.entity.answer.RealmCollectedAnswer
import com.m360.android.core.courseelement.data.realm.entity.correction.RealmCorrection
import com.m360.android.core.utils.realm.copyFromRealmOrThrow
import com.m360.android.player.courseplayer.core.entity.AttemptEntity
import com.m360.mobile.util.Either
import com.m360.mobile.util.Failure
import com.m360.mobile.util.Success
import io.realm.Realm
import javax.inject.Inject

class QuestionsDao @Inject constructor() {
    fun addUserAnswerToAttempt(userAnswer: RealmCollectedAnswer, attempt: AttemptEntity) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                // If no attempt has this id, or its collectedAnswers is null, the answer is
                // silently not added.
                realm.where(RealmAttempt::class.java)
                    .equalTo("id", attempt.id)
                    .findFirst()?.apply {
                        collectedAnswers?.add(userAnswer)
                    }
            }
        }
    }

    /**
     * The answer's primary id comes from RealmCollectedAnswer.createId, so it must be stored with
     * an id built the same way to be found.
     */
    fun getUserAnswer(attemptId: String, elementId: String): Either<RealmCollectedAnswer, Throwable> {
        return try {
            Realm.getDefaultInstance().use { realm ->
                val answer = realm.where(RealmCollectedAnswer::class.java)
                    .equalTo(
                        "id",
                        RealmCollectedAnswer.createId(attemptId, elementId)
                    )
                    .findFirst()
                Success(copyFromRealmOrThrow(realm, answer))
            }
        } catch (throwable: Throwable) {
            Failure(throwable)
        }
    }

    fun storeUserAnswer(userAnswer: RealmCollectedAnswer) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                // copyToRealmOrUpdate inserts the object or replaces the existing one with the
                // same primary key.
                realm.copyToRealmOrUpdate(userAnswer)
            }
        }
    }

    fun getCorrection(courseElementId: String): Either<RealmCorrection, Throwable> {
        return try {
            Realm.getDefaultInstance().use { realm ->
                val realmCorrection = realm.where(RealmCorrection::class.java)
                    .equalTo("questionId", courseElementId)
                    .findFirst()
                // This return leaves getCorrection directly from inside use; the Realm is still
                // closed, and the try still turns errors into Failure.
                return Success(copyFromRealmOrThrow(realm, realmCorrection))
            }
        }catch (e: Throwable){
            Failure(e)
        }
    }

    /**
     * Like storeUserAnswer, this upserts by primary key.
     */
    fun storeCorrection(correction: RealmCorrection) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                realm.copyToRealmOrUpdate(correction)
            }
        }
    }
}
