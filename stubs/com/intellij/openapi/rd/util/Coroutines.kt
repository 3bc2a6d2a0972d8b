// Stand-in for the IDE platform's lifetime-bound coroutine helpers: each action runs on its named context
// (the UI one on the Swing thread) and is cancelled when the lifetime ends.
package com.intellij.openapi.rd.util

import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.swing.Swing
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import java.util.concurrent.CompletableFuture
import kotlin.coroutines.CoroutineContext

private val UI: CoroutineContext = Dispatchers.Swing
private val IO: CoroutineContext = Dispatchers.IO
private val LONG: CoroutineContext = Dispatchers.Default
private val NON_URGENT: CoroutineContext = Dispatchers.Default

/** Runs [block] in a scope whose job is a child of [parent] and is cancelled when this lifetime ends. */
private fun <T> Lifetime.inScope(parent: Job?, block: CoroutineScope.() -> T): T {
  val job = Job(parent)
  onTermination { job.cancel() }
  return CoroutineScope(job).block().also { job.complete() }
}

fun Lifetime.launchOnUi(start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> Unit) =
  inScope(null) { launch(UI, start, action) }

fun Lifetime.launchIOBackground(start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> Unit) =
  inScope(null) { launch(IO, start, action) }

fun Lifetime.launchLongBackground(start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> Unit) =
  inScope(null) { launch(LONG, start, action) }

fun Lifetime.launchNonUrgentBackground(start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> Unit) =
  inScope(null) { launch(NON_URGENT, start, action) }

fun <T> Lifetime.startOnUiAsync(start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> T) =
  inScope(null) { async(UI, start, action) }

fun <T> Lifetime.startIOBackgroundAsync(start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> T) =
  inScope(null) { async(IO, start, action) }

fun <T> Lifetime.startLongBackgroundAsync(start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> T) =
  inScope(null) { async(LONG, start, action) }

fun <T> Lifetime.startNonUrgentBackgroundAsync(start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> T) =
  inScope(null) { async(NON_URGENT, start, action) }

fun CoroutineScope.launchChildOnUi(lifetime: Lifetime = Lifetime.Eternal, start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> Unit) =
  lifetime.inScope(coroutineContext[Job]) { launch(UI, start, action) }

fun CoroutineScope.launchChildIOBackground(lifetime: Lifetime = Lifetime.Eternal, start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> Unit) =
  lifetime.inScope(coroutineContext[Job]) { launch(IO, start, action) }

fun CoroutineScope.launchChildLongBackground(lifetime: Lifetime = Lifetime.Eternal, start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> Unit) =
  lifetime.inScope(coroutineContext[Job]) { launch(LONG, start, action) }

fun CoroutineScope.launchChildNonUrgentBackground(lifetime: Lifetime = Lifetime.Eternal, start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> Unit) =
  lifetime.inScope(coroutineContext[Job]) { launch(NON_URGENT, start, action) }

fun <T> CoroutineScope.startChildOnUiAsync(lifetime: Lifetime = Lifetime.Eternal, start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> T) =
  lifetime.inScope(coroutineContext[Job]) { async(UI, start, action) }

fun <T> CoroutineScope.startChildIOBackgroundAsync(lifetime: Lifetime = Lifetime.Eternal, start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> T) =
  lifetime.inScope(coroutineContext[Job]) { async(IO, start, action) }

fun <T> CoroutineScope.startChildLongBackgroundAsync(lifetime: Lifetime = Lifetime.Eternal, start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> T) =
  lifetime.inScope(coroutineContext[Job]) { async(LONG, start, action) }

fun <T> CoroutineScope.startChildNonUrgentBackgroundAsync(lifetime: Lifetime = Lifetime.Eternal, start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> T) =
  lifetime.inScope(coroutineContext[Job]) { async(NON_URGENT, start, action) }

private suspend fun <T> Lifetime.withContextOf(context: CoroutineContext, action: suspend CoroutineScope.() -> T): T =
  inScope(currentCoroutineContext()[Job]) { async(context, block = action) }.await()

suspend fun <T> withUiContext(lifetime: Lifetime = Lifetime.Eternal, action: suspend CoroutineScope.() -> T) = lifetime.withContextOf(UI, action)

suspend fun <T> withIOBackgroundContext(lifetime: Lifetime = Lifetime.Eternal, action: suspend CoroutineScope.() -> T) = lifetime.withContextOf(IO, action)

suspend fun <T> withLongBackgroundContext(lifetime: Lifetime = Lifetime.Eternal, action: suspend CoroutineScope.() -> T) = lifetime.withContextOf(LONG, action)

suspend fun <T> withNonUrgentBackgroundContext(lifetime: Lifetime = Lifetime.Eternal, action: suspend CoroutineScope.() -> T) = lifetime.withContextOf(NON_URGENT, action)

@OptIn(ExperimentalCoroutinesApi::class)
fun <T> Deferred<T>.toPromise(): Promise<T> = AsyncPromise<T>().also { promise ->
  invokeOnCompletion { error -> if (error == null) promise.setResult(getCompleted()) else promise.setError(error) }
}

fun <T> CompletableFuture<T>.toPromise(): Promise<T> = AsyncPromise<T>().also { promise ->
  whenComplete { result, error -> if (error == null) promise.setResult(result) else promise.setError(error) }
}
