/*
 * Turns a BeHint model into an editor hint and shows it at the caret. The constructor renders the
 * hint content to a Swing component under the given lifetime, reads the side, display flags and
 * timeout from a BeHintComponentContext if one is present, and hides every ActionButton in the
 * content before wrapping it in a LightweightHint. show() then subscribes to the model's hidden
 * signal, works out the screen position and background colours, attaches the optional hidden
 * callback, and passes everything to HintManagerImpl. setOnHintHiddenCallback only has an effect
 * if it is called before show().
 */
package com.jetbrains.rd.ui.bindable

import com.intellij.codeInsight.hint.HintManager
import com.intellij.codeInsight.hint.HintManagerImpl
import com.intellij.codeInsight.hint.HintUtil
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.ui.HintListener
import com.intellij.ui.LightweightHint
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeHint
import com.jetbrains.ide.model.uiautomation.BeHintComponentContext
import com.jetbrains.ide.model.uiautomation.BeHintDisplayFlags
import com.jetbrains.ide.model.uiautomation.BePosition
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.adviseOnce
import java.awt.Container
import java.awt.Point
import java.util.EnumSet
import java.util.EventObject
import javax.swing.JComponent

class BeHintViewBuilder(
    private val beHint: BeHint,
    private val lifetime: Lifetime,
    private val editor: Editor,
    project: Project,
) {
    /**
     * Defaults used when the context is absent: the hint appears above the caret, with a flags
     * mask and timeout of zero.
     */
    private var position = HintManager.ABOVE
    private var point: Point? = null
    private var flags = 0
    private var timeout = 0

    private var onHintHiddenCallback: (() -> Unit)? = null
    private val lightweightHint: LightweightHint

    init {
        val hintComponent = beHint.content.getView(lifetime, project)

        // A context of any other type casts to null, so the defaults are kept.
        setContext(beHint.context as? BeHintComponentContext)

        // Buttons are hidden before the component is wrapped, so the hint never shows them.
        hideAllActionButtons(hintComponent)
        lightweightHint = LightweightHint(hintComponent)
    }

    private fun setContext(context: BeHintComponentContext?): BeHintViewBuilder {
        if (context == null) return this

        position = decodePosition(context.position)
        flags = decodeFlags(context.flags)
        timeout = context.timeout

        return this
    }

    /**
     * A null position, or any value not listed, falls back to ABOVE.
     */
    private fun decodePosition(pos: BePosition?): Short =
        when (pos) {
            BePosition.TOP -> HintManager.ABOVE
            BePosition.BOTTOM -> HintManager.UNDER
            BePosition.RIGHT -> HintManager.RIGHT
            BePosition.LEFT -> HintManager.LEFT
            else -> HintManager.ABOVE
        }

    /**
     * ORs together the HintManager bit for each flag. For example, {HideByEscape, HideByAnyKey}
     * gives HIDE_BY_ESCAPE or HIDE_BY_ANY_KEY, and an empty set gives 0.
     */
    private fun decodeFlags(flagsEnum: EnumSet<BeHintDisplayFlags>) =
        flagsEnum.fold(0) { acc, flag ->
            acc or when (flag) {
                BeHintDisplayFlags.UpdateByScrolling -> HintManager.UPDATE_BY_SCROLLING
                BeHintDisplayFlags.HideByEscape -> HintManager.HIDE_BY_ESCAPE
                BeHintDisplayFlags.DontConsumeEscape -> HintManager.DONT_CONSUME_ESCAPE
                BeHintDisplayFlags.HideByAnyKey -> HintManager.HIDE_BY_ANY_KEY
                BeHintDisplayFlags.HideIfOutOfEditor -> HintManager.HIDE_IF_OUT_OF_EDITOR
                BeHintDisplayFlags.HideByMouseover -> HintManager.HIDE_BY_MOUSEOVER
                BeHintDisplayFlags.HideByTextChange -> HintManager.HIDE_BY_TEXT_CHANGE
                BeHintDisplayFlags.HideByScrolling -> HintManager.HIDE_BY_SCROLLING
                BeHintDisplayFlags.HideByCaretMove -> HintManager.HIDE_BY_CARET_MOVE
                BeHintDisplayFlags.HideByLookupItemChange -> HintManager.HIDE_BY_LOOKUP_ITEM_CHANGE
                BeHintDisplayFlags.HideByOtherHint -> HintManager.HIDE_BY_OTHER_HINT
                null -> 0
            }
        }

    /**
     * show() reads this field when it registers the listener, so a callback set after show() is
     * never attached.
     */
    fun setOnHintHiddenCallback(onHintHidden: () -> Unit): BeHintViewBuilder {
        this.onHintHiddenCallback = onHintHidden
        return this
    }

    fun show() {
        // When the model signals hidden, the Swing hint is closed; adviseOnce reacts at most once
        // within the lifetime.
        beHint.onHidden.adviseOnce(lifetime) { lightweightHint.hide() }

        // Without an explicit point, the position is computed from the caret's logical position
        // and the chosen side.
        val pos = point ?: HintManagerImpl.getHintPosition(lightweightHint, editor, editor.caretModel.logicalPosition, position)
        val hintHint = HintManagerImpl.createHintHint(editor, pos, lightweightHint, position)
            .setShowImmediately(true)

        val hintComponent: JComponent = lightweightHint.component
        // Three background cases: the content is a HintLabel itself, it contains one, or it
        // contains none and gets the standard information colours.
        if (hintComponent is HintUtil.HintLabel) {
            hintHint.setTextBg(hintComponent.background)
        } else {
            val labelComponent = UIUtil.findComponentOfType(hintComponent, HintUtil.HintLabel::class.java)

            if (labelComponent != null) {
                // Propagate the label's background up to the hint component
                var p: Container = labelComponent

                // Climbs from the nested label up to the hint component, painting each ancestor
                // with the label's colour. The loop stops only on reaching hintComponent, which is
                // an ancestor because the label was found inside it.
                while (true) {
                    p = p.parent
                    p.background = labelComponent.background
                    if (p == hintComponent) {
                        hintHint.setTextBg(hintComponent.background)
                        break
                    }
                }
            } else {
                hintHint.setBorderColor(HintUtil.getHintBorderColor())
                hintHint.setTextBg(HintUtil.getInformationColor())
            }
        }

        onHintHiddenCallback?.let { hidden ->
            lightweightHint.addHintListener(object : HintListener {
                override fun hintHidden(event: EventObject) {
                    // The listener removes itself first, so the callback runs once for this
                    // showing.
                    lightweightHint.removeHintListener(this)
                    hidden()
                }
            })
        }

        // The flags and timeout decoded from the context are passed here unchanged.
        HintManagerImpl.getInstanceImpl().showEditorHint(lightweightHint, editor, pos, flags, timeout, false, hintHint)
    }

    /**
     * Scans for [ActionButton]s in the given [JComponent] and hides them
     */
    private fun hideAllActionButtons(component: JComponent) {
        UIUtil.findComponentsOfType(component, ActionButton::class.java).forEach {
            // The button is disabled as well as hidden.
            it.isEnabled = false
            it.isVisible = false
        }
    }
}
