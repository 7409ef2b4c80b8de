/*
 * Robolectric tests that drive Filter through its public calls and check results where the device
 * would show them. They cover secure-settings values, VeilService starts and stops with its
 * overlay window, the tile's state, scheduled alarms and sunset minutes. The secure-settings grant
 * comes through the shadow application and the overlay permission through ShadowSettings.
 */
package com.syvefen.readersnight

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.content.Intent
import android.provider.Settings
import android.service.quicksettings.Tile
import android.view.WindowManager
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class FilterTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * −1 marks a key never written, telling it apart from a 0 that off wrote.
     */
    private fun secure(key: String) = Settings.Secure.getInt(app.contentResolver, key, -1)

    @Test
    fun withTheGrantOnSetsAndOffClearsTheSecureSettings() {
        // On with gray, warm and dim 2 writes monochromacy (0), each enable key as 1 and
        // dimLevels[2] = 50; off clears all three enables because on recorded bits 1, 2 and 4.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS)
        Filter.setOptions(app, Filter.Options(gray = true, warm = true, dim = 2))
        assertTrue(Filter.toggle(app))
        assertTrue(Filter.isOn(app))
        assertEquals(1, secure("accessibility_display_daltonizer_enabled"))
        assertEquals(0, secure("accessibility_display_daltonizer"))
        assertEquals(1, secure("night_display_activated"))
        assertEquals(1, secure("reduce_bright_colors_activated"))
        assertEquals(50, secure("reduce_bright_colors_level"))
        assertTrue(Filter.toggle(app))
        assertFalse(Filter.isOn(app))
        assertEquals(0, secure("accessibility_display_daltonizer_enabled"))
        assertEquals(0, secure("night_display_activated"))
        assertEquals(0, secure("reduce_bright_colors_activated"))
    }

    @Test
    fun offLeavesAloneWhatOnDidNotSet() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS)
        // Set beforehand with warm off, so on never claims bit 2; off must leave this key at 1 but
        // reset the daltonizer that on did set.
        Settings.Secure.putInt(app.contentResolver, "night_display_activated", 1)
        Filter.setOptions(app, Filter.Options(gray = true, warm = false))
        Filter.turnOn(app)
        Filter.turnOff(app)
        assertEquals(1, secure("night_display_activated"))
        assertEquals(0, secure("accessibility_display_daltonizer_enabled"))
    }

    @Test
    fun withTheOverlayAloneTheVeilGoesUpAndComesDown() {
        ShadowSettings.setCanDrawOverlays(true)
        Filter.setOptions(app, Filter.Options(warm = true, dim = 3))
        assertTrue(Filter.toggle(app))
        // With the overlay alone, toggle starts VeilService instead of writing settings; the
        // service is then built from that same intent so its window can be inspected.
        val started = shadowOf(app).nextStartedService
        assertEquals(VeilService::class.java.name, started.component?.className)
        val service = Robolectric.buildService(VeilService::class.java, started).create().startCommand(0, 1)
        val wm = Shadow.extract<ShadowWindowManagerImpl>(service.get().getSystemService(WindowManager::class.java))
        val lp = wm.views.single().layoutParams as WindowManager.LayoutParams
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, lp.type)
        assertTrue(lp.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE != 0)
        // The overlay's colour must be exactly veilColor for warm with dim 3.
        assertEquals(veilColor(Filter.Options(warm = true, dim = 3)), (wm.views.single().background as android.graphics.drawable.ColorDrawable).color)
        assertTrue(shadowOf(service.get()).isLastForegroundNotificationAttached)

        // Toggling off stops the service, and destroying it must then remove the overlay view.
        assertTrue(Filter.toggle(app))
        assertEquals(VeilService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        service.destroy()
        assertTrue(wm.views.isEmpty())
    }

    @Test
    fun withNeitherPermissionNothingTurnsOn() {
        assertFalse(Filter.toggle(app))
        // turnOn still stores on = true, but isOn also needs a permission, so it reads false and
        // apply starts nothing.
        Filter.turnOn(app)
        assertFalse(Filter.isOn(app))
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun effectiveAndSummaryFollowTheGrant() {
        ShadowSettings.setCanDrawOverlays(true)
        Filter.setOptions(app, Filter.Options(gray = true, warm = true, dim = 3))
        // Without the grant, gray is dropped from the effective options while warm and dim 3 stay.
        assertEquals(Filter.Options(gray = false, warm = true, dim = 3), Filter.effective(app))
        assertEquals("warm, dim strong", summary(app, Filter.effective(app)))
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS)
        assertEquals("gray, warm, dim strong", summary(app, Filter.effective(app)))
        assertEquals(app.getString(R.string.detail_nothing), summary(app, Filter.Options(warm = false)))
        // nextDim wraps, so 3 goes back to 0.
        assertEquals(listOf(1, 2, 3, 0), listOf(0, 1, 2, 3).map(Filter::nextDim))
    }

    @Test
    fun theTileShowsTheStateAndATapSwitches() {
        val tile = Robolectric.buildService(NightTileService::class.java).create().get()
        // With no permission, the tap cannot switch, so the tile opens the overlay permission page
        // instead.
        tile.onClick()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).nextStartedActivity.action)
        ShadowSettings.setCanDrawOverlays(true)
        // Now the overlay alone lets a tap turn the filter on and the tile show active; the third
        // tap turns it off again.
        tile.onClick()
        assertTrue(Filter.isOn(app))
        assertEquals(Tile.STATE_ACTIVE, tile.qsTile.state)
        assertEquals(app.getString(R.string.tile_label), tile.qsTile.label)
        tile.onClick()
        assertEquals(Tile.STATE_INACTIVE, tile.qsTile.state)
    }

    @Test
    fun aScheduleAlarmSwitchesTheFilterAndArmsTheNextPair() {
        ShadowSettings.setCanDrawOverlays(true)
        // Minutes after midnight: on at 1320 (22:00), off at 390 (06:30).
        Schedule.set(app, enabled = true, onMinutes = 22 * 60, offMinutes = 6 * 60 + 30)
        val am = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Finds the alarm whose PendingIntent carries the action, sends it, and idles the main
        // looper so ScheduleReceiver has run before the asserts.
        fun fire(action: String) {
            val alarm = am.scheduledAlarms.single { shadowOf(it.operation).savedIntent.action == action }
            alarm.operation!!.send()
            ShadowLooper.idleMainLooper()
        }
        // Exactly two alarms are pending before and after each firing, so a fired alarm is
        // replaced, not added to.
        assertEquals(2, am.scheduledAlarms.size)
        fire(Schedule.ACTION_ON)
        assertTrue(Filter.isOn(app))
        assertEquals(2, am.scheduledAlarms.size)
        fire(Schedule.ACTION_OFF)
        assertFalse(Filter.isOn(app))
        assertEquals(2, am.scheduledAlarms.size)
    }

    @Test
    fun sunsetForAKnownPlaceAndNoneInPolarNight() {
        val london = TimeZone.getTimeZone("Europe/London")
        val midsummer = Calendar.getInstance(london).apply { set(2024, Calendar.JUNE, 21) }
        // London's coordinates; the assert allows sunset between 1279 and 1284 minutes after local
        // midnight.
        val minutes = Sun.sunsetMinutes(51.5074, -0.1278, midsummer)!!
        assertTrue("sunset at $minutes", minutes in (21 * 60 + 19)..(21 * 60 + 24)) // 21:21 BST
        val tromso = TimeZone.getTimeZone("Europe/Oslo")
        // Far enough north in polar night that the sun does not set, so sunsetMinutes must return
        // null.
        assertNull(Sun.sunsetMinutes(69.65, 18.96, Calendar.getInstance(tromso).apply { set(2024, Calendar.DECEMBER, 21) }))
    }
}
