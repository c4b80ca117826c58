/*
 * A marker interface with no members; AppGraph supplies an empty object for it.
 */
package com.m360.android.forum.core.boundary

interface ForumRepository
