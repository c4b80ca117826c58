package com.m360.android.player.courseplayer.data.dao

import com.m360.android.core.attempt.core.entity.ApiModuleResult
import com.m360.android.core.attempt.data.realm.entity.RealmAttempt
import com.m360.android.core.attempt.data.realm.entity.RealmTimelogElement
import com.m360.android.core.course.data.realm.entity.RealmCourse
import com.m360.android.core.utils.realm.RealmEnumMapper
import com.m360.android.core.utils.realm.copyFromRealmOrThrow
import com.m360.android.player.courseplayer.core.entity.AttemptEntity
import com.m360.mobile.util.Either
import com.m360.mobile.util.Failure
import com.m360.mobile.util.Success

import io.realm.Realm
import io.realm.RealmList
import io.realm.Sort
import io.realm.kotlin.where

import kotlin.io.use
import kotlin.math.max

import javax.inject.Inject

import org.joda.time.DateTime

class AttemptDao @Inject constructor() {

    /**
     * Gets an attempt.
     *
     * @param userId The user id
     * @param courseId The course id
     * @param programId the program id
     *
     * @return [Either.First] with the attempt or [Either.Second] with error
     */
    fun getAttempt(
        userId: String,
        programId: String?,
        courseId: String
    ): Either<RealmAttempt, Throwable> {
        return try {
            // The instance is closed when use ends, so a detached copy is returned so the attempt
            // can still be read afterwards.
            Success(Realm.getDefaultInstance().use {
                // Newest unfinished offline attempt that has no result yet for this user, course
                // and program.
                it.where<RealmAttempt>()
                    .equalTo("author", userId)
                    .equalTo("course", courseId)
                    .equalTo("program", programId)
                    .equalTo("finished", false)
                    .sort("createdAt", Sort.DESCENDING)
                    .isNull("result")
                    .like("id", "offline_*")
                    .findFirst()
                    .let { attempt -> it.copyFromRealmOrThrow(attempt) }
            })
        } catch (e: Throwable) {
            Failure(e)
        }
    }

    /**
     * Gets downloaded attempt to replay.
     *
     * @param userId The user id
     * @param programId the program id
     * @param courseId The course id
     */
    fun getDownloadedAttemptToReplay(
        userId: String,
        programId: String?,
        courseId: String
    ): Either<RealmAttempt, Throwable> {
        return try {
            Success(Realm.getDefaultInstance().use {
                // Unlike getAttempt, any attempt that already holds a result qualifies, whatever
                // its id or finished flag.
                it.where<RealmAttempt>()
                    .equalTo("author", userId)
                    .equalTo("course", courseId)
                    .equalTo("program", programId)
                    .sort("createdAt", Sort.DESCENDING)
                    .isNotNull("result")
                    .findFirst()
                    .let { attempt -> it.copyFromRealmOrThrow(attempt) }
            })
        } catch (e: Throwable) {
            Failure(e)
        }
    }

    /**
     * Create a new attempt.
     *
     * @param userId The user id
     * @param courseId The course id
     * @param programId the program id
     *
     * @return [Either.First] with the new attempt or [Either.Second] with error
     */
    fun createAttempt(userId: String, programId: String?, courseId: String): Either<RealmAttempt, Throwable> {
        return try {
            Success(Realm.getDefaultInstance().use {
                // The non-null assertion throws when the course is not stored locally, and the
                // catch returns that as Failure.
                val elements = it.where<RealmCourse>()
                    .equalTo("id", courseId)
                    .findFirst()!!
                    .elements

                var entity = RealmAttempt.createOfflineCourseAttempt(programId, courseId, userId, elements)
                it.executeTransaction { localRealm ->
                    entity = localRealm.copyToRealmOrUpdate(entity)
                }

                // Detaches the managed object returned by copyToRealmOrUpdate before the instance
                // closes.
                it.copyFromRealmOrThrow(entity)
            })
        } catch (e: Throwable) {
            Failure(e)
        }
    }

    /**
     * Updates the last viewed element.
     *
     * @param attempt the attempt
     *
     * @return [Either.First] successfully updated the attempt or [Either.Second] with error
     */
    fun updateAttempt(attempt: AttemptEntity): Either<Unit, Throwable> {
        return try {
            Realm.getDefaultInstance().use {
                it.executeTransaction {
                    val realmAttempt = it.where<RealmAttempt>()
                        .equalTo("id", attempt.id)
                        .findFirst()
                    // An unknown id writes nothing and still returns Success.
                    realmAttempt
                        ?.let {
                            it.lastPlayedElement = attempt.lastPlayedCourseElement?.id
                            it.progress = attempt.progress
                        }
                }
            }
            Success(Unit)
        } catch (e: Throwable) {
            Failure(e)
        }
    }

    /**
     * Add a new heartbeat to the attempt.
     *
     * @param attempt the attempt
     *
     * @return [Either.First] successfully added the heartbeat or [Either.Second] with error
     */
    fun addHeartbeat(attempt: AttemptEntity): Either<Long, Throwable> {
        return try {
            Success(Realm.getDefaultInstance().use {
                var spentTime: Long = 0

                it.executeTransaction {
                    it.where<RealmAttempt>()
                        .equalTo("id", attempt.id)
                        .findFirst()!!
                        .apply {
                            // With no element, previousEnded is 0, so delta is the current epoch
                            // time and a first element is always added.
                            val previousEnded = offlineTimelogElements.lastOrNull()?.ended
                                ?.let { DateTime(it).millis }
                                ?: 0L
                            // Heartbeats under 90000 ms apart extend the last element, and larger
                            // gaps start a new one: the player beats every 60000 ms, so continuous
                            // play keeps one element. For example, if the last element ended at
                            // 10:00:00, a beat at 10:01:01 (delta 61000) extends it, while a beat
                            // at 10:02:00 (delta 120000) adds an element.
                            val timeout = 90000L

                            // A new element ends 1 ms after it starts, so it never has zero
                            // length.
                            val now = System.currentTimeMillis()
                            val delta = (now - previousEnded)

                            // We add a new element if there's no previous OR if the previous has ended a long time ago
                            if (delta >= timeout) {
                                // New element in the timelog
                                offlineTimelogElements.add(
                                    RealmTimelogElement(
                                        DateTime(now).toString(),
                                        DateTime(now + 1).toString()
                                    )
                                )
                            }
                            // We update the timelog's end property
                            else {
                                offlineTimelogElements.last()?.ended = DateTime(now).toString()
                            }

                            // Read inside the transaction, after the timelog change.
                            spentTime = globalTime
                        }
                }

                spentTime
            })
        } catch (e: Throwable) {
            Failure(e)
        }
    }

    /**
     * Close the attempt.
     *
     * @param attempt the attempt
     * @param attemptResult the result of the attempt
     *
     * @return [Either.First] successfully closed the attempt or [Either.Second] with error
     */
    fun closeAttempt(attempt: AttemptEntity, attemptResult: ApiModuleResult): Either<Unit, Throwable> {
        return try {
            Realm.getDefaultInstance().use {
                it.executeTransaction {
                    val realmAttempt = it.where<RealmAttempt>()
                        .equalTo("id", attempt.id)
                        .findFirst()

                    // An unknown id writes nothing and still returns Success.
                    realmAttempt?.apply {
                        finished = true
                        result = RealmEnumMapper.enumToString(attemptResult)
                        progress = attempt.progress
                        // On an empty timelog, fixedOverflow throws. executeTransaction then
                        // cancels, so the attempt is not marked finished and Failure is returned.
                        offlineTimelogElements = offlineTimelogElements.fixedOverflow(attempt)
                    }
                }
            }
            Success(Unit)
        } catch (e: Throwable) {
            Failure(e)
        }
    }

    /**
     * Compute the timelog with a sane end time (end time shouldn't exceed max time).
     *
     * @param attempt the attempt
     * @return [RealmList] a fixed timelog
     */
    private fun RealmList<RealmTimelogElement>.fixedOverflow(
        attempt: AttemptEntity
    ): RealmList<RealmTimelogElement> {
        // Overflow is treated as milliseconds and is zero when spentTime is within maxTime.
        val spentOverflow = max(0L, attempt.spentTime - attempt.limits.maxTime)
        val previousStartedMillis = this.lastOrNull()
            ?.started!!
            .let { DateTime(it).millis }
        val previousEndedMillis = this.lastOrNull()
            ?.ended!!
            .let { DateTime(it).millis }
        val lastElement = this.lastOrNull()

        lastElement
            ?.apply {
                // For example, spentTime 130000 with maxTime 120000 gives an overflow of 10000, so
                // an end at started+30000 moves to started+20000. The end never falls below
                // started+1.
                ended = DateTime(
                    max(
                        previousStartedMillis + 1,
                        previousEndedMillis - spentOverflow
                    )
                ).toString()
            }

        return this
    }
}
