/*
 * A single-method conversion from a value of type A to a value of type B.
 */
package com.m360.android.core.utils.mapper

interface Mapper<A, B> {
    fun map(value: A): B
}
