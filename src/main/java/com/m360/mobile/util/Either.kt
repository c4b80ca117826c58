/*
 * Carries either a result or a failure as a value. map and flatMap work on results and pass a
 * failure through unchanged, while mapSecond changes only the failure. getOrThrow, getOrNull and
 * combine turn an Either back into plain values.
 */
package com.m360.mobile.util

/**
 * A value of one of two kinds: First holds a result and Second, by convention, the failure.
 */
sealed class Either<out A, out B> {
    data class First<out A>(val value: A) : Either<A, Nothing>()

    data class Second<out B>(val value: B) : Either<Nothing, B>()

    inline fun <C> map(transform: (A) -> C): Either<C, B> = when (this) {
        is First -> First(transform(value))
        is Second -> this
    }

    inline fun <C> flatMap(transform: (A) -> Either<C, @UnsafeVariance B>): Either<C, B> = when (this) {
        is First -> transform(value)
        is Second -> this
    }

    inline fun <C> mapSecond(transform: (B) -> C): Either<A, C> = when (this) {
        is First -> this
        is Second -> Second(transform(value))
    }

    /**
     * Runs action only on First and returns the receiver unchanged, so it can sit in the middle of
     * a chain.
     */
    inline fun onSuccess(action: (A) -> Unit): Either<A, B> = also { if (this is First) action(value) }

    companion object {
        fun <A> first(value: A): Either<A, Nothing> = First(value)

        fun <B> second(value: B): Either<Nothing, B> = Second(value)
    }
}

@Suppress("FunctionName")
fun <A> Success(value: A): Either<A, Nothing> = Either.First(value)

@Suppress("FunctionName")
fun <B> Failure(value: B): Either<Nothing, B> = Either.Second(value)

/**
 * Throws the failure itself, so callers keep its type (an IOException stays an IOException).
 */
fun <A> Either<A, Throwable>.getOrThrow(): A = when (this) {
    is Either.First -> value
    is Either.Second -> throw value
}

/**
 * Any Second, whatever its failure type, gives null.
 */
fun <A> Either<A, *>.getOrNull(): A? = (this as? Either.First)?.value

/**
 * Success with every value when all entries succeeded, else the first failure.
 */
fun <K, V> Map<K, Either<V, Throwable>>.combine(): Either<Map<K, V>, Throwable> =
    try {
        // mapValues stops at the first failure in iteration order: {a: First 1, b: Second e} gives
        // Failure(e).
        Success(mapValues { it.value.getOrThrow() })
    } catch (t: Throwable) {
        Failure(t)
    }
