/*
 * Stores a question's correction in Realm so it can be read offline. The secondary constructor
 * copies an ApiCorrection field by field and turns each API list into a RealmList of the nested
 * Realm classes below. The API's single mixed linker-or-order list is split into two typed lists.
 * Every nested class takes default values, so a no-argument constructor also exists.
 */
package com.m360.android.core.courseelement.data.realm.entity.correction

import com.m360.android.core.courseelement.data.api.entity.correction.ApiAreaCorrectionItem
import com.m360.android.core.courseelement.data.api.entity.correction.ApiCorrection
import com.m360.android.core.courseelement.data.api.entity.correction.ApiGap
import com.m360.android.core.courseelement.data.api.entity.correction.ApiLinkerCorrectionItem
import com.m360.android.core.courseelement.data.api.entity.correction.ApiOrderCorrectionItem
import com.m360.android.core.utils.realm.RealmString
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * The stored correction of one question or poll, keyed by its id. As in ApiCorrection, only the part
 * matching the question's kind is set; a question without automatic correction has none set.
 */
open class RealmCorrection(
    @PrimaryKey open var questionId: String = "",
    open var success: Boolean? = null,
    open var correctionText: String? = null,
    open var booleanCorrection: Boolean? = null,
    open var mcCorrection: RealmList<Int>? = null,
    open var gapsCorrection: RealmList<RealmGapCorrection>? = null,
    open var linkerCorrection: RealmList<Int>? = null,
    open var orderCorrection: RealmList<RealmOrderCorrectionItem>? = null,
    open var areaCorrection: RealmList<RealmAreaCorrectionItem>? = null,
) : RealmObject() {

    /**
     * filterIsInstance keeps only one kind of item from the mixed API list, and takeIf turns an
     * empty result into null. For example, three ApiOrderCorrectionItem give an orderCorrection of
     * three items and a null linkerCorrection. A null API list leaves both lists null.
     * mcCorrection, gaps and areas are not run through takeIf, so an empty API list stays an empty
     * RealmList for them.
     */
    constructor(elementId: String, apiCorrection: ApiCorrection) : this(
        questionId = elementId,
        success = apiCorrection.success,
        correctionText = apiCorrection.correctionText,
        booleanCorrection = apiCorrection.booleanCorrection,
        mcCorrection = apiCorrection.mcCorrection?.toCollection(RealmList()),
        gapsCorrection = apiCorrection.gapsCorrection?.mapTo(RealmList(), ::RealmGapCorrection),
        linkerCorrection = apiCorrection.linkerOrOrderCorrection
            ?.filterIsInstance<ApiLinkerCorrectionItem>()?.takeIf { it.isNotEmpty() }
            ?.mapTo(RealmList()) { it.value },
        orderCorrection = apiCorrection.linkerOrOrderCorrection
            ?.filterIsInstance<ApiOrderCorrectionItem>()?.takeIf { it.isNotEmpty() }
            ?.mapTo(RealmList()) { RealmOrderCorrectionItem(it.label, it.index) },
        areaCorrection = apiCorrection.areaCorrection?.mapTo(RealmList(), ::RealmAreaCorrectionItem),
    )
}

/**
 * One gap's expected text and the other answers it accepts.
 */
open class RealmGapCorrection(
    open var text: String? = null,
    open var alternativeSolutions: RealmList<RealmString> = RealmList(),
) : RealmObject() {
    /**
     * Each alternative is wrapped in a RealmString. An empty alternativeSolutions list gives an
     * empty RealmList, never null.
     */
    constructor(gap: ApiGap) : this(gap.text, gap.alternativeSolutions.mapTo(RealmList(), ::RealmString))
}

/**
 * An order correction entry: a label paired with its index.
 */
open class RealmOrderCorrectionItem(
    open var label: String = "",
    open var index: Int = 0,
) : RealmObject()

/**
 * A correct zone copied from ApiAreaCorrectionItem. The zeros exist only as constructor defaults.
 */
open class RealmAreaCorrectionItem(
    open var x: Float = 0f,
    open var y: Float = 0f,
    open var width: Float = 0f,
    open var height: Float = 0f,
) : RealmObject() {
    constructor(zone: ApiAreaCorrectionItem) : this(zone.x, zone.y, zone.width, zone.height)
}
