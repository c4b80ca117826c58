/*
 * The Realm shape of each answer kind, one object per kind, which RealmCollectedAnswer links to.
 * Every property has a default because Realm needs a no-argument constructor.
 */
package com.m360.android.core.attempt.data.realm.entity.answer

import com.m360.android.core.utils.realm.RealmString
import io.realm.RealmList
import io.realm.RealmObject

open class RealmTFCollectedAnswer(open var answer: Boolean? = null) : RealmObject()

/**
 * An area answer that was never set reads as 0, 0.
 */
open class RealmAreaCollectedAnswer(open var x: Float = 0f, open var y: Float = 0f) : RealmObject()

open class RealmGapCollectedAnswer(open var list: RealmList<RealmString> = RealmList()) : RealmObject()

open class RealmLinkerMcOrderCollectedAnswer(open var list: RealmList<Int>? = null) : RealmObject()

open class RealmOpenCollectedAnswer(
    open var text: String? = null,
    open var medias: RealmList<RealmAttachment> = RealmList(),
) : RealmObject()

open class RealmVideoPitchScreencastCollectedAnswer(open var media: RealmAttachment? = null) : RealmObject()

/**
 * mediaId is not a primary key: it changes once an offline attachment is uploaded.
 */
open class RealmAttachment(
    open var mediaId: String = "",
    open var fileAbsolutePath: String? = null,
) : RealmObject()
