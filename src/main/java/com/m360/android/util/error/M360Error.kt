/*
 * Marker interface with no members; implementers only declare the type.
 */
package com.m360.android.util.error

interface M360Error
