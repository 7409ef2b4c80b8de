/*
 * Shared building blocks for the Compose screens. It defines colour and type records, a back stack
 * of screens, a haptic tick tied to the settings, and text-only widgets built on BasicText with no
 * Material theme. Every widget reads LocalColors and LocalTypo, so each one needs the provider
 * that MainActivity sets up. Overlay underlies TextMenu and TextPrompt: a dimmed backdrop that
 * dismisses, holding a card that swallows its own taps.
 */
package com.syvefen.readersnight.ui

import android.view.HapticFeedbackConstants
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.syvefen.readersnight.App
import com.syvefen.readersnight.R
import com.syvefen.readersnight.data.FontChoice
import com.syvefen.readersnight.data.Palette
import com.syvefen.readersnight.data.TextSize

/** The palette as Compose colours; dim is fg at about half strength. */
data class Colors(val fg: Color, val bg: Color, val dim: Color, val isDark: Boolean) {
    companion object {
        /**
         * Color(Long) takes the palette's ARGB longs directly; the dim alpha is 0.55 in both the
         * light and the dark palette.
         */
        fun of(p: Palette, isDark: Boolean) = Colors(Color(p.fg), Color(p.bg), Color(p.fg).copy(alpha = 0.55f), isDark)
    }
}

data class Typo(val tile: TextUnit, val title: TextUnit, val body: TextUnit, val small: TextUnit, val family: FontFamily) {
    companion object {
        fun of(size: TextSize, font: FontChoice): Typo {
            // Every size is a base times this factor, e.g. LARGE gives tile 36sp, title 24sp, body
            // 19.2sp, small 16.8sp.
            val k = when (size) {
                TextSize.SMALL -> 0.85f
                TextSize.MEDIUM -> 1f
                TextSize.LARGE -> 1.2f
            }
            val family = when (font) {
                FontChoice.SANS -> FontFamily.SansSerif
                FontChoice.SERIF -> FontFamily.Serif
                FontChoice.MONO -> FontFamily.Monospace
            }
            return Typo((30 * k).sp, (20 * k).sp, (16 * k).sp, (14 * k).sp, family)
        }
    }
}

/**
 * No default: a widget composed outside the provider fails at once with this message.
 */
val LocalColors = staticCompositionLocalOf<Colors> { error("No colours provided") }
val LocalTypo = staticCompositionLocalOf<Typo> { error("No type provided") }

val rowPadH = 20.dp
val rowPadV = 16.dp

enum class Screen { Home, Settings }

/** Which schedule prompt is open on the home screen. */
enum class Ask { OnMenu, OnTime, OffTime }

/**
 * Back stack of screens in a snapshot list, so composables reading screen recompose on push and
 * pop.
 */
class Nav {
    private val stack = mutableStateListOf(Screen.Home)
    /**
     * Never empty: it starts with Home and pop refuses to remove the last entry.
     */
    val screen: Screen get() = stack.last()

    fun push(screen: Screen) {
        stack.add(screen)
    }

    fun pop() {
        if (stack.size > 1) stack.removeAt(stack.lastIndex)
    }
}

/** A haptic tick, when the haptics setting is on. */
@Composable
fun rememberTick(): () -> Unit {
    val view = LocalView.current
    val app = LocalContext.current.applicationContext as App
    val settings by app.prefs.settings.collectAsState()
    // The returned lambda captures this flag; collecting above makes it recompose, with a fresh
    // lambda, when haptics changes.
    val on = settings.haptics
    return { if (on) view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK) }
}

/**
 * With a null interaction source and indication, the tap runs with no ripple or press state.
 */
fun Modifier.noRippleClickable(onClick: () -> Unit): Modifier =
    clickable(interactionSource = null, indication = null, onClick = onClick)

@Composable
fun Page(content: @Composable BoxScope.() -> Unit) {
    // Pads below the status bar, which edge-to-edge drawing would otherwise cover.
    Box(
        Modifier.fillMaxSize().background(LocalColors.current.bg).windowInsetsPadding(WindowInsets.statusBars),
        content = content,
    )
}

@Composable
fun T(
    text: String,
    modifier: Modifier = Modifier,
    size: TextUnit = LocalTypo.current.body,
    color: Color = LocalColors.current.fg,
    textAlign: TextAlign = TextAlign.Start,
    maxLines: Int = Int.MAX_VALUE,
) {
    // All text goes through here: the family always comes from LocalTypo, and text cut off at
    // maxLines ends in an ellipsis.
    BasicText(
        text,
        modifier,
        style = TextStyle(color = color, fontSize = size, fontFamily = LocalTypo.current.family, textAlign = textAlign),
        overflow = TextOverflow.Ellipsis,
        maxLines = maxLines,
    )
}

/**
 * The same as T at the small size in the dim colour; textAlign and maxLines come in the opposite
 * order to T's, so pass them by name.
 */
@Composable
fun Small(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = LocalColors.current.dim,
    maxLines: Int = Int.MAX_VALUE,
    textAlign: TextAlign = TextAlign.Start,
) = T(text, modifier, LocalTypo.current.small, color, textAlign, maxLines)

@Composable
fun ScreenTitle(title: String, menu: String? = null, onMenu: () -> Unit = {}, onBack: (() -> Unit)? = null) {
    val t = LocalTypo.current
    Row(Modifier.fillMaxWidth().padding(vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        // The start inset goes to the back arrow when there is one and otherwise to the title, so
        // the row keeps one rowPadH on the left.
        if (onBack != null) T("←", Modifier.noRippleClickable(onBack).padding(horizontal = rowPadH), size = t.title)
        // weight(1f) gives the title the space between arrow and menu, and one line with an
        // ellipsis keeps the row's height fixed.
        T(title, Modifier.weight(1f).padding(start = if (onBack == null) rowPadH else 0.dp), size = t.title, maxLines = 1)
        if (menu != null) T(menu, Modifier.noRippleClickable(onMenu).padding(horizontal = rowPadH), size = t.title)
    }
}

@Composable
fun TextRow(label: String, hint: String? = null, size: TextUnit = LocalTypo.current.body, onClick: () -> Unit) {
    // Vertical padding is 0.6 × 16dp = 9.6dp, and the whole column, hint included, is one tap
    // target.
    Column(
        Modifier.fillMaxWidth().noRippleClickable(onClick).padding(horizontal = rowPadH, vertical = rowPadV * 0.6f),
    ) {
        T(label, size = size)
        if (hint != null) Small(hint)
    }
}

@Composable
fun Rule(modifier: Modifier = Modifier) {
    // copy replaces dim's 0.55 alpha, so the line is fg at 0.3 alpha.
    Box(modifier.fillMaxWidth().height(1.dp).background(LocalColors.current.dim.copy(alpha = 0.3f)))
}

@Composable
fun VSpace(height: Dp) = Spacer(Modifier.height(height))

class MenuItem(val label: String, val hint: String? = null, val onClick: () -> Unit)

/** A card over a dimmed screen; a tap beside it or back dismisses it. */
@Composable
private fun Overlay(onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // Back dismisses while the overlay is composed, ahead of handlers registered earlier in the
    // tree.
    BackHandler(onBack = onDismiss)
    Box(
        Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.5f)).noRippleClickable(onDismiss),
        contentAlignment = Alignment.Center,
    ) {
        // The empty click handler takes taps on the card, so only taps on the backdrop reach
        // onDismiss.
        Column(
            Modifier.padding(24.dp).fillMaxWidth().background(LocalColors.current.bg).noRippleClickable {}
                .padding(vertical = 8.dp),
            content = content,
        )
    }
}

/** A tap closes the menu and then runs the item, so an item may open the next prompt. */
@Composable
fun TextMenu(title: String?, items: List<MenuItem>, onDismiss: () -> Unit, more: List<MenuItem> = emptyList()) {
    val t = LocalTypo.current
    Overlay(onDismiss) {
        if (title != null) Small(title, Modifier.padding(horizontal = rowPadH, vertical = 8.dp))
        // Empty groups are dropped before indexing, so a rule is drawn only between two non-empty
        // groups.
        listOf(items, more).filter { it.isNotEmpty() }.forEachIndexed { i, group ->
            if (i > 0) Rule()
            group.forEach { item -> TextRow(item.label, item.hint, t.title) { onDismiss(); item.onClick() } }
        }
    }
}

/** Asks for a line of text; every edit passes through [transform], and the cursor stays at the end. */
@Composable
fun TextPrompt(
    title: String,
    initial: String,
    keyboardType: KeyboardType,
    singleLine: Boolean,
    transform: (String) -> String,
    onDone: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    val c = LocalColors.current
    val t = LocalTypo.current
    // remember has no keys, so initial is read only on first composition; a new initial passed
    // while the prompt is open is ignored.
    var value by remember { mutableStateOf(TextFieldValue(initial, TextRange(initial.length))) }
    Overlay(onDismiss) {
        Small(title, Modifier.padding(horizontal = rowPadH, vertical = 8.dp))
        // For example, a transform that keeps digits turns typed "12a" into "12"; any selection
        // made in the field collapses back to the end.
        BasicTextField(
            value,
            { v -> transform(v.text).let { value = TextFieldValue(it, TextRange(it.length)) } },
            Modifier.fillMaxWidth().padding(horizontal = rowPadH, vertical = 8.dp),
            textStyle = TextStyle(color = c.fg, fontSize = t.tile, fontFamily = t.family),
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { onDone(value.text) }),
            singleLine = singleLine,
            cursorBrush = SolidColor(c.fg),
        )
        Rule()
        // OK and the keyboard's Done both hand over the current text and neither calls onDismiss,
        // so closing is up to onDone.
        TextRow(stringResource(R.string.action_ok), size = t.title) { onDone(value.text) }
        TextRow(stringResource(R.string.action_cancel), size = t.title, onClick = onDismiss)
    }
}
