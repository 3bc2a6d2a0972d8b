/*
 * Checks TreeTraverse on a small string tree, given as a child map and a parent map derived from
 * it. The walk up includes the start node and ends at the root. The depth-first walks visit a
 * node's whole subtree before its next sibling.
 */
package com.jetbrains.rd.platform.util

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class TreeTraverseTest {
  private val children = mapOf("root" to listOf("a", "b"), "a" to listOf("a1", "a2"), "b" to listOf("b1"))
  /**
   * Each child points to its parent; root has no entry, so the lookup returns null there and ends
   * the walk up.
   */
  private val parents = children.flatMap { (parent, kids) -> kids.map { it to parent } }.toMap()
  private val getChildren = { node: String -> children[node].orEmpty().asSequence() }

  @Test
  fun `walks up to the root and down depth first`() {
    assertEquals(listOf("a2", "a", "root"), TreeTraverse.pathToRoot("a2") { parents[it] }.toList())
    assertEquals(listOf("root", "a", "a1", "a2", "b", "b1"), TreeTraverse.thisAndDescendantsDfs("root", getChildren).toList())
    assertEquals(listOf("a", "a1", "a2", "b", "b1"), TreeTraverse.descendantsDfs("root", getChildren).toList())
    // A leaf has no children entry, so its descendants are empty.
    assertEquals(emptyList<String>(), TreeTraverse.descendantsDfs("b1", getChildren).toList())
  }
}
