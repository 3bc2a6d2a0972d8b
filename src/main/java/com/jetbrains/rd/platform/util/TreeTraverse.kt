/*
 * Lazily walks tree-shaped data, upward through parent links or depth-first through children,
 * producing nodes only as the caller iterates.
 */
package com.jetbrains.rd.platform.util

object TreeTraverse {
  fun <T> pathToRoot(me: T, getParent: (T) -> T?) : Sequence<T> = sequence {
    yield(me)
    val parent = getParent(me)
    // Stops at the first null parent.
    if (parent != null) yieldAll(pathToRoot(parent, getParent))
  }

  fun <T> thisAndDescendantsDfs(root: T, getChildren: (T) -> Sequence<T>) : Sequence<T> = sequence {
    yield(root)
    getChildren(root).forEach { child ->
      yieldAll(thisAndDescendantsDfs(child, getChildren))
    }
  }

  fun <T> descendantsDfs(root: T, getChildren: (T) -> Sequence<T>) : Sequence<T> = sequence {
    getChildren(root).forEach { child ->
      yield(child)
      // Each child comes before its descendants; the root is excluded.
      yieldAll(descendantsDfs(child, getChildren))
    }
  }
}
