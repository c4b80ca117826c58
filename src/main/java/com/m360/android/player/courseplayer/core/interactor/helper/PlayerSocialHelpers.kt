/*
 * Two empty injectable classes, built by Dagger through their @Inject constructors.
 */
package com.m360.android.player.courseplayer.core.interactor.helper

import javax.inject.Inject

class PlayerSocialVisibilityHelper @Inject constructor()

class RandomErrorPicker @Inject constructor()
