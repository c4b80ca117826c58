/*
 * A RecyclerView item animator for the player progress list. It replaces the default add animation
 * with the view holder's own appearing animation. For a change, pre-layout recording stores the
 * first PlayerProgressItemPayload in a PlayerProgressItemHolderInfo, and animateChange reads it
 * back to decide whether to play the holder's state icon animation. Other changes use the default
 * change animation.
 */
package com.m360.android.design.player.progress

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

class PlayerProgressItemAnimator : DefaultItemAnimator() {
    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        // Every added holder must be a PlayerProgressItemViewHolder; any other type makes this
        // cast throw.
        holder as PlayerProgressItemViewHolder
        holder.animateAppearing(listener = getDefaultAnimatorListener(holder))
        // Returns false because the animation starts at once rather than in runPendingAnimations;
        // the listener reports start and end.
        return false
    }

    /**
     * Reports the holder's animation start and end to RecyclerView; a cancel calls end on the
     * animation.
     */
    private fun getDefaultAnimatorListener(holder: RecyclerView.ViewHolder): AnimatorListenerAdapter {
        return object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                dispatchAnimationStarted(holder)
            }

            override fun onAnimationEnd(animation: Animator) {
                dispatchAnimationFinished(holder)
            }

            override fun onAnimationCancel(animation: Animator) {
                animation.end()
            }
        }
    }

    override fun recordPreLayoutInformation(
        state: RecyclerView.State,
        viewHolder: RecyclerView.ViewHolder,
        changeFlags: Int,
        payloads: MutableList<Any>,
    ): ItemHolderInfo {
        // Only flags exactly equal to FLAG_CHANGED are checked for a payload. If no
        // PlayerProgressItemPayload is present, or the flags differ, a plain ItemHolderInfo is
        // recorded.
        val layoutInfo = if (changeFlags == FLAG_CHANGED) {
            val payload = payloads.filterIsInstance<PlayerProgressItemPayload>().firstOrNull()
            val holderInfo = payload?.let { PlayerProgressItemHolderInfo(it) }
            holderInfo ?: ItemHolderInfo()
        } else {
            ItemHolderInfo()
        }
        return layoutInfo.setFrom(viewHolder)
    }

    override fun animateChange(
        oldHolder: RecyclerView.ViewHolder,
        newHolder: RecyclerView.ViewHolder,
        preInfo: ItemHolderInfo,
        postInfo: ItemHolderInfo,
    ): Boolean {
        val holderInfo = preInfo as? PlayerProgressItemHolderInfo
        val newProgressHolder = newHolder as? PlayerProgressItemViewHolder
        // The new holder type, the recorded payload and its icon flag must all match; otherwise
        // the default change animation runs.
        if (newProgressHolder != null && holderInfo != null && holderInfo.payload.shouldAnimateIconChange) {
            newProgressHolder.animateStateIcon(listener = getDefaultAnimatorListener(newHolder))
            return false
        } else {
            return super.animateChange(oldHolder, newHolder, preInfo, postInfo)
        }
    }
}
