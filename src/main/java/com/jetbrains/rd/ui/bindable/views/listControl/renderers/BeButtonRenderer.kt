/*
 * Renders BeButton cells in a list or grid, for both plain display and editing. getNewInstance
 * picks the Swing component from the button's style and content, and reset fills that component
 * from the model and the cell settings. Click wiring is added only when the cell is an editor, and
 * every rendered control stores its model under DATA_KEY.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleColoredComponent
import com.intellij.util.ui.JBUI
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeButtonStyle
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.utils.BeGridUI
import com.jetbrains.rd.ui.bindable.views.utils.BeComponents
import com.jetbrains.rd.ui.bindable.views.utils.addMouseListener
import com.jetbrains.rd.ui.bindable.views.utils.labelShortcut
import com.jetbrains.rd.ui.bindable.views.utils.labelText
import com.jetbrains.rd.ui.icons.RdIconHost
import com.jetbrains.rd.util.reactive.fire
import javax.swing.JButton
import javax.swing.JComponent

internal class BeButtonRenderer(private val project: Project) : RdMultiRenderer<JComponent, BeButton>() {

    /**
     * Always true, so every button cell can be edited.
     */
    override val isEditable get() = true

    override fun containsEditor(model: BeButton) = true

    override fun getNewInstance(isEditor: Boolean, model: BeButton): JComponent {
        // All styles except NO_BORDER get a colored component created with false, whatever the
        // content.
        when (model.style) {
            BeButtonStyle.TEXT,
            BeButtonStyle.ICON_TEXT,
            BeButtonStyle.ICON,
            BeButtonStyle.HYBRID,
            BeButtonStyle.HYBRID_TEXT_ONLY,
            BeButtonStyle.DEFAULT -> return BeComponents.getNewSCCInstance(false)

            BeButtonStyle.NO_BORDER -> {
                // Borderless buttons are chosen by their content below
            }
        }

        // Only NO_BORDER reaches this point: label or rich text content gets a colored component
        // created with true, and any other content gets a real JButton.
        return when (model.content) {
            is BeLabel, is BeRichText -> BeComponents.getNewSCCInstance(true)
            else -> JButton()
        }
    }

    override fun reset(component: JComponent?, value: BeButton, settings: RdCellSettings): JComponent {
        // The component parameter is not used; the control comes from getElement, using the editor
        // flag and the model.
        val control = getElement(settings.isEditor, value)
        control.background = BeGridUI.getBackground(settings.isSelected, settings.hasFocus)
        val button = value.content
        val iconHost = RdIconHost.getInstance(project)

        when (control) {
            is JButton -> {
                with(control) {
                    text = button.labelText
                    val isShortcutAllowed = settings.isEditor
                    // A negative shortcutIndex leaves the mnemonic as it is.
                    if (button.shortcutIndex.value >= 0) {
                        mnemonic = button.labelShortcut
                    }
                    // The model's click fires only from editor cells, so display-only cells stay
                    // inert.
                    if (isShortcutAllowed) {
                        addActionListener {
                            value.action.click.fire()
                        }
                    }
                }
            }
            is SimpleColoredComponent -> {
                // Content that is neither a label nor rich text leaves the colored component's
                // text untouched.
                when (val innerComponent = value.content) {
                    is BeLabel -> {
                        BeLabelRenderer.resetLabel(control, innerComponent.labelText, innerComponent.icon.value, settings,
                                iconHost, innerComponent.settings, innerComponent.tooltip.value)
                    }
                    is BeRichText -> {
                        BeRichTextRenderer.resetRichText(control, innerComponent.text.valueOrNull, innerComponent.icon.value,
                                settings, iconHost, innerComponent.settings, innerComponent.tooltip.value)
                    }
                }
                val isEnabled = value.enabled.value
                // Assigned after the content reset, so it overrides any foreground set there; a
                // disabled button uses the theme's disabled label color, which also depends on
                // selection.
                control.foreground = if (isEnabled) {
                    BeGridUI.getForeground(settings.isSelected, settings.hasFocus)
                } else {
                    JBUI.CurrentTheme.Label.disabledForeground(settings.isSelected)
                }
                // Swing paints the background set earlier only on opaque components.
                control.isOpaque = true
                if (settings.isEditor) {
                    value.addMouseListener(control)
                }
            }
        }

        // Tags the control with its BeButton so the component carries its model.
        control.putClientProperty(DATA_KEY, value)
        return control
    }

}
