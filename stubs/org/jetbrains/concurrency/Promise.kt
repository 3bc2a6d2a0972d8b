// Stand-in for the IDE platform's promises, backed by a CompletableFuture.
package org.jetbrains.concurrency

import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

interface Promise<T> {
  /** Waits for the result; rethrows the error that the promise was rejected with. */
  fun blockingGet(timeout: Int, unit: TimeUnit): T?
}

class AsyncPromise<T> : Promise<T> {
  private val future = CompletableFuture<T?>()

  fun setResult(result: T?) { future.complete(result) }

  fun setError(error: Throwable) { future.completeExceptionally(error) }

  override fun blockingGet(timeout: Int, unit: TimeUnit): T? = future.get(timeout.toLong(), unit)
}
