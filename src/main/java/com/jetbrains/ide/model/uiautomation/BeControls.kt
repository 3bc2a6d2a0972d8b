/*
 * Describes UI controls as plain model objects whose state lives in rd reactive properties and
 * signals, so views can subscribe to changes. BeControl gives every control an id, an enabled
 * flag, a tooltip, a visibility and a mnemonic index. Subclasses add text, icons, choices or a
 * wrapped content control, so buttons and style wrappers nest other controls. Colors, label
 * settings and icons are data classes, compared by value, which lets icon models key the
 * RdIconHost cache.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.ui.bindable.views.utils.MarginType
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import java.util.EnumSet

abstract class BeControl {
  val controlId = Property("")
  val enabled = Property(true)
  val tooltip = Property<String?>(null)
  /**
   * Unlike the other base properties this one is optional, but it starts with Visible.
   */
  val visible = OptProperty(ControlVisibility.Visible)
  /** Index of the mnemonic character in the control's label text, -1 for none. */
  val shortcutIndex = Property(-1)
}

/**
 * The text always has a value; getText returns it as is.
 */
class BeLabel(text: String, val settings: BeLabelSettings? = null) : BeControl() {
  val text = Property(text)
  val icon = Property<IconModel?>(null)
}

class BeRichText(text: String? = null, val settings: BeLabelSettings? = null) : BeControl() {
  /**
   * This text is optional, unlike a label's. Readers go through valueOrNull, and resetRichText
   * shows a missing one as empty.
   */
  val text = OptProperty(text)
  val icon = Property<IconModel?>(null)
}

class BeSpacer : BeControl()

abstract class BeAbstractButton : BeControl()

class BeButton(val content: BeControl, val style: BeButtonStyle = BeButtonStyle.DEFAULT) : BeAbstractButton() {
  /**
   * BeComponents' addMouseListener fires this click on mouse release, but only while the button is
   * enabled.
   */
  val action = BeAction()
}

class BeAction {
  val click = Signal<Unit>()
}

class BeToggleButton(val content: BeControl, checked: Boolean = false) : BeAbstractButton() {
  /**
   * BeToggleButtonRenderer shows this value in the check box it builds at each reset.
   */
  val isChecked = Property(checked)
}

class BeStyleControl(val content: BeControl) : BeControl() {
  /**
   * Each modifier starts as null.
   */
  val opacity = Property<BeOpacityModifier?>(null)
  val margin = Property<BeMarginModifier?>(null)
  val backgroundColor = Property<BeColorModifier?>(null)
}

class BeOpacityModifier(val opacity: Float)

class BeMarginModifier(val margin: MarginType)

class BeColorModifier(val color: BeColor)

/**
 * Each channel is passed straight to java.awt.Color by toColor, which throws
 * IllegalArgumentException for values outside 0..255. The default alpha of 255 is fully opaque.
 */
data class BeColor(val red: Int, val green: Int, val blue: Int, val alpha: Int = 255)

/**
 * resetLabel ORs the two flags into the font style, so the defaults give a plain font.
 */
data class BeLabelSettings(val bold: Boolean = false, val italic: Boolean = false)

/**
 * Equal paths make equal models, so RdIconHost caches one icon per path.
 */
data class IconModel(val path: String)

class BeComboBox(val values: List<BeControl>, editable: Boolean = false) : BeControl() {
  /**
   * Starts at 0. The combo tests show -1 for an unknown value while the box is editable.
   */
  val selectedIndex = Property(0)
  val isEditable = Property(editable)
  val text = Property("")
}

class BeTreeGrid : BeControl() {
  val progress = Property(false)
  /**
   * Null shows as empty text through bindToBeEmptyText.
   */
  val emptyText = Property<String?>(null)
}

/**
 * One control per column; the table pass in the example renders columnElements[0] for column 0.
 */
class BeTreeGridLine(val columnElements: List<BeControl>) {
  val signal = Signal<Unit>()
}

class BeBackendContextMenu

/**
 * With no context, the hint tests show it placed above with no display flags.
 */
class BeHint(val content: BeControl, val context: BeHintContext? = null) {
  val onHidden = Signal<Unit>()
}

abstract class BeHintContext

class BeHintComponentContext(
  val position: BePosition?,
  val flags: EnumSet<BeHintDisplayFlags> = EnumSet.noneOf(BeHintDisplayFlags::class.java),
  val timeout: Int = 0
) : BeHintContext()
