/*
 * Open, with a default id, so Realm can subclass and instantiate it.
 */
package com.m360.android.scorm.data.realm.entity

import io.realm.RealmObject

open class RealmScormAttempt(open var id: String = "") : RealmObject()
