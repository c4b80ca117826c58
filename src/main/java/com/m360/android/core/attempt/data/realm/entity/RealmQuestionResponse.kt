/*
 * Realm-persisted record of one response to a question or poll element, keyed by elementId, with
 * the collected answer, success flag, attempt and question type all stored as nullable fields.
 */
package com.m360.android.core.attempt.data.realm.entity

import com.m360.android.core.attempt.data.realm.entity.answer.RealmCollectedAnswer
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class RealmQuestionResponse(
    @PrimaryKey open var elementId: String = "",
    open var questionId: String? = null,
    open var pollId: String? = null,
    open var company: String? = null,
    open var collectedAnswer: RealmCollectedAnswer? = null,
    open var success: Boolean? = null,
    open var attempt: String? = null,
    open var qType: String? = null
) : RealmObject()
