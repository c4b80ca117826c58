/*
 * Serves programs and program statuses from Realm when the stored copy is fresh enough, and from
 * the server otherwise, storing whatever is fetched. Each is stored as Moshi JSON together with a
 * sync time in epoch milliseconds. Reads copy the row out of Realm because the instance is closed
 * right away. The offline flag lives only in the stored program row and is laid over every Program
 * returned. The offline methods read with Freshness.ANY and write the advanced status back through
 * storeStatus.
 */
package com.m360.android.core.program.data

import com.m360.android.core.attempt.core.entity.ApiModuleResult
import com.m360.android.core.network.apiinterface.Service360Interface
import com.m360.android.core.network.executeToOutcome
import com.m360.android.core.offline.core.entity.DownloadState
import com.m360.android.core.program.core.boundary.ProgramRepository
import com.m360.android.core.program.core.entity.Program
import com.m360.android.core.program.core.entity.ProgramStatus
import com.m360.android.core.program.data.realm.entity.RealmProgram
import com.m360.android.core.program.data.realm.entity.RealmProgramStatus
import com.m360.android.core.utils.Freshness
import com.m360.android.core.utils.isFreshEnough
import com.m360.mobile.util.Either
import com.m360.mobile.util.Failure
import com.m360.mobile.util.Success
import com.m360.mobile.util.getOrNull
import com.squareup.moshi.Moshi
import io.realm.Realm
import org.joda.time.DateTime
import org.joda.time.Duration

/**
 * Cache-first programs and program statuses: a stored copy fresh enough is returned, else the
 * server's is fetched and stored. A program kept offline also plays offline: its status then moves
 * on locally as its courses are finished.
 */
class CachedProgramRepository(
    private val backend: Service360Interface,
    moshi: Moshi,
) : ProgramRepository {
    /**
     * Stored rows are written and read back with these adapters, so a change to the shape of
     * Program or ProgramStatus affects rows already on the device.
     */
    private val programAdapter = moshi.adapter(Program::class.java)
    private val statusAdapter = moshi.adapter(ProgramStatus::class.java)

    override fun getProgram(programId: String, freshness: Duration): Either<Program, Throwable> {
        val stored = storedProgram(programId)
        // A fresh stored row skips the network entirely; a stale row or no row leads to a server
        // call.
        if (stored != null && DateTime(stored.syncedAt).isFreshEnough(freshness)) return Success(stored.toProgram())
        return when (val fetched = backend.getProgram(programId).executeToOutcome()) {
            is Either.First -> {
                // The offline flag comes from the stored row, or is false when no row exists, so a
                // refresh never switches offline play off.
                val isDownloaded = stored?.isDownloaded ?: false
                // copyToRealmOrUpdate replaces any row with the same id and sets a new syncedAt.
                write { it.copyToRealmOrUpdate(RealmProgram(programId, programAdapter.toJson(fetched.value), now(), isDownloaded)) }
                Success(fetched.value.copy(isDownloaded = isDownloaded))
            }
            is Either.Second -> Failure(fetched.value)
        }
    }

    override fun getOfflineState(programId: String, userId: String): DownloadState =
        if (isOffline(programId, userId)) DownloadState.DOWNLOADED else DownloadState.NOT_DOWNLOADED

    /**
     * userId is not used here; the offline flag is kept per program only.
     */
    override fun isOffline(programId: String, userId: String): Boolean = storedProgram(programId)?.isDownloaded ?: false

    /**
     * Null when no stored status is fresh enough and the server gives none.
     */
    override fun getProgramStatus(programId: String, userId: String, syncAfter: Duration): ProgramStatus? {
        val stored = storedStatus(programId, userId)
        // A fresh stored status is decoded from its JSON. Otherwise the server's status is stored
        // and returned, and a failed call gives null.
        if (stored != null && DateTime(stored.syncedAt).isFreshEnough(syncAfter)) return statusAdapter.fromJson(stored.json)
        return when (val fetched = backend.getProgramStatus(programId, userId).executeToOutcome()) {
            is Either.First -> fetched.value.also { storeStatus(programId, userId, it) }
            is Either.Second -> null
        }
    }

    /**
     * Stores a blank status at once: no attempts, module 0, not completed. Later reads then find
     * it instead of creating a new one.
     */
    override fun createOfflineStatus(programId: String, userId: String): ProgramStatus =
        ProgramStatus().also { storeStatus(programId, userId, it) }

    /**
     * A module may be replayed once the user got past it in the program.
     */
    override fun canReplayModule(programId: String?, courseId: String, userId: String): Boolean {
        // A null program id, a missing status or a missing program each mean the module cannot be
        // replayed.
        programId ?: return false
        val status = getProgramStatus(programId, userId, Freshness.ANY) ?: return false
        val program = getProgram(programId, Freshness.ANY).getOrNull() ?: return false
        val moduleIndex = program.modules.indexOfFirst { it.course == courseId }
        // Example: with modules [A, B, C] and currentModule 2, A (0) and B (1) can be replayed but
        // C cannot; once isCompleted is true, all three can. A course outside the program gives
        // -1, which returns false.
        return moduleIndex >= 0 && (status.isCompleted || moduleIndex < status.currentModule)
    }

    /**
     * A success on the current module moves the status to the next one, completing the program after
     * the last; a result waiting for correction marks it so. Other results leave it as it is.
     */
    override fun finishCourseInOfflineProgram(programId: String?, courseId: String, userId: String, result: ApiModuleResult) {
        programId ?: return
        val program = getProgram(programId, Freshness.ANY).getOrNull() ?: return
        // With no status stored or fetched, a blank one is created and stored, so the first course
        // finished offline counts from module 0.
        val status = getProgramStatus(programId, userId, Freshness.ANY) ?: createOfflineStatus(programId, userId)
        // A course outside the program gives -1, which never equals currentModule, so the method
        // returns without writing.
        val isCurrentModule = program.modules.indexOfFirst { it.course == courseId } == status.currentModule
        val newStatus = when {
            !isCurrentModule -> return
            result == ApiModuleResult.SUCCESS || result == ApiModuleResult.OFFLINE_ATTEMPT_MODULE_SUCCESS ->
                status.copy(currentModule = status.currentModule + 1, isCompleted = status.currentModule + 1 >= program.modules.size)
            // currentModule stays where it is, so the same module remains current.
            result == ApiModuleResult.WAIT -> status.copy(isWaitingCorrection = true)
            else -> return
        }
        // The status is stored with a new syncedAt, so a later getProgramStatus within its
        // freshness returns this local status instead of the server's.
        storeStatus(programId, userId, newStatus)
    }

    /**
     * Keeps the stored program for offline play, or stops keeping it.
     */
    fun setOffline(programId: String, isOffline: Boolean) = write { realm ->
        realm.where(RealmProgram::class.java).equalTo("id", programId).findFirst()?.isDownloaded = isOffline
    }

    /**
     * The !! throws if the JSON decodes to null. The stored offline flag replaces whatever
     * isDownloaded the JSON held.
     */
    private fun RealmProgram.toProgram() = programAdapter.fromJson(json)!!.copy(isDownloaded = isDownloaded)

    /**
     * copyFromRealm detaches the row from Realm; this is needed because use closes the Realm
     * before the caller reads the value.
     */
    private fun storedProgram(programId: String): RealmProgram? = Realm.getDefaultInstance().use { realm ->
        realm.where(RealmProgram::class.java).equalTo("id", programId).findFirst()?.let { realm.copyFromRealm(it) }
    }

    /**
     * Looks up the same "programId|userId" key that storeStatus writes.
     */
    private fun storedStatus(programId: String, userId: String): RealmProgramStatus? = Realm.getDefaultInstance().use { realm ->
        realm.where(RealmProgramStatus::class.java).equalTo("key", statusKey(programId, userId)).findFirst()?.let { realm.copyFromRealm(it) }
    }

    private fun storeStatus(programId: String, userId: String, status: ProgramStatus) = write {
        it.copyToRealmOrUpdate(RealmProgramStatus(statusKey(programId, userId), statusAdapter.toJson(status), now()))
    }

    /**
     * Opens the default Realm for each write and closes it afterwards. executeTransaction commits
     * the block, or cancels it if the block throws.
     */
    private fun write(transaction: (Realm) -> Unit) = Realm.getDefaultInstance().use { it.executeTransaction(transaction) }

    /**
     * Example: program "p1" and user "u1" give the key "p1|u1".
     */
    private fun statusKey(programId: String, userId: String) = "$programId|$userId"

    /**
     * Epoch milliseconds, which DateTime(syncedAt) reads back on the way in.
     */
    private fun now() = DateTime.now().millis
}
