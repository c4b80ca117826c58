/*
 * Holds one download's id and the trackers of the downloads it belongs to. The list is guarded by
 * its own lock, so fathers can be added from another download's thread.
 */
package com.m360.android.offline.download.downloaders

/**
 * Follows one download, known by its id. A download asked again while it runs, for instance a
 * course shared by two programs, gets the second requester's tracker as an additional father.
 */
class Tracker(val id: String) {
    private val fatherTrackers = mutableListOf<Tracker>()

    /**
     * A copy taken under the lock, so callers can iterate it while fathers are still being added.
     */
    val fathers: List<Tracker>
        get() = synchronized(fatherTrackers) { fatherTrackers.toList() }

    fun addFatherTracker(tracker: Tracker) {
        synchronized(fatherTrackers) { fatherTrackers += tracker }
    }

    override fun toString(): String = "Tracker($id, fathers=${fathers.map { it.id }})"
}
