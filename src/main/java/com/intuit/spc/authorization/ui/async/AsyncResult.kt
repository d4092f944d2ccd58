package com.intuit.spc.authorization.ui.async

/**
 * Represents the result of an async operation, which is either:
 *
 * - Success: There was a successful operation
 * - Error: There was an error with the operation
 */
sealed class AsyncResult<out T> {
    /**
     * Covariant, so a Success of a subtype can be used where a wider result type is expected.
     */
    data class Success<out T>(val result: T): AsyncResult<T>()

    data class Error<out T>(
            val exception: Exception
    ): AsyncResult<T>()
}
