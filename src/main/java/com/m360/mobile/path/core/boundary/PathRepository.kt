/*
 * Declares the path repository boundary as a type with no members, so code can depend on it by
 * name.
 */
package com.m360.mobile.path.core.boundary

interface PathRepository
