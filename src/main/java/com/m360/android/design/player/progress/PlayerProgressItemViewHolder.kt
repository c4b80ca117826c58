/*
 * Each animation first resets the view to its hidden state, then animates back to full opacity or
 * full size over 300 ms, reporting to the listener it is given.
 */
package com.m360.android.design.player.progress

import android.animation.Animator
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.m360.android.R

/**
 * One element of the player's progress bar, whose state icon is animated when it appears and when
 * its state changes.
 */
class PlayerProgressItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * requireViewById throws at construction if the item layout lacks stateIcon.
     */
    private val stateIcon: ImageView = itemView.requireViewById(R.id.stateIcon)

    fun animateAppearing(listener: Animator.AnimatorListener) {
        // Starting from fully transparent makes the fade run even when a recycled view was left
        // visible.
        itemView.alpha = 0f
        itemView.animate().alpha(1f).setDuration(ANIMATION_DURATION).setListener(listener).start()
    }

    fun animateStateIcon(listener: Animator.AnimatorListener) {
        // Both axes start at zero, so the icon grows from its pivot to full size.
        stateIcon.scaleX = 0f
        stateIcon.scaleY = 0f
        // setListener replaces any listener left by an earlier animation on this view's animator,
        // so only the latest caller is told.
        stateIcon.animate().scaleX(1f).scaleY(1f).setDuration(ANIMATION_DURATION).setListener(listener).start()
    }

    companion object {
        private const val ANIMATION_DURATION = 300L
    }
}
