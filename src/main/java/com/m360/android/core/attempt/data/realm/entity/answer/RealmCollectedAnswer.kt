/*
 * Stores one answer of an attempt, keeping its type as a name string because Realm stores strings
 * but not this enum. The secondary constructors fix which sub-answer is filled. The choice-list
 * and media constructors require an explicit type, because the data alone cannot tell multiple
 * choices from linker or order, or video pitch from screencast. Ids join attempt and element with
 * a separator, so all answers of one attempt can be matched by one pattern.
 */
package com.m360.android.core.attempt.data.realm.entity.answer

import com.m360.android.core.attempt.core.entity.answer.CollectedAnswersType
import com.m360.android.core.utils.realm.RealmString
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * One user answer; exactly one sub-answer is filled. When no type is given, it is derived from the
 * filled sub-answer: true/false, area, gaps and open answers have one type each, while a choice list
 * or a media alone only tell MC_LINKER_ORDER or SCREENCAST_VIDEO_PITCH.
 */
open class RealmCollectedAnswer(
    open var tfCollectedAnswer: RealmTFCollectedAnswer? = null,
    open var gapCollectedAnswer: RealmGapCollectedAnswer? = null,
    open var mcLinkerOrderCollectedAnswer: RealmLinkerMcOrderCollectedAnswer? = null,
    open var areaCollectedAnswer: RealmAreaCollectedAnswer? = null,
    open var videoPitchScreencastCollectedAnswer: RealmVideoPitchScreencastCollectedAnswer? = null,
    open var openCollectedAnswer: RealmOpenCollectedAnswer? = null,
    collectedAnswersType: CollectedAnswersType? = null,
) : RealmObject() {

    /**
     * The id stays empty until setId runs, so two answers saved without it would clash on the
     * primary key.
     */
    @PrimaryKey
    open var id: String = ""
    open var questionId: String? = null
    open var pollId: String? = null
    open var isSent: Boolean = false
    open var success: Boolean? = null

    // Realm stores the enum by name.
    private var collectedAnswersTypeName: String = (collectedAnswersType ?: deriveType()).name

    /**
     * valueOf throws when the stored name matches no current value.
     */
    var collectedAnswersType: CollectedAnswersType
        get() = CollectedAnswersType.valueOf(collectedAnswersTypeName)
        set(value) {
            collectedAnswersTypeName = value.name
        }

    constructor(answer: RealmTFCollectedAnswer) : this(tfCollectedAnswer = answer)

    constructor(answer: RealmAreaCollectedAnswer) : this(areaCollectedAnswer = answer)

    constructor(answer: RealmGapCollectedAnswer) : this(gapCollectedAnswer = answer)

    constructor(answer: RealmOpenCollectedAnswer) : this(openCollectedAnswer = answer)

    constructor(answer: RealmLinkerMcOrderCollectedAnswer, type: CollectedAnswersType) :
        this(mcLinkerOrderCollectedAnswer = answer, collectedAnswersType = type)

    constructor(answer: RealmVideoPitchScreencastCollectedAnswer, type: CollectedAnswersType) :
        this(videoPitchScreencastCollectedAnswer = answer, collectedAnswersType = type)

    /**
     * For example, attempt a1 and element e7 give the id a1|e7.
     */
    fun setId(attemptId: String, elementId: String) {
        id = createId(attemptId, elementId)
    }

    /**
     * A gap answer the server sent as a list of numbers is stored as the gaps those numbers spell.
     */
    fun transformGapAnswerIfIntList() {
        // Does nothing when there is no choice list.
        val numbers = mcLinkerOrderCollectedAnswer?.list ?: return
        // Each number becomes its text, so [3, 0] gives the gaps "3" and "0".
        gapCollectedAnswer = RealmGapCollectedAnswer(numbers.mapTo(RealmList()) { RealmString(it.toString()) })
        // Clearing the list keeps exactly one sub-answer filled. The type has to be set by hand
        // because it was fixed at construction and does not follow the fields.
        mcLinkerOrderCollectedAnswer = null
        collectedAnswersType = CollectedAnswersType.GAP
    }

    /**
     * Runs once, from the initializer of the type name, after the constructor's sub-answers are
     * assigned; with no sub-answer at all it yields MC_LINKER_ORDER.
     */
    private fun deriveType() = when {
        tfCollectedAnswer != null -> CollectedAnswersType.TRUE_FALSE
        areaCollectedAnswer != null -> CollectedAnswersType.AREA
        gapCollectedAnswer != null -> CollectedAnswersType.GAP
        openCollectedAnswer != null -> CollectedAnswersType.OPEN
        videoPitchScreencastCollectedAnswer != null -> CollectedAnswersType.SCREENCAST_VIDEO_PITCH
        else -> CollectedAnswersType.MC_LINKER_ORDER
    }

    companion object {
        /**
         * The separator stops one attempt's pattern from matching another's: a1|* matches a1|e7
         * but not a10|e7.
         */
        private const val ID_SEPARATOR = "|"

        fun createId(attemptId: String, elementId: String) = "$attemptId$ID_SEPARATOR$elementId"

        /**
         * A like pattern matching the id of every answer of this attempt, and no other attempt's.
         */
        fun getAttemptAnswersIdScheme(attemptId: String) = "$attemptId$ID_SEPARATOR*"
    }
}
