/*
 * Reads and writes attempt records in the default Realm, converting between Realm entities and the
 * domain Attempt with AttemptMapper. Each method opens its own Realm instance inside use, so the
 * instance is closed when the method returns, and writes run inside executeTransaction.
 * getOfflinePlayerAttempt looks for the newest unfinished offline attempt and falls back to
 * getDownloadedAttemptToReplay when replay is allowed. store first deletes an attempt's stored
 * collected answers, then prepares the new answers and saves the mapped attempt in the same
 * transaction.
 */
package com.m360.android.core.attempt.data.realm

import com.m360.android.core.attempt.core.entity.Attempt
import com.m360.android.core.attempt.data.api.entity.ApiAttempt
import com.m360.android.core.attempt.data.mapper.AttemptMapper
import com.m360.android.core.attempt.data.realm.entity.RealmAttempt
import com.m360.android.core.attempt.data.realm.entity.answer.RealmCollectedAnswer
import com.m360.android.core.courseelement.core.entity.ApiQuestionType
import com.m360.android.core.utils.realm.RealmEnumMapper
import io.realm.Realm
import io.realm.Sort
import javax.inject.Inject

class AttemptRealmRepository @Inject constructor() {

    /**
     * Created directly and shared by every read method and by store.
     */
    private val attemptMapper = AttemptMapper()

    /**
     * Get offline attempt matching.
     *
     * If [canReplayModule], we also look for downloaded attempts.
     * They are considered offline as well, as their [com.m360.android.core.attempt.core.entity.Attempt.result] is not null.
     *
     * We return null if no attempt is found.
     */
    fun getOfflinePlayerAttempt(
        userId: String,
        courseId: String,
        programId: String?,
        canReplayModule: Boolean,
    ): Attempt? = Realm.getDefaultInstance().use { realm ->
        val attempt = realm
            .where(RealmAttempt::class.java)
            .equalTo("author", userId)
            .equalTo("course", courseId)
            .equalTo("program", programId)
            .equalTo("finished", false)
            .sort("createdAt", Sort.DESCENDING)
            .isNull("result")
            .like("id", "offline_*")
            .findFirst()

        // The fallback runs only when replay is allowed, nothing local matched and programId is
        // non-null, because the downloaded query needs a program. For example, with
        // canReplayModule true, no offline_ attempt and programId "p1", the result is the newest
        // attempt for p1 that has a result.
        if (canReplayModule && attempt == null && programId != null) {
            getDownloadedAttemptToReplay(userId, courseId, programId)
        } else {
            // Mapping happens inside use, while the Realm is still open, because a managed
            // RealmAttempt cannot be read once its instance is closed.
            attempt?.let { attemptMapper.toModelObject(it) }
        }
    }

    /**
     * Get downloaded attempt we can play in replay mode.
     */
    private fun getDownloadedAttemptToReplay(userId: String, courseId: String, programId: String): Attempt? =
        Realm.getDefaultInstance().use { realm ->
            // Check if the program is downloaded
            val downloadedAttempts = realm
                .where(RealmAttempt::class.java)
                .equalTo("author", userId)
                .equalTo("course", courseId)
                .equalTo("program", programId)
                .isNotNull("result")
                .findAll()

            if (!downloadedAttempts.isNullOrEmpty()) {
                // Sorting newest first and taking the head picks the most recent downloaded
                // attempt. The emptiness check above keeps first() from running on an empty
                // result.
                val offlineProgramAttempt = downloadedAttempts.sort("createdAt", Sort.DESCENDING).first()
                offlineProgramAttempt?.let { attemptMapper.toModelObject(it) }
            } else null
        }

    /**
     * Does nothing when either argument is null or when no attempt has this id.
     */
    fun updateAttempt(attemptId: String?, lastPlayedElement: String?, progress: Int) {
        if (attemptId != null && lastPlayedElement != null) {
            Realm.getDefaultInstance().use { realm ->
                realm.executeTransaction { transactionRealm ->

                    val attempt = transactionRealm
                        .where(RealmAttempt::class.java)
                        .equalTo("id", attemptId)
                        .findFirst()

                    // Both fields are set in one transaction, so they are committed together.
                    attempt?.lastPlayedElement = lastPlayedElement
                    attempt?.progress = progress
                }
            }
        }
    }

    /**
     * Get attempt.
     */
    fun getAttempt(attemptId: String) = Realm.getDefaultInstance().use { realm ->
        val realmAttempt = realm
            .where(RealmAttempt::class.java)
            .equalTo("id", attemptId)
            .findFirst()
        // Returns null when no attempt has this id.
        realmAttempt?.let { attemptMapper.toModelObject(it) }
    }

    /**
     * Get attempts of program.
     */
    fun getAttempts(programId: String, userId: String) = Realm.getDefaultInstance().use { realm ->
        val realmAttempts = realm
            .where(RealmAttempt::class.java)
            .equalTo("program", programId)
            .equalTo("author", userId)
            .findAll()
        // Includes every attempt of the user in the program, finished or not.
        attemptMapper.toModelList(realmAttempts)
    }

    fun getCourseAttempts(courseId: String, userId: String): List<Attempt> = Realm.getDefaultInstance().use { realm ->
        val attemptList = realm
            .where(RealmAttempt::class.java)
            .equalTo("course", courseId)
            .and()
            .equalTo("author", userId)
            .findAll()

        // Because use is inline, this return leaves getCourseAttempts directly, and use still
        // closes the Realm.
        return attemptList.mapNotNull { attemptMapper.toModelObject(it) }
    }

    /**
     * Create attempt to Realm database.
     */
    fun store(apiAttempt: ApiAttempt) = Realm.getDefaultInstance().use { realm ->
        realm.executeTransaction { transactionRealm ->
            val dbAttempt = attemptMapper.toDBObject(apiAttempt)
            // This id is used both to find the answers to delete and to rebuild each new answer's
            // id.
            val attemptId = dbAttempt.id

            // Remove old answers
            removeOldAnswers(attemptId, realm)

            // Store new answers
            dbAttempt
                .responses
                ?.forEach { response ->
                    // Update internal ID and question data
                    response
                        .collectedAnswer
                        ?.apply {
                            // Answers that come from the API are marked as already sent, and each
                            // one copies its question and poll references from the response.
                            setId(dbAttempt.id, response.elementId)
                            questionId = response.questionId
                            pollId = response.pollId
                            isSent = true
                        }

                    // Gap answers may need their int list values transformed
                    if (RealmEnumMapper.enumToString(ApiQuestionType.GAP) == response.qType) {
                        response.collectedAnswer?.transformGapAnswerIfIntList()
                    }
                }

            // Inserts the attempt or overwrites the stored object that has the same primary key.
            transactionRealm.copyToRealmOrUpdate(dbAttempt)
        }
    }

    /**
     * Remove old answers before save new ones.
     */
    private fun removeOldAnswers(attemptId: String, realm: Realm) {
        // An empty attempt id skips the deletion entirely.
        if (attemptId.isEmpty()) return

        // Remove all old answers of the attempt
        val answers = realm
            .where(RealmCollectedAnswer::class.java)
            .like("id", RealmCollectedAnswer.getAttemptAnswersIdScheme(attemptId))
            .findAll()
        answers.deleteAllFromRealm()
    }
}
