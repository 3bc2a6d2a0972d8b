/*
 * Keeps older entry points compiling by forwarding each call, unchanged, to the function of the
 * same name in com.intellij.openapi.rd.util. There are four families: launch on a Lifetime
 * returning a Job, start...Async on a Lifetime returning a Deferred, the Child variants on a
 * CoroutineScope that also take a lifetime, and the suspending with...Context calls. Each family
 * comes in UI, IO, long and non-urgent forms. Two toPromise overloads convert a Deferred or a
 * CompletableFuture. No wrapper holds state or adds work, so behaviour, threading and cancellation
 * are whatever the platform function does.
 */
package com.jetbrains.rd.platform.util

import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.concurrency.Promise
import java.util.concurrent.CompletableFuture
import com.intellij.openapi.rd.util.launchOnUi as platformLaunchOnUi
import com.intellij.openapi.rd.util.launchIOBackground as platformLaunchIOBackground
import com.intellij.openapi.rd.util.launchLongBackground as platformLaunchLongBackground
import com.intellij.openapi.rd.util.launchNonUrgentBackground as platformLaunchNonUrgentBackground
import com.intellij.openapi.rd.util.startOnUiAsync as platformStartOnUiAsync
import com.intellij.openapi.rd.util.startIOBackgroundAsync as platformStartIOBackgroundAsync
import com.intellij.openapi.rd.util.startLongBackgroundAsync as platformStartLongBackgroundAsync
import com.intellij.openapi.rd.util.startNonUrgentBackgroundAsync as platformStartNonUrgentBackgroundAsync
import com.intellij.openapi.rd.util.launchChildOnUi as platformLaunchChildOnUi
import com.intellij.openapi.rd.util.launchChildIOBackground as platformLaunchChildIOBackground
import com.intellij.openapi.rd.util.launchChildLongBackground as platformLaunchChildLongBackground
import com.intellij.openapi.rd.util.launchChildNonUrgentBackground as platformLaunchChildNonUrgentBackground
import com.intellij.openapi.rd.util.startChildOnUiAsync as platformStartChildOnUiAsync
import com.intellij.openapi.rd.util.startChildIOBackgroundAsync as platformStartChildIOBackgroundAsync
import com.intellij.openapi.rd.util.startChildLongBackgroundAsync as platformStartChildLongBackgroundAsync
import com.intellij.openapi.rd.util.startChildNonUrgentBackgroundAsync as platformStartChildNonUrgentBackgroundAsync
import com.intellij.openapi.rd.util.toPromise as platformToPromise

/**
 * The Deprecated ReplaceWith lets the IDE swap a call for the platform name and add the import
 * from com.intellij.openapi.rd.util. Once every caller has moved, these wrappers can be deleted.
 */
@Deprecated("Use platform method instead", ReplaceWith("launchOnUi", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
fun Lifetime.launchOnUi(start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> Unit): Job {
        // Calls through the import alias, because an unaliased launchOnUi here would share its
        // name with this wrapper. The Job is returned straight from the platform call.
        return this.platformLaunchOnUi(start, action)
}
/**
 * The start argument is always passed on explicitly, so this wrapper's default of
 * CoroutineStart.DEFAULT applies even if the platform default differs.
 */
@Deprecated("Use platform method instead", ReplaceWith("launchIOBackground", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
fun Lifetime.launchIOBackground(start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> Unit): Job {
        // Forwards the receiver lifetime, start and action unchanged.
        return this.platformLaunchIOBackground(start, action)
}
@Deprecated("Use platform method instead", ReplaceWith("launchLongBackground", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
fun Lifetime.launchLongBackground(start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> Unit): Job {
        // Same forwarding pattern as the launch wrappers above, here for the long background form.
        return this.platformLaunchLongBackground(start, action)
}
@Deprecated("Use platform method instead", ReplaceWith("launchNonUrgentBackground", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
fun Lifetime.launchNonUrgentBackground(start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> Unit): Job {
        // Same forwarding pattern, here for the non-urgent background form.
        return this.platformLaunchNonUrgentBackground(start, action)
}
/**
 * The start...Async family mirrors the launch family. The only difference is that the action
 * yields a T, and the caller gets a Deferred<T> to await or convert with toPromise below.
 */
@Deprecated("Use platform method instead", ReplaceWith("startOnUiAsync", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
fun <T> Lifetime.startOnUiAsync(start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> T): Deferred<T> {
        // Returns the platform Deferred itself, so awaiting it or cancelling it acts on the
        // platform coroutine.
        return this.platformStartOnUiAsync(start, action)
}
@Deprecated("Use platform method instead", ReplaceWith("startIOBackgroundAsync", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
fun <T> Lifetime.startIOBackgroundAsync(start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> T): Deferred<T> {
        // Forwards to the IO form.
        return this.platformStartIOBackgroundAsync(start, action)
}
@Deprecated("Use platform method instead", ReplaceWith("startLongBackgroundAsync", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
fun <T> Lifetime.startLongBackgroundAsync(start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> T): Deferred<T> {
        // Forwards to the long background form.
        return this.platformStartLongBackgroundAsync(start, action)
}
@Deprecated("Use platform method instead", ReplaceWith("startNonUrgentBackgroundAsync", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
fun <T> Lifetime.startNonUrgentBackgroundAsync(start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> T): Deferred<T> {
        // Forwards to the non-urgent background form.
        return this.platformStartNonUrgentBackgroundAsync(start, action)
}
/**
 * The Child family takes a CoroutineScope as receiver and the lifetime as a parameter. The
 * lifetime defaults to Lifetime.Eternal, so a caller that omits it passes the eternal lifetime to
 * the platform function rather than leaving the choice to the platform.
 */
@Deprecated("Use platform method instead", ReplaceWith("launchChildOnUi", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
fun CoroutineScope.launchChildOnUi(lifetime: Lifetime = Lifetime.Eternal, start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> Unit): Job {
    // The arguments keep their order: lifetime, start, then action.
    return this.platformLaunchChildOnUi(lifetime, start, action)
}
@Deprecated("Use platform method instead", ReplaceWith("launchChildIOBackground", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
fun CoroutineScope.launchChildIOBackground(lifetime: Lifetime = Lifetime.Eternal, start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> Unit): Job {
    // Same forwarding as launchChildOnUi, for the IO form.
    return this.platformLaunchChildIOBackground(lifetime, start, action)
}
@Deprecated("Use platform method instead", ReplaceWith("launchChildLongBackground", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
fun CoroutineScope.launchChildLongBackground(lifetime: Lifetime = Lifetime.Eternal, start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> Unit): Job {
    // Forwards to the long background form.
    return this.platformLaunchChildLongBackground(lifetime, start, action)
}
@Deprecated("Use platform method instead", ReplaceWith("launchChildNonUrgentBackground", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
fun CoroutineScope.launchChildNonUrgentBackground(lifetime: Lifetime = Lifetime.Eternal, start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> Unit): Job {
    // Forwards to the non-urgent background form.
    return this.platformLaunchChildNonUrgentBackground(lifetime, start, action)
}
@Deprecated("Use platform method instead", ReplaceWith("startChildOnUiAsync", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
fun <T> CoroutineScope.startChildOnUiAsync(lifetime: Lifetime = Lifetime.Eternal, start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> T): Deferred<T> {
    // Returns the Deferred<T> from the platform call without wrapping it.
    return this.platformStartChildOnUiAsync(lifetime, start, action)
}
@Deprecated("Use platform method instead", ReplaceWith("startChildIOBackgroundAsync", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
fun <T> CoroutineScope.startChildIOBackgroundAsync(lifetime: Lifetime = Lifetime.Eternal, start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> T): Deferred<T> {
    // Forwards lifetime, start and action unchanged.
    return this.platformStartChildIOBackgroundAsync(lifetime, start, action)
}
@Deprecated("Use platform method instead", ReplaceWith("startChildLongBackgroundAsync", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
fun <T> CoroutineScope.startChildLongBackgroundAsync(lifetime: Lifetime = Lifetime.Eternal, start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> T): Deferred<T> {
    // Forwards to the long background form.
    return this.platformStartChildLongBackgroundAsync(lifetime, start, action)
}
@Deprecated("Use platform method instead", ReplaceWith("startChildNonUrgentBackgroundAsync", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
fun <T> CoroutineScope.startChildNonUrgentBackgroundAsync(lifetime: Lifetime = Lifetime.Eternal, start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> T): Deferred<T> {
    // Forwards to the non-urgent background form.
    return this.platformStartChildNonUrgentBackgroundAsync(lifetime, start, action)
}
/**
 * These wrappers suspend the caller and return the action's T directly instead of a Job or
 * Deferred. Because they are suspend functions, they can only be called from a coroutine or
 * another suspend function.
 */
@Deprecated("Use platform method instead", ReplaceWith("withUiContext", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
suspend fun <T> withUiContext(lifetime: Lifetime = Lifetime.Eternal, action: suspend CoroutineScope.() -> T): T {
    // The fully qualified name sends this call to the platform function. An unqualified
    // withUiContext here would resolve to this wrapper and recurse.
    return com.intellij.openapi.rd.util.withUiContext(lifetime, action)
}
@Deprecated("Use platform method instead", ReplaceWith("withIOBackgroundContext", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
suspend fun <T> withIOBackgroundContext(lifetime: Lifetime = Lifetime.Eternal, action: suspend CoroutineScope.() -> T): T {
    // Qualified for the same reason as withUiContext. The lifetime defaults to Lifetime.Eternal
    // when omitted.
    return com.intellij.openapi.rd.util.withIOBackgroundContext(lifetime, action)
}
@Deprecated("Use platform method instead", ReplaceWith("withLongBackgroundContext", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
suspend fun <T> withLongBackgroundContext(lifetime: Lifetime = Lifetime.Eternal, action: suspend CoroutineScope.() -> T): T {
    // Forwards the lifetime and action, qualified to avoid calling itself.
    return com.intellij.openapi.rd.util.withLongBackgroundContext(lifetime, action)
}
@Deprecated("Use platform method instead", ReplaceWith("withNonUrgentBackgroundContext", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
suspend fun <T> withNonUrgentBackgroundContext(lifetime: Lifetime = Lifetime.Eternal, action: suspend CoroutineScope.() -> T): T {
    // Forwards the lifetime and action, qualified to avoid calling itself.
    return com.intellij.openapi.rd.util.withNonUrgentBackgroundContext(lifetime, action)
}
/**
 * Unlike every other wrapper here, this overload carries Deprecated but not
 * ApiStatus.ScheduledForRemoval.
 */
@Deprecated("Use platform method instead", ReplaceWith("toPromise", "com.intellij.openapi.rd.util"))
fun <T> Deferred<T>.toPromise(): Promise<T> {
    // The platformToPromise alias has overloads for more than one receiver type, and the Deferred
    // receiver picks which one runs here.
    return this.platformToPromise()
}
/**
 * A second overload with the same name, selected when the receiver is a CompletableFuture. This
 * one is marked for removal.
 */
@Deprecated("Use platform method instead", ReplaceWith("toPromise", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
fun <T> CompletableFuture<T>.toPromise(): Promise<T> {
    // Calls the CompletableFuture form of platformToPromise and returns that Promise unchanged.
    return this.platformToPromise()
}
