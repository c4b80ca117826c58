package com.m360.android.core.utils.realm

import io.realm.RealmObject

/**
 * Realm lists hold objects, so strings are wrapped.
 */
open class RealmString(open var value: String = "") : RealmObject()
