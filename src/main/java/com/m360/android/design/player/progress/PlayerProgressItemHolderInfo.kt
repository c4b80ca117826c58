/*
 * Carries a change payload from pre-layout recording to the change animation.
 */
package com.m360.android.design.player.progress

import androidx.recyclerview.widget.RecyclerView

data class PlayerProgressItemHolderInfo(val payload: PlayerProgressItemPayload) : RecyclerView.ItemAnimator.ItemHolderInfo()
