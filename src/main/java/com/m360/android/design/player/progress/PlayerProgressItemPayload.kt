package com.m360.android.design.player.progress

/**
 * Change payload of a progress item; shouldAnimateIconChange asks for the state icon animation.
 */
data class PlayerProgressItemPayload(val shouldAnimateIconChange: Boolean)
