// Stand-in for Realm's io.realm.annotations.PrimaryKey (the real Realm needs its native core and Gradle
// transform, neither of which runs here). Marks the field copyToRealmOrUpdate matches rows on.
package io.realm.annotations

/**
 * Kept at runtime here, unlike Realm's own annotation, which is retained only in class files.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PrimaryKey
