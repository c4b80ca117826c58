/*
 * Carries the MediaHandlerFactory it is built with and declares no behavior of its own.
 */
package com.m360.android.core.training.ui.image

import com.m360.android.util.media.factory.MediaHandlerFactory

class VideoImageFactory(val mediaHandlerFactory: MediaHandlerFactory)
