/*
 * Converts enums to their constant names and back, scanning the class's constants for an exact,
 * case-sensitive name match.
 */
package com.m360.android.core.utils.realm

/**
 * Realm stores enums by name.
 */
object RealmEnumMapper {
    fun enumToString(value: Enum<*>?): String? = value?.name

    /**
     * Null for a null string or a name the enum does not have.
     */
    fun <T : Enum<T>> stringToEnum(value: String?, type: Class<T>): T? =
        type.enumConstants.firstOrNull { it.name == value }
}
