/*
 * Only holds its OfflineServiceLauncher, exposed publicly; no behaviour is defined.
 */
package com.m360.android.offline.sync.core.interactor

import com.m360.android.core.offline.core.boundary.OfflineServiceLauncher

class LaunchOfflineServiceInteractor(val offlineServiceLauncher: OfflineServiceLauncher)
