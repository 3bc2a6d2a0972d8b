/*
 * Groups a tree grid control with its reactive item list, its nullable selected-item property and
 * a lifetime, so they travel as one value.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ViewableList

/**
 * Equality, hashing and copy cover all four fields.
 */
data class TreeGridActionData<T>(
  val selectedElement: IProperty<T?>,
  val collection: ViewableList<T>,
  val lifetime: Lifetime,
  val list: BeTreeGrid
)
