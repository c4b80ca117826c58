/*
 * Subclasses supply the two single-object conversions, and the list helpers apply them element by
 * element in input order.
 */
package com.m360.android.core.utils.mapper

import io.realm.RealmList

/**
 * Maps API objects to their stored form, and stored objects to models.
 */
abstract class ObjectMapper<API, DB, MODEL> {

    /**
     * copyOfOldDbObject, when given, is updated in place instead of creating a new stored object.
     */
    abstract fun toDBObject(apiObject: API, copyOfOldDbObject: DB? = null): DB

    abstract fun toModelObject(dbObject: DB): MODEL

    /**
     * Every API object gets a new stored object, since no old copy is passed along.
     */
    fun toRealmList(apiObjects: List<API>): RealmList<DB> = apiObjects.mapTo(RealmList()) { toDBObject(it) }

    /**
     * Returns a new mutable list, which is empty for empty input.
     */
    fun toModelList(dbObjects: List<DB>): MutableList<MODEL> = dbObjects.mapTo(mutableListOf()) { toModelObject(it) }
}
