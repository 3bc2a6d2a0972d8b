// Stand-in for the reactive library's lifetimes: a lifetime runs its termination actions once, when it ends.
package com.jetbrains.rd.util.lifetime

open class Lifetime internal constructor(private val eternal: Boolean) {
  private val actions = ArrayList<() -> Unit>()

  var isAlive: Boolean = true
    private set

  /** Runs [action] when this lifetime ends, or at once if it has already ended. */
  fun onTermination(action: () -> Unit) {
    if (eternal) return
    synchronized(actions) { if (isAlive) { actions.add(action); return } }
    action()
  }

  protected fun end() {
    val toRun = synchronized(actions) {
      if (!isAlive) return
      isAlive = false
      actions.reversed().also { actions.clear() }
    }
    toRun.forEach { it() }
  }

  fun createNested(): LifetimeDefinition = LifetimeDefinition().also { nested -> onTermination { nested.terminate() } }

  companion object {
    val Eternal: Lifetime = Lifetime(true)
  }
}

class LifetimeDefinition : Lifetime(false) {
  fun terminate() = end()
}
