/*
 * Turns a possibly null stored object into a detached copy, or into an exception when the object
 * is null.
 */
package com.m360.android.core.utils.realm

import io.realm.Realm
import io.realm.RealmModel

/**
 * A detached copy of a stored object; throws NoSuchElementException when there is none.
 */
fun <T : RealmModel> Realm.copyFromRealmOrThrow(realmObject: T?): T =
    copyFromRealm(realmObject ?: throw NoSuchElementException())

/**
 * This has the same JVM signature as the extension above, so it needs its own JVM name to compile;
 * Java callers use copyFromRealmOrThrowOf.
 */
@JvmName("copyFromRealmOrThrowOf")
fun <T : RealmModel> copyFromRealmOrThrow(realm: Realm, realmObject: T?): T = realm.copyFromRealmOrThrow(realmObject)
