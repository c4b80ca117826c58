/*
 * Converts corrections between the API response, the RealmCorrection record and the
 * CorrectionEntity model. An API correction is first wrapped in a RealmCorrection and then mapped
 * like a stored one, so both paths choose the kind the same way. mapToDao works the other way: it
 * copies the shared fields and sets only the correction field matching the entity's subclass.
 */
package com.m360.android.player.courseelements.data.mapper

import com.m360.android.core.courseelement.data.api.entity.correction.ApiCorrection
import com.m360.android.core.courseelement.data.realm.entity.correction.RealmAreaCorrectionItem
import com.m360.android.core.courseelement.data.realm.entity.correction.RealmCorrection
import com.m360.android.core.courseelement.data.realm.entity.correction.RealmGapCorrection
import com.m360.android.core.courseelement.data.realm.entity.correction.RealmOrderCorrectionItem
import com.m360.android.core.utils.realm.RealmString
import com.m360.android.player.courseelements.core.entity.CorrectionEntity
import io.realm.RealmList

/**
 * The courseElementId given becomes the RealmCorrection's questionId, and so the entity's
 * courseElementId.
 */
fun ApiCorrection.mapToEntity(courseElementId: String): CorrectionEntity =
    RealmCorrection(courseElementId, this).mapToEntity()

/**
 * The kind is the one whose correction is stored; with none stored the question is corrected
 * manually.
 */
fun RealmCorrection.mapToEntity(): CorrectionEntity {
    // The local copy allows a smart cast to non-null. The other fields are read again with !!
    // instead.
    val booleanCorrection = booleanCorrection
    // The checks run in a fixed order: boolean, gaps, multiple choices, order, linker, then area.
    // If several fields were set, the first one found wins.
    return when {
        booleanCorrection != null ->
            CorrectionEntity.TrueFalse(questionId, success, correctionText, booleanCorrection)
        gapsCorrection != null -> CorrectionEntity.FillTheGaps(
            questionId,
            success,
            correctionText,
            gapsCorrection!!.map { gap ->
                CorrectionEntity.FillTheGaps.GapCorrection(listOfNotNull(gap.text) + gap.alternativeSolutions.map { it.value })
            },
        )
        mcCorrection != null ->
            CorrectionEntity.MultipleChoices(questionId, success, correctionText, mcCorrection!!.toList())
        orderCorrection != null -> CorrectionEntity.Order(
            questionId,
            success,
            correctionText,
            orderCorrection!!.map { CorrectionEntity.Order.Item(it.label, it.index) },
        )
        linkerCorrection != null ->
            CorrectionEntity.Linker(questionId, success, correctionText, linkerCorrection!!.toList())
        areaCorrection != null -> CorrectionEntity.Area(
            questionId,
            success,
            correctionText,
            areaCorrection!!.map { CorrectionEntity.Area.Zone(it.x, it.y, it.width, it.height) },
        )
        else -> CorrectionEntity.ManuallyCorrected(questionId, success, correctionText)
    }
}

/**
 * When the when sets no field, as for ManuallyCorrected, mapToEntity reads the record back as
 * ManuallyCorrected.
 */
fun CorrectionEntity.mapToDao(): RealmCorrection =
    RealmCorrection(questionId = courseElementId, success = success, correctionText = text).apply {
        // this@mapToDao names the entity, because inside apply a plain this is the new
        // RealmCorrection.
        when (val correction = this@mapToDao) {
            is CorrectionEntity.TrueFalse -> booleanCorrection = correction.answer
            is CorrectionEntity.FillTheGaps -> gapsCorrection = correction.correction.mapTo(RealmList()) { gap ->
                RealmGapCorrection(gap.allSolutions.firstOrNull(), gap.allSolutions.drop(1).mapTo(RealmList(), ::RealmString))
            }
            is CorrectionEntity.MultipleChoices -> mcCorrection = correction.correction.toCollection(RealmList())
            is CorrectionEntity.Order -> orderCorrection = correction.correction.mapTo(RealmList()) {
                RealmOrderCorrectionItem(it.label, it.index)
            }
            is CorrectionEntity.Linker -> linkerCorrection = correction.correction.toCollection(RealmList())
            is CorrectionEntity.Area -> areaCorrection = correction.correction.mapTo(RealmList()) {
                RealmAreaCorrectionItem(it.x, it.y, it.width, it.height)
            }
            is CorrectionEntity.ManuallyCorrected -> Unit
        }
    }
