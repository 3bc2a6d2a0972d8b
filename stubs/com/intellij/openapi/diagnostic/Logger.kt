// Stand-in for the IDE platform's logger, writing through java.util.logging.
package com.intellij.openapi.diagnostic

class Logger private constructor(private val logger: java.util.logging.Logger) {
  fun warn(message: String) = logger.warning(message)

  fun debug(message: String) = logger.fine(message)

  companion object {
    fun getInstance(cls: Class<*>) = Logger(java.util.logging.Logger.getLogger(cls.name))
  }
}
