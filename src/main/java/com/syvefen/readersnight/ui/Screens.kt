/*
 * Builds the app's two Compose screens: a home screen that shows, toggles and configures the
 * display filter and its schedule, and a settings screen for the tile, theme, text size, font and
 * haptics. HomeScreen collects Filter.version and uses it as the key for the remember blocks that
 * read options, the effective state and the schedule, so those values are only re-read when the
 * version changes. Two permission flags, the secure-settings grant and the overlay permission, are
 * polled every 1.5 s. These flags decide which rows, setup help and actions appear. Local `menu`
 * and `ask` state choose which overlay, if any, is drawn over the page. Small helpers convert
 * minutes since midnight to display text and parse typed times back.
 */
package com.syvefen.readersnight.ui

import android.Manifest
import android.app.StatusBarManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.text.format.DateFormat
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.stringResource
import com.syvefen.readersnight.App
import com.syvefen.readersnight.Filter
import com.syvefen.readersnight.NightTileService
import com.syvefen.readersnight.R
import com.syvefen.readersnight.Schedule
import com.syvefen.readersnight.dimWord
import com.syvefen.readersnight.summary
import com.syvefen.readersnight.data.FontChoice
import com.syvefen.readersnight.data.TextSize
import kotlinx.coroutines.delay
import java.util.Calendar

/**
 * Builds the adb command that grants WRITE_SECURE_SETTINGS to this package. Setup shows it as
 * selectable text and copies the same string to the clipboard.
 */
fun grantCommand(context: Context): String =
    "adb shell pm grant ${context.packageName} android.permission.WRITE_SECURE_SETTINGS"

/**
 * Returns the secure-settings grant state. It polls while the grant is missing and stops polling
 * once it is true, so a later revocation is not seen until this is composed again.
 */
@Composable
fun rememberAllowed(): Boolean {
    val context = LocalContext.current
    // The initial value is read once per entry into composition. The effect below only runs when
    // that first read was false.
    var allowed by remember { mutableStateOf(Filter.allowed(context)) }
    // Poll until the secure-settings grant shows up.
    LaunchedEffect(Unit) {
        while (!allowed) {
            delay(1500)
            allowed = Filter.allowed(context)
        }
    }
    return allowed
}

/**
 * Returns whether the overlay permission is held. Unlike rememberAllowed, it keeps polling for the
 * whole time it is composed, so both a grant and a revocation are picked up within about 1.5 s.
 */
@Composable
fun rememberVeilAllowed(): Boolean {
    val context = LocalContext.current
    var allowed by remember { mutableStateOf(Filter.veilAllowed(context)) }
    // Re-check the overlay permission every 1.5 s for as long as this stays composed.
    LaunchedEffect(Unit) {
        // Waits first because the value was just read by the remember call above.
        delay(1500)
        while (true) {
            allowed = Filter.veilAllowed(context)
            delay(1500)
        }
    }
    return allowed
}

/**
 * Opens the system overlay-permission page for this package. NEW_TASK is needed when the context
 * is not an Activity, and runCatching drops the failure if no activity handles the intent.
 */
fun askVeil(context: Context) {
    runCatching {
        context.startActivity(
            Intent(
                android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:${context.packageName}"),
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }
}

/**
 * Pairs a string resource with an intent for each system display page. Only pages that some
 * activity on this device can handle are kept, so an empty result hides the whole section on the
 * home screen.
 */
fun systemPages(context: Context): List<Pair<Int, Intent>> = listOf(
    R.string.sys_color to Intent("com.android.settings.ACCESSIBILITY_COLOR_SPACE_SETTINGS"),
    R.string.sys_night to Intent("android.settings.NIGHT_DISPLAY_SETTINGS"),
    R.string.sys_dim to Intent("android.settings.REDUCE_BRIGHT_COLORS_SETTINGS"),
).filter {
    // resolveActivity returns null when no activity matches the intent.
    context.packageManager.resolveActivity(it.second, 0) != null
}

/**
 * Formats minutes since midnight in the device's 12- or 24-hour style. For example, 1290 sets
 * 21:30 on today's date and prints "21:30" or a 12-hour form such as "9:30 PM", depending on the
 * device setting.
 */
fun clock(context: Context, minutes: Int): String {
    val c = Calendar.getInstance()
    c.set(Calendar.HOUR_OF_DAY, minutes / 60)
    c.set(Calendar.MINUTE, minutes % 60)
    c.set(Calendar.SECOND, 0)
    return DateFormat.getTimeFormat(context).format(c.time)
}

/**
 * Input mask for the time prompts. It keeps at most four digits and puts a colon after the first
 * two: "0930" becomes "09:30", "093" becomes "09:3", and "9" stays "9".
 */
fun timeMask(raw: String): String {
    val d = raw.filter { it.isDigit() }.take(4)
    return if (d.length <= 2) d else "${d.substring(0, 2)}:${d.substring(2)}"
}

/**
 * Treats the last two digits as minutes and everything before them as hours, ignoring any
 * separator. "09:30" gives 9*60+30 = 570, and "930" also gives 570. Fewer than three digits, or an
 * hour outside 0..23 or a minute outside 0..59 (such as "25:00"), gives null.
 */
fun parseTime(text: String): Int? {
    val d = text.filter { it.isDigit() }
    if (d.length < 3) return null
    val h = d.dropLast(2).toInt()
    val m = d.takeLast(2).toInt()
    if (h !in 0..23 || m !in 0..59) return null
    return h * 60 + m
}

/**
 * Shared by the status block, the bottom action row and the menu. A false result from
 * Filter.toggle sends the user to the overlay-permission page.
 */
private fun toggle(haptics: () -> Unit, context: Context) {
    haptics()
    if (!Filter.toggle(context)) askVeil(context)
}

/**
 * Main screen. It shows the filter state block, the option rows, the permission and setup help
 * when the grant is missing, and the schedule section. Taps write through Filter and Schedule, and
 * the view is refreshed through the version-keyed values below.
 */
@Composable
fun HomeScreen(nav: Nav, app: App) {
    val context = LocalContext.current
    val c = LocalColors.current
    val t = LocalTypo.current
    val haptics = rememberTick()
    var menu by remember { mutableStateOf(false) }
    var ask by remember { mutableStateOf<Ask?>(null) }

    // Collected as state and used only as a key: a new version value recomputes on, options,
    // effective, sched and sunset.
    val version by Filter.version.collectAsState()
    val allowed = rememberAllowed()
    val veilAllowed = rememberVeilAllowed()
    val canAct = allowed || veilAllowed
    // Re-syncs the filter each time either permission flag changes, so the applied state follows a
    // grant or revocation made outside the app.
    LaunchedEffect(allowed, veilAllowed) { Filter.sync(context) }
    // Also keyed on both permission flags, because a permission change alone may not bump the
    // version.
    val on = remember(version, allowed, veilAllowed) { Filter.isOn(context) }
    val options = remember(version) { Filter.options(context) }
    val effective = remember(version, allowed) { Filter.effective(context) }
    val sched = remember(version) { Schedule.state(context) }
    val sunset = remember(version) { Schedule.sunsetToday(context) }
    val actionLabel = stringResource(if (on) R.string.turn_off else R.string.turn_on)

    // Once the location dialog closes, this switches the schedule to sunset mode. The granted flag
    // passed to the lambda is not read.
    val askLocation = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { Schedule.set(context, sunset = true) }

    Page {
        Column(Modifier.fillMaxSize()) {
        ScreenTitle(stringResource(R.string.app_title), menu = "⋯", onMenu = { menu = true })

        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            // The whole status block is one tap target. It inverts foreground and background while
            // the filter is on.
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 14.dp)
                    .background(if (on) c.fg else c.bg)
                    .noRippleClickable { toggle(haptics, context) }
                    .padding(horizontal = rowPadH, vertical = 18.dp),
            ) {
                T(
                    stringResource(if (on) R.string.state_on else R.string.state_off),
                    size = t.tile * 1.3f,
                    color = if (on) c.bg else c.fg,
                    maxLines = 1,
                )
                // The caption picks the effective summary when on, a request for permission when
                // neither permission is held, and the plain off text otherwise.
                Small(
                    when {
                        on -> summary(context, effective)
                        !canAct -> stringResource(R.string.veil_ask)
                        else -> stringResource(R.string.detail_off)
                    },
                    color = if (on) c.bg.copy(alpha = 0.7f) else c.dim,
                    maxLines = 4,
                )
            }

            Small(
                stringResource(R.string.what),
                Modifier.padding(horizontal = rowPadH).padding(top = 18.dp, bottom = 2.dp),
                maxLines = 2,
            )
            // Grayscale depends on the secure-settings grant. Without it, the row shows needs_step
            // and a tap does nothing.
            ValueRow(
                stringResource(R.string.gray),
                if (allowed) stringResource(if (options.gray) R.string.on else R.string.off)
                else stringResource(R.string.needs_step),
                enabled = allowed && options.gray,
            ) {
                if (allowed) {
                    haptics()
                    Filter.setOptions(context, options.copy(gray = !options.gray))
                }
            }
            ValueRow(
                stringResource(R.string.warm),
                stringResource(if (options.warm) R.string.on else R.string.off),
                enabled = options.warm,
            ) {
                haptics()
                Filter.setOptions(context, options.copy(warm = !options.warm))
            }
            // The dim row is hidden only when dimming is unavailable and the grant is present.
            // Without the grant, it is always shown.
            if (Filter.dimAvailable || !allowed) {
                ValueRow(
                    stringResource(R.string.dim),
                    dimWord(context, options.dim),
                    enabled = options.dim > 0,
                ) {
                    haptics()
                    // Moves the dim level to the next step that Filter.nextDim returns.
                    Filter.setOptions(context, options.copy(dim = Filter.nextDim(options.dim)))
                }
            }

            Rule(Modifier.padding(vertical = 8.dp))
            // With the grant, only a note on limits appears. Without it, this shows the overlay
            // request (if still missing), the adb setup and links to the matching system pages.
            if (allowed) {
                Small(
                    stringResource(R.string.limit_note),
                    Modifier.padding(horizontal = rowPadH, vertical = 6.dp),
                    maxLines = 8,
                )
            } else {
                if (!veilAllowed) {
                    TextRow(
                        stringResource(R.string.veil_allow),
                        hint = stringResource(R.string.veil_allow_hint),
                        size = t.title,
                    ) { askVeil(context) }
                    Rule(Modifier.padding(vertical = 8.dp))
                }
                Setup()
                Rule(Modifier.padding(vertical = 8.dp))
                // Has no key, so the pages are resolved once per entry into composition.
                val sys = remember { systemPages(context) }
                if (sys.isNotEmpty()) {
                    Small(
                        stringResource(R.string.sys_title),
                        Modifier.padding(horizontal = rowPadH).padding(top = 10.dp, bottom = 2.dp),
                        maxLines = 3,
                    )
                    sys.forEach { (label, intent) ->
                        TextRow(stringResource(label), size = t.title) {
                            haptics()
                            // runCatching keeps a failed launch from crashing the screen.
                            runCatching { context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
                        }
                    }
                    Rule(Modifier.padding(vertical = 8.dp))
                }
            }

            // The schedule is offered only when at least one of the two permissions lets the app
            // act.
            if (canAct) {
                Small(
                    stringResource(R.string.sched_title),
                    Modifier.padding(horizontal = rowPadH).padding(top = 10.dp, bottom = 2.dp),
                    maxLines = 2,
                )
                ValueRow(
                    stringResource(R.string.sched),
                    stringResource(if (sched.enabled) R.string.on else R.string.off),
                    enabled = sched.enabled,
                ) {
                    haptics()
                    Schedule.set(context, enabled = !sched.enabled)
                }
                if (sched.enabled) {
                    // Three cases: sunset mode with a known sunset shows that time, sunset mode
                    // without one shows the generic label, and otherwise the fixed on time is
                    // shown.
                    ValueRow(
                        stringResource(R.string.sched_from),
                        when {
                            sched.sunset && sunset != null ->
                                stringResource(R.string.at_sunset_time, clock(context, sunset))
                            sched.sunset -> stringResource(R.string.at_sunset)
                            else -> clock(context, sched.onMinutes)
                        },
                        enabled = true,
                    ) {
                        haptics()
                        ask = Ask.OnMenu
                    }
                    ValueRow(
                        stringResource(R.string.sched_until),
                        clock(context, sched.offMinutes),
                        enabled = true,
                    ) {
                        haptics()
                        ask = Ask.OffTime
                    }
                    // In sunset mode with no sunset time, a note is shown. Its text depends on
                    // whether a location is known, and it is formatted with the stored on time.
                    if (sched.sunset && sunset == null) {
                        Small(
                            stringResource(
                                if (sched.located) R.string.no_sunset else R.string.no_location,
                                clock(context, sched.onMinutes),
                            ),
                            Modifier.padding(horizontal = rowPadH, vertical = 6.dp),
                            maxLines = 4,
                        )
                    }
                }
                VSpace(12.dp)
            }
        }

        Rule()
        // Bottom action row with the same toggle as the status block. Its label flips with `on`.
        TextRow(actionLabel, size = t.title) { toggle(haptics, context) }

        // Pads by the navigation-bar inset so the last row is not drawn under the system bar.
        Box(Modifier.windowInsetsPadding(WindowInsets.navigationBars))
        }

        // The toggle entry appears in the menu only when the app can act. The theme and settings
        // entries are always present.
        if (menu) {
            val actions = buildList {
                if (canAct) add(MenuItem(actionLabel) { toggle(haptics, context) })
            }
            TextMenu(
                null,
                actions,
                { menu = false },
                listOf(
                    MenuItem(stringResource(if (c.isDark) R.string.theme_light else R.string.theme_dark)) {
                        // Passes the current dark flag so prefs can store the opposite theme.
                        app.prefs.toggleTheme(c.isDark)
                    },
                    MenuItem(stringResource(R.string.settings)) { nav.push(Screen.Settings) },
                ),
            )
        }

        // `ask` drives at most one dialog at a time. Choosing a fixed time in the on-menu replaces
        // it with the on-time prompt, and dismissing any dialog resets it to null.
        when (ask) {
            Ask.OnMenu -> TextMenu(
                stringResource(R.string.sched_from),
                listOf(
                    MenuItem(stringResource(R.string.at_sunset), stringResource(R.string.at_sunset_hint)) {
                        // Either sets sunset mode now or first asks for location (see
                        // chooseSunset).
                        chooseSunset(context, askLocation)
                    },
                    MenuItem(stringResource(R.string.at_time), clock(context, sched.onMinutes)) {
                        ask = Ask.OnTime
                    },
                ),
                { ask = null },
            )
            // Prefilled with clock24 rather than clock, so the text matches the HH:mm form that
            // timeMask and parseTime expect. A valid time also turns sunset mode off. Input that
            // does not parse closes the prompt without saving.
            Ask.OnTime -> TextPrompt(
                stringResource(R.string.time_prompt_on),
                clock24(sched.onMinutes),
                keyboardType = KeyboardType.Number,
                singleLine = true,
                transform = ::timeMask,
                onDone = { text ->
                    parseTime(text)?.let { Schedule.set(context, sunset = false, onMinutes = it) }
                    ask = null
                },
                onDismiss = { ask = null },
            )
            // Only the off time is written. Sunset mode is left as it is.
            Ask.OffTime -> TextPrompt(
                stringResource(R.string.time_prompt_off),
                clock24(sched.offMinutes),
                keyboardType = KeyboardType.Number,
                singleLine = true,
                transform = ::timeMask,
                onDone = { text ->
                    parseTime(text)?.let { Schedule.set(context, offMinutes = it) }
                    ask = null
                },
                onDismiss = { ask = null },
            )
            null -> {}
        }
    }
}

/**
 * With location permission, sunset mode is set right away. Otherwise coarse location is requested,
 * and the launcher callback in HomeScreen sets sunset mode once the dialog closes.
 */
private fun chooseSunset(context: Context, askLocation: ManagedActivityResultLauncher<String, Boolean>) {
    if (Schedule.hasLocationPermission(context)) {
        Schedule.set(context, sunset = true)
    } else {
        askLocation.launch(Manifest.permission.ACCESS_COARSE_LOCATION)
    }
}

/**
 * Fixed 24-hour form with two-digit fields, independent of locale. For example, 570 gives "09:30",
 * which parseTime reads back as 570.
 */
fun clock24(minutes: Int): String = "%02d:%02d".format(minutes / 60, minutes % 60)

/**
 * Setup help for the secure-settings grant. It shows the explanation, the adb command as
 * selectable text, a copy row that confirms for 2.5 s, and a note to wait while the grant is
 * detected.
 */
@Composable
fun Setup(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val c = LocalColors.current
    val t = LocalTypo.current
    val command = grantCommand(context)
    var copied by remember { mutableStateOf(false) }
    // Keyed on `copied`: setting it true starts the timer, and setting it back to false relaunches
    // the effect, which then does nothing.
    LaunchedEffect(copied) {
        if (copied) {
            delay(2500)
            copied = false
        }
    }
    Column(modifier) {
        T(
            stringResource(R.string.setup_title),
            size = t.title,
            modifier = Modifier.padding(horizontal = rowPadH).padding(top = 10.dp, bottom = 8.dp),
            textAlign = TextAlign.Start,
        )
        Small(
            stringResource(R.string.setup_why),
            Modifier.padding(horizontal = rowPadH),
            maxLines = 12,
            textAlign = TextAlign.Start,
        )
        Small(
            stringResource(R.string.setup_gray),
            Modifier.padding(horizontal = rowPadH).padding(top = 10.dp),
            color = c.fg,
            maxLines = 10,
            textAlign = TextAlign.Start,
        )
        Small(
            stringResource(R.string.setup_how),
            Modifier.padding(horizontal = rowPadH).padding(top = 10.dp),
            maxLines = 10,
            textAlign = TextAlign.Start,
        )
        SelectionContainer {
            T(command, size = t.body, color = c.fg, maxLines = 1)
        }
        Rule()
        TextRow(
            if (copied) stringResource(R.string.copied) else stringResource(R.string.setup_copy),
            size = t.title,
        ) {
            val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // "adb" is only the clip's description label. The clip text is the full command.
            cm.setPrimaryClip(ClipData.newPlainText("adb", command))
            copied = true
        }
        Rule()
        Small(
            stringResource(R.string.setup_wait),
            Modifier.padding(horizontal = rowPadH, vertical = 14.dp),
            maxLines = 6,
            textAlign = TextAlign.Start,
        )
    }
}

/**
 * A row with a weighted label on the left and a value on the right. `enabled` only dims the value
 * text; the row stays clickable either way, so callers must guard their own handlers.
 */
@Composable
fun ValueRow(label: String, value: String, enabled: Boolean, onClick: () -> Unit) {
    val c = LocalColors.current
    val t = LocalTypo.current
    Row(
        Modifier
            .fillMaxWidth()
            .noRippleClickable(onClick = onClick)
            .padding(horizontal = rowPadH, vertical = rowPadV * 0.45f),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        T(label, size = t.title, modifier = Modifier.weight(1f), textAlign = TextAlign.Start, maxLines = 1)
        T(value, size = t.small, color = if (enabled) c.fg else c.dim, textAlign = TextAlign.End, maxLines = 1)
    }
}

/**
 * Settings screen that reads the prefs settings flow. Each row writes one preference, and the
 * change comes back through the collected state.
 */
@Composable
fun SettingsScreen(nav: Nav, app: App) {
    val context = LocalContext.current
    val settings by app.prefs.settings.collectAsState()
    val c = LocalColors.current
    val t = LocalTypo.current

    // The system back gesture pops the navigation stack, the same as the title bar's back action.
    BackHandler { nav.pop() }

    Page {
        Column(Modifier.fillMaxSize()) {
        ScreenTitle(stringResource(R.string.settings), onBack = { nav.pop() })

        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            VSpace(10.dp)
            // From API 33, the app can ask the system to add its quick-settings tile directly.
            // Older versions get text instructions instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val label = stringResource(R.string.tile_label)
                TextRow(
                    stringResource(R.string.add_tile),
                    hint = stringResource(R.string.add_tile_hint),
                    size = t.title,
                ) {
                    val sb = context.getSystemService(StatusBarManager::class.java)
                    // The result callback is empty, so the outcome of the request is not used.
                    sb.requestAddTileService(
                        ComponentName(context, NightTileService::class.java),
                        label,
                        Icon.createWithResource(context, R.drawable.ic_tile),
                        context.mainExecutor,
                    ) {}
                }
            } else {
                Small(
                    stringResource(R.string.add_tile_manual),
                    Modifier.padding(horizontal = rowPadH, vertical = 10.dp),
                    maxLines = 6,
                )
            }
            Rule(Modifier.padding(vertical = 8.dp))

            TextRow(
                stringResource(if (c.isDark) R.string.theme_dark else R.string.theme_light),
                hint = stringResource(R.string.colours),
            ) { app.prefs.toggleTheme(c.isDark) }

            // The text size cycles SMALL → MEDIUM → LARGE → SMALL, and the row shows the current
            // size with the setting name as its hint.
            TextRow(
                stringResource(
                    when (settings.textSize) {
                        TextSize.SMALL -> R.string.size_small
                        TextSize.MEDIUM -> R.string.size_medium
                        TextSize.LARGE -> R.string.size_large
                    },
                ),
                hint = stringResource(R.string.text_size),
            ) {
                app.prefs.setTextSize(
                    when (settings.textSize) {
                        TextSize.SMALL -> TextSize.MEDIUM
                        TextSize.MEDIUM -> TextSize.LARGE
                        TextSize.LARGE -> TextSize.SMALL
                    },
                )
            }

            TextRow(
                stringResource(
                    when (settings.font) {
                        FontChoice.SANS -> R.string.font_sans
                        FontChoice.SERIF -> R.string.font_serif
                        FontChoice.MONO -> R.string.font_mono
                    },
                ),
                hint = stringResource(R.string.font),
            ) {
                // Fonts cycle in the same way: SANS → SERIF → MONO → SANS.
                app.prefs.setFont(
                    when (settings.font) {
                        FontChoice.SANS -> FontChoice.SERIF
                        FontChoice.SERIF -> FontChoice.MONO
                        FontChoice.MONO -> FontChoice.SANS
                    },
                )
            }

            TextRow(
                stringResource(if (settings.haptics) R.string.on else R.string.off),
                hint = stringResource(R.string.haptics),
            ) { app.prefs.setHaptics(!settings.haptics) }

            Rule(Modifier.padding(vertical = 8.dp))
            // The about and credits rows have empty click handlers and only display text.
            TextRow(stringResource(R.string.app_name), hint = stringResource(R.string.about)) {}
            TextRow(stringResource(R.string.credits)) {}
        }

        Box(Modifier.windowInsetsPadding(WindowInsets.navigationBars))
        }
    }
}
