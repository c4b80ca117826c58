/*
 * Keeps a course element on the device as a Realm object. Media, question and sheet data share one
 * flat class instead of separate ones. Lists of strings are held as RealmString lists, and the
 * question image is held as an ImageDetailed. The element's downloaded state, its dependent media
 * and syncedAt are stored next to them in the same row.
 */
package com.m360.android.core.courseelement.data.realm.entity

import com.m360.android.core.courseelement.core.entity.ImageDetailed
import com.m360.android.core.utils.realm.RealmString
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * One row per element and language, so the primary key joins both. The media*, question* and
 * sheet* columns are filled only for elements of that kind.
 */
open class RealmCourseElement(
    open var id: String = "",
    open var childType: String = "",
    open var name: String? = null,
    open var author: String? = null,
    open var language: String = "",
    open var modifiedAt: String? = null,
    open var linkedMedia: String? = null,
    open var isDownloaded: Boolean = false,
    open var dependentMedia: RealmList<RealmString> = RealmList(),
    open var syncedAt: Long = 0L,
) : RealmObject() {
    /**
     * The key is built once, at construction, from the id and language passed in. For example, id
     * "a1" with language "fr" gives "a1|fr". Setting id or language later does not change the key,
     * so both must be given to the constructor.
     */
    @PrimaryKey
    open var key: String = "$id|$language"

    open var translatedMediaId: String? = null
    open var mediaBitrateMobile: String? = null
    open var mediaCompany: String? = null
    open var mediaType: String? = null
    open var mediaSelf: String? = null
    open var mediaExtension: String? = null
    open var mediaThumbnail: String? = null
    open var mediaUrl: String? = null
    open var mediaVideoStartTime: Int? = null
    open var mediaVideoEndTime: Int? = null
    open var convertedToPdf: Boolean = false
    open var formats: RealmList<RealmString>? = null

    /**
     * The question lists are nullable, so a question without a list stays apart from a question
     * whose list is empty.
     */
    open var questionCreatedFor: String? = null
    open var questionDescription: String? = null
    open var questionGapText: String? = null
    open var questionType: String? = null
    open var questionOrder: Boolean? = null
    open var questionIsYesNo: Boolean? = null
    open var questionMultiChoiceAnswers: RealmList<RealmString>? = null
    open var questionFirstLinkerList: RealmList<RealmString>? = null
    open var questionSecondLinkerList: RealmList<RealmString>? = null
    open var questionOrderList: RealmList<RealmString>? = null
    open var questionOpenMode: String? = null
    open var questionImage: ImageDetailed? = null

    open var sheetBody: String? = null
}
