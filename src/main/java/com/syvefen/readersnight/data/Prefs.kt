/*
 * Holds the UI settings: text size, font, haptics and theme. They are stored in SharedPreferences
 * and mirrored in a StateFlow. Every setter writes through save, which re-reads the whole record,
 * so collectors always get one consistent UiSettings. Palettes maps the theme and the system night
 * flag to one of two fixed colour sets.
 */
package com.syvefen.readersnight.data

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

enum class TextSize { SMALL, MEDIUM, LARGE }

enum class FontChoice { SANS, SERIF, MONO }

/** SYSTEM follows the system's night mode; nothing stored means SYSTEM. */
enum class ThemeMode { SYSTEM, LIGHT, DARK }

/** Colours as ARGB, for Compose and for the widget's RemoteViews alike. */
data class Palette(val bg: Long, val fg: Long, val accent: Long, val onAccent: Long)

object Palettes {
    private val light = Palette(bg = 0xFFFAF7F0, fg = 0xFF1C1B19, accent = 0xFF9A4A00, onAccent = 0xFFFFFFFF)
    private val dark = Palette(bg = 0xFF000000, fg = 0xFFE8E2D6, accent = 0xFFFFB24D, onAccent = 0xFF000000)

    /**
     * Anything other than "light" or "dark", null included, reads as SYSTEM.
     */
    fun parse(value: String?): ThemeMode = when (value) {
        "light" -> ThemeMode.LIGHT
        "dark" -> ThemeMode.DARK
        else -> ThemeMode.SYSTEM
    }

    /**
     * DARK is always dark, LIGHT never, and SYSTEM follows the night flag.
     */
    fun isDark(mode: ThemeMode, night: Boolean): Boolean =
        mode == ThemeMode.DARK || (mode == ThemeMode.SYSTEM && night)

    fun of(mode: ThemeMode, night: Boolean): Palette = if (isDark(mode, night)) dark else light
}

data class UiSettings(
    val textSize: TextSize,
    val font: FontChoice,
    val haptics: Boolean,
    val theme: ThemeMode,
)

/** The app's look and feel, saved in SharedPreferences "settings" (NightWidget reads "theme"). */
class Prefs(context: Context) {
    private val sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
    /**
     * Declared after sp because read() uses it, and property initialisers run top to bottom.
     */
    private val state = MutableStateFlow(read())
    val settings: StateFlow<UiSettings> = state

    private fun read() = UiSettings(
        textSize = enumValueOrNull<TextSize>(sp.getString(K_SIZE, null)) ?: TextSize.MEDIUM,
        font = enumValueOrNull<FontChoice>(sp.getString(K_FONT, null)) ?: FontChoice.SANS,
        haptics = sp.getBoolean(K_HAPTICS, true),
        theme = Palettes.parse(sp.getString(K_THEME, null)),
    )

    /**
     * The edit applies to the in-memory prefs at once, so the re-read sees it; an unchanged record
     * compares equal and the StateFlow emits nothing.
     */
    private fun save(block: SharedPreferences.Editor.() -> Unit) {
        sp.edit(action = block)
        state.value = read()
    }

    /** Stores the opposite of what is shown now. */
    fun toggleTheme(isDark: Boolean) = save { putString(K_THEME, if (isDark) "light" else "dark") }

    fun setTextSize(size: TextSize) = save { putString(K_SIZE, size.name) }

    fun setFont(font: FontChoice) = save { putString(K_FONT, font.name) }

    fun setHaptics(on: Boolean) = save { putBoolean(K_HAPTICS, on) }

    private companion object {
        const val K_THEME = "theme"
        const val K_SIZE = "text_size"
        const val K_FONT = "font"
        const val K_HAPTICS = "haptics"
    }
}

/**
 * A null or unknown name gives null, so read() falls back to its default instead of throwing as
 * valueOf would.
 */
private inline fun <reified E : Enum<E>> enumValueOrNull(name: String?): E? =
    enumValues<E>().firstOrNull { it.name == name }
