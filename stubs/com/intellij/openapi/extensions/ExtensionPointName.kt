// Stand-in for the IDE platform's extension points: no plug-in registers extensions here.
package com.intellij.openapi.extensions

class ExtensionPointName<T>(val name: String) {
  val extensions: List<T> get() = emptyList()
}
