// Stand-in for Realm's Kotlin extension io.realm.kotlin.where, over the in-memory Realm replacement.
package io.realm.kotlin

import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmQuery

inline fun <reified T : RealmModel> Realm.where(): RealmQuery<T> = where(T::class.java)
