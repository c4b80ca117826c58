/*
 * An injectable class with an empty constructor and no members.
 */
package com.m360.android.core.utils.file

import javax.inject.Inject

class MediaPathProvider @Inject constructor()
