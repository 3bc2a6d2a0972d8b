/*
 * Tests coroutine helpers bound to a lifetime. A UI launch runs on the Swing event thread, and
 * background starts run on coroutine dispatcher workers; both are cancelled once the lifetime is
 * terminated. Promise conversions carry the completed value. Each wait is bounded by five seconds,
 * so a helper that hangs fails the test instead of blocking it. Deprecation warnings are
 * suppressed for the whole file.
 */
@file:Suppress("DEPRECATION")

package com.jetbrains.rd.platform.util

import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities

class RdCoroutinesUtilTest {
  /**
   * JUnit 5 makes a new test instance per test by default, so each test terminates its own
   * lifetime.
   */
  private val lifetime = LifetimeDefinition()

  @Test
  fun `launch runs on the Swing thread until the lifetime ends`() {
    val ranOnUi = CompletableFuture<Boolean>()
    val job = lifetime.launchOnUi {
      ranOnUi.complete(SwingUtilities.isEventDispatchThread())
      // Keeps the job running until it is cancelled. The cancelled state checked below can then
      // only come from terminating the lifetime.
      awaitCancellation()
    }
    assertTrue(ranOnUi.get(5, TimeUnit.SECONDS))
    lifetime.terminate()
    runBlocking { withTimeout(5000) { job.join() } }
    assertTrue(job.isCancelled)
  }

  @Test
  fun `start async runs in the background until the lifetime ends`() {
    val thread = lifetime.startIOBackgroundAsync { Thread.currentThread().name }
    // awaitCancellation never finishes on its own, so this job ends only through the lifetime.
    val pending = lifetime.startLongBackgroundAsync { awaitCancellation() }
    // Threads named with this prefix belong to kotlinx.coroutines' shared pool, which backs both
    // the Default and IO dispatchers.
    assertTrue(runBlocking { withTimeout(5000) { thread.await() } }.startsWith("DefaultDispatcher-worker"))
    lifetime.terminate()
    runBlocking { withTimeout(5000) { pending.join() } }
    assertTrue(pending.isCancelled)
  }

  @Test
  fun `promises resolve with the result`() {
    assertEquals(3, CompletableDeferred(3).toPromise().blockingGet(5, TimeUnit.SECONDS))
    assertEquals("done", CompletableFuture.completedFuture("done").toPromise().blockingGet(5, TimeUnit.SECONDS))
  }
}
