/*
 * Copies the stored id into a new ScormAttempt; the Realm object is only read, not kept.
 */
package com.m360.android.scorm.data.realm.mapper

import com.m360.android.core.utils.mapper.Mapper
import com.m360.android.scorm.core.entity.ScormAttempt
import com.m360.android.scorm.data.realm.entity.RealmScormAttempt

class RealmToModelScormAttemptMapper : Mapper<RealmScormAttempt, ScormAttempt> {
    override fun map(value: RealmScormAttempt) = ScormAttempt(value.id)
}
