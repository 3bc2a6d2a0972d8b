package com.jetbrains.rdclient.util.idea.ui

import com.intellij.util.ui.StatusText
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView

/** Shows the control's empty text while [lifetime] lasts; no text shows as empty. */
fun StatusText.bindToBeEmptyText(lifetime: Lifetime, emptyText: IPropertyView<String?>) = emptyText.advise(lifetime) { text = it ?: "" }
