/*
 * Exceptions raised while playing an attempt, told apart by type rather than message.
 * HeartbeatInteractor maps six AttemptException subclasses to AttemptError values and sends any
 * other to UNKNOWN_ERROR. The last two extend Exception directly, outside the sealed hierarchy.
 */
package com.m360.android.player.courseplayer.core.entity

/**
 * A refusal of the server while playing an attempt.
 */
sealed class AttemptException : Exception()

class PreviousAnswerMissingException : AttemptException()

class NotMemberOfProgramSessionException : AttemptException()

class AttemptInProgressElsewhereException : AttemptException()

class AttemptCompletedElsewhereException : AttemptException()

class AlreadyCompletedProgramException : AttemptException()

class NotRunningProgramException : AttemptException()

class ProgramFinishedException : AttemptException()

class MaxDurationReachedException : AttemptException()

class UnknownAttemptException : AttemptException()

/**
 * The attempt's mode may not be played offline.
 */
class OfflineNotAllowedException : Exception()

/**
 * The requested element may not be shown yet.
 */
class CantGetNextContentException : Exception()
