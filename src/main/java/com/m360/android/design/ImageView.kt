/*
 * Sets the image from a drawable resource, hiding the view when the resource is null.
 */
package com.m360.android.design

import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.view.isVisible

fun ImageView.setResourceOrHide(@DrawableRes resId: Int?) {
    if (resId != null) {
        setImageResource(resId)
    }
    isVisible = resId != null
}
