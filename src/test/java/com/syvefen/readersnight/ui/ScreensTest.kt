/*
 * Drives MainActivity's home and settings screens end to end under Robolectric and checks what
 * they show and what they cause. Each test launches the activity itself, and the empty compose
 * rule then finds nodes by visible text looked up from app resources. Shadows stand in for
 * permissions, alarms, location, clipboard, package manager and a status bar binder. Results are
 * read back from started intents, scheduled alarms, the clipboard and the settings
 * SharedPreferences, plus the pure helpers timeMask and parseTime.
 */
package com.syvefen.readersnight.ui

import android.Manifest
import android.app.AlarmManager
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.android.internal.statusbar.IStatusBarService
import com.syvefen.readersnight.App
import com.syvefen.readersnight.MainActivity
import com.syvefen.readersnight.NightTileService
import com.syvefen.readersnight.R
import com.syvefen.readersnight.Schedule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowSettings
import java.lang.reflect.Proxy
import java.util.Calendar

/** The home and settings screens through MainActivity; the screen is tall so no row needs scrolling. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class ScreensTest {
    /**
     * An empty rule attaches to whatever ActivityScenario launches, so a test can grant
     * permissions or register shadows before launching.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app: App = ApplicationProvider.getApplicationContext()
    private fun s(id: Int, vararg args: Any): String = app.getString(id, *args)
    private fun settings() = app.getSharedPreferences("settings", 0)
    private fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)
    private fun tap(text: String) = rule.onNodeWithText(text).performClick()
    /**
     * onNodeWithText searches the merged tree, so the row node found by its label also carries its
     * value text.
     */
    private fun row(label: String, value: String) = rule.onNodeWithText(label).assert(hasText(value))
    /**
     * The settings entry sits in the ⋯ menu, so the menu must open first; the scenario is returned
     * for tests that need the activity.
     */
    private fun openSettings() = launch().also { tap("⋯"); tap(s(R.string.settings)) }

    /** Fills the open time prompt and confirms it. */
    private fun type(text: String) {
        rule.onNode(hasSetTextAction()).performTextReplacement(text)
        tap(s(R.string.action_ok))
    }

    /**
     * Picks the one alarm whose PendingIntent carries the given action and converts its trigger
     * time to local hour and minute; single fails the test on zero or several matches.
     */
    private fun alarmAt(action: String): Pair<Int, Int> {
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .single { shadowOf(it.operation).savedIntent.action == action }
        val c = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtMs }
        return c.get(Calendar.HOUR_OF_DAY) to c.get(Calendar.MINUTE)
    }

    @Test
    fun turnOnAsksForTheOverlayThenSwitchesOnAndOff() {
        launch()
        // Without the overlay permission, turning on only opens the system overlay permission
        // page.
        tap(s(R.string.turn_on))
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).nextStartedActivity.action)

        ShadowSettings.setCanDrawOverlays(true)
        // With the permission granted, tapping the state text itself switches the filter on.
        tap(s(R.string.state_off))
        rule.onNodeWithText(s(R.string.state_on)).assertExists()
        tap(s(R.string.turn_off))
        rule.onNodeWithText(s(R.string.state_off)).assertExists()
    }

    @Test
    fun grayWarmAndDimRowsFeedTheSummary() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS)
        launch()
        row(s(R.string.gray), s(R.string.off))
        tap(s(R.string.gray))
        row(s(R.string.gray), s(R.string.on))
        tap(s(R.string.warm))
        row(s(R.string.warm), s(R.string.off))
        tap(s(R.string.dim))
        row(s(R.string.dim), s(R.string.dim_light))
        tap(s(R.string.dim))
        row(s(R.string.dim), s(R.string.dim_medium))

        // Once on, the state node's text must be exactly the gray part and the medium dim part
        // joined by a comma, with no warm part since warm now reads off.
        tap(s(R.string.state_off))
        rule.onNodeWithText(s(R.string.state_on))
            .assert(hasText("${s(R.string.part_gray)}, ${s(R.string.part_dim, s(R.string.dim_medium))}"))
    }

    @Test
    fun scheduleTimesArmTheAlarmsAndBadTimesChangeNothing() {
        ShadowSettings.setCanDrawOverlays(true)
        launch()
        tap(s(R.string.sched))
        row(s(R.string.sched), s(R.string.on))

        tap(s(R.string.sched_until))
        type("0630")
        assertEquals(6 to 30, alarmAt(Schedule.ACTION_OFF))
        // The from row first offers a choice; at_time opens the same time prompt that until uses.
        tap(s(R.string.sched_from))
        tap(s(R.string.at_time))
        type("2215")
        assertEquals(22 to 15, alarmAt(Schedule.ACTION_ON))
        // 22 × 60 + 15 = 1335 minutes since midnight, formatted by clock the way the row shows it.
        row(s(R.string.sched_from), clock(app, 22 * 60 + 15))

        tap(s(R.string.sched_until))
        // 2560 has hour 25 and minute 60, so it is rejected: the row and the stored off time both
        // stay at 390 minutes, 06:30.
        type("2560")
        row(s(R.string.sched_until), clock(app, 6 * 60 + 30))
        assertEquals(6 * 60 + 30, Schedule.state(app).offMinutes)
    }

    @Test
    fun sunsetStartShowsTodaysSunsetOnceAPositionIsKnown() {
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        launch()
        tap(s(R.string.sched))
        tap(s(R.string.sched_from))
        tap(s(R.string.at_sunset_hint))
        // Location is granted but no position is known yet, so choosing sunset shows a message
        // naming the default start time.
        rule.onNodeWithText(s(R.string.no_location, clock(app, Schedule.DEFAULT_ON))).assertExists()

        val london = Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 51.5; longitude = -0.13 }
        shadowOf(app.getSystemService(LocationManager::class.java))
            .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, london)
        // With a network fix set, choosing sunset again makes the row show today's sunset, which
        // Schedule.sunsetToday must now return as non-null.
        tap(s(R.string.sched_from))
        tap(s(R.string.at_sunset_hint))
        row(s(R.string.sched_from), s(R.string.at_sunset_time, clock(app, Schedule.sunsetToday(app)!!)))
    }

    @Test
    fun copyPutsTheAdbCommandOnTheClipboard() {
        launch()
        tap(s(R.string.setup_copy))
        // The clipboard's first item must equal grantCommand for this app.
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals(grantCommand(app), clip.getItemAt(0).text.toString())
        rule.onNodeWithText(s(R.string.copied)).assertExists()
    }

    @Test
    fun aSystemPageThatResolvesIsListedAndOpens() {
        val night = Intent("android.settings.NIGHT_DISPLAY_SETTINGS")
        val info = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "NightDisplay" }
        }
        // Registering a resolver for this action lets the night display row appear; its tap must
        // start that same action.
        shadowOf(app.packageManager).addResolveInfoForIntent(night, info)
        launch()
        tap(s(R.string.sys_night))
        assertEquals(night.action, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun menuThemeSwitchFlipsTheThemeAndStoresIt() {
        launch()
        tap("⋯")
        // The menu offers dark when the theme is not dark; choosing it stores dark under the theme
        // key, and the menu then offers light.
        tap(s(R.string.theme_dark))
        assertEquals("dark", settings().getString("theme", null))
        tap("⋯")
        rule.onNodeWithText(s(R.string.theme_light)).assertExists()
        tap(s(R.string.settings))
        row(s(R.string.colours), s(R.string.theme_dark))
        tap(s(R.string.colours))
        row(s(R.string.colours), s(R.string.theme_light))
        assertEquals("light", settings().getString("theme", null))
    }

    @Test
    fun addTileMakesTheRequest() {
        // Robolectric has no shadow for requestAddTileService, so a stand-in status bar service records it.
        val requests = mutableListOf<List<Any?>>()
        // Every proxied call returns null; only requestAddTile calls have their arguments
        // recorded.
        val bar = Proxy.newProxyInstance(IStatusBarService::class.java.classLoader, arrayOf(IStatusBarService::class.java)) { _, m, a ->
            if (m.name == "requestAddTile") requests += a.toList()
            null
        } as IStatusBarService
        // Registered before launch so the activity's tile request reaches this proxy.
        ShadowServiceManager.addBinderService(Context.STATUS_BAR_SERVICE, IStatusBarService::class.java, bar)
        openSettings()
        tap(s(R.string.add_tile))
        // single requires exactly one request; its first two arguments are the tile's component
        // and label.
        val (component, label) = requests.single()
        assertEquals(ComponentName(app, NightTileService::class.java), component)
        assertEquals(s(R.string.tile_label), label.toString())
    }

    @Test
    fun textSizeFontAndHapticsRowsCycleAndAreSaved() {
        openSettings()
        fun cycle(hint: Int, before: Int, after: Int) {
            row(s(hint), s(before))
            tap(s(hint))
            row(s(hint), s(after))
        }
        cycle(R.string.text_size, R.string.size_medium, R.string.size_large)
        cycle(R.string.font, R.string.font_sans, R.string.font_serif)
        cycle(R.string.haptics, R.string.on, R.string.off)
        // haptics is read with default true, so false proves the value was written.
        assertEquals("LARGE", settings().getString("text_size", null))
        assertEquals("SERIF", settings().getString("font", null))
        assertEquals(false, settings().getBoolean("haptics", true))
    }

    @Test
    fun backFromSettingsReturnsHome() {
        val scenario = openSettings()
        tap("←")
        rule.onNodeWithText("⋯").assertExists()
        tap("⋯")
        tap(s(R.string.settings))
        rule.waitForIdle() // the Settings screen's back handler is registered on composition
        // The system back path, through the activity's dispatcher, must also leave settings.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("⋯").assertExists()
        rule.onNodeWithText("←").assertDoesNotExist()
    }

    @Test
    fun timeMaskAndParseTime() {
        // timeMask keeps only digits, at most four, and puts a colon after the first two once
        // there are more than two.
        assertEquals(
            listOf("19:30", "93:0", "12", "07:30"),
            listOf("1930", "930", "12", "a0b7:3x05").map(::timeMask),
        )
        // parseTime ignores where the colon sits: 93:0 has digits 930 and gives 9:30, 570 minutes.
        assertEquals(listOf(450, 570, 0, 1439), listOf("07:30", "93:0", "00:00", "23:59").map(::parseTime))
        // Hour 24, minute 60 and the two-digit 12 are each rejected; the input doubles as the
        // failure message.
        listOf("2400", "1260", "12").forEach { assertNull(it, parseTime(it)) }
    }
}
