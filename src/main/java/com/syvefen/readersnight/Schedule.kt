package com.syvefen.readersnight

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import androidx.core.content.edit
import java.util.Calendar

/**
 * Timed automation: turns the [Filter] on in the evening and off on wake. The
 * start time is either a fixed wall clock or today's sunset at the stored
 * position; the end time is always a fixed wall clock. Each boundary is a
 * one-shot alarm that re-arms the schedule when it fires.
 */
object Schedule {
    /**
     * SharedPreferences file name, opened in private mode by sp().
     */
    private const val P = "filter"
    private const val K_ENABLED = "sched"
    private const val K_SUNSET = "sched_sunset"
    private const val K_ON = "sched_on" // minutes since midnight
    private const val K_OFF = "sched_off" // minutes since midnight
    private const val K_LAT = "lat"
    private const val K_LON = "lon"

    const val DEFAULT_ON = 21 * 60 // bedtime start (9 PM)
    const val DEFAULT_OFF = 7 * 60 // wake (7 AM)

    // Which boundary an alarm fires; encoded as the PendingIntent action.
    const val ACTION_ON = "com.syvefen.readersnight.SCHEDULE_ON"
    const val ACTION_OFF = "com.syvefen.readersnight.SCHEDULE_OFF"

    private fun sp(context: Context): SharedPreferences =
        context.getSharedPreferences(P, Context.MODE_PRIVATE)

    /** Sunset on [day] in minutes since midnight, or null without a stored position. */
    fun sunsetToday(context: Context, day: Calendar = Calendar.getInstance()): Int? {
        val s = state(context)
        if (!s.located) return null
        // located guarantees that lat and lon are both non-null, so these assertions cannot throw.
        return Sun.sunsetMinutes(s.lat!!, s.lon!!, day)
    }

    /**
     * The evening-start time in minutes since midnight: the sunset of [day] when
     * sunset mode is on and a sunset can be computed, else the fixed [onMinutes].
     */
    fun onMinutes(context: Context, day: Calendar = Calendar.getInstance()): Int =
        state(context).run {
            // A missing position or a polar day/night (null sunset) falls back to the fixed start
            // time.
            if (sunset) sunsetToday(context, day) ?: onMinutes
            else onMinutes
        }

    /**
     * Persist the given values (null leaves a value unchanged) and apply them.
     * Turning sunset mode on also looks up the device position.
     */
    fun set(
        context: Context,
        enabled: Boolean? = null,
        sunset: Boolean? = null,
        onMinutes: Int? = null,
        offMinutes: Int? = null,
    ) {
        // edit applies the changes to the in-memory prefs at once, so the state() reads in locate
        // and arm below already see them.
        sp(context).edit {
            enabled?.let { putBoolean(K_ENABLED, it) }
            sunset?.let { putBoolean(K_SUNSET, it) }
            onMinutes?.let { putInt(K_ON, it) }
            offMinutes?.let { putInt(K_OFF, it) }
        }
        // A position is looked up only when this call turns sunset mode on, not on every save.
        if (sunset == true) locate(context)
        arm(context)
        Filter.changed(context)
    }

    fun hasLocationPermission(context: Context): Boolean =
        context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED

    /**
     * Store the most recent last-known location of any provider. Returns false
     * without permission or when no provider has a location.
     */
    fun refreshPosition(context: Context): Boolean {
        if (!hasLocationPermission(context)) return false
        val lm = context.getSystemService(LocationManager::class.java) ?: return false
        // Providers whose lookup throws are skipped rather than failing the whole refresh.
        val latest = lm.allProviders
            .mapNotNull { runCatching { lm.getLastKnownLocation(it) }.getOrNull() }
            .maxByOrNull { it.time } ?: return false
        sp(context).edit {
            // Float keeps about seven significant digits, which is far finer than anything that
            // moves sunset by a minute.
            putFloat(K_LAT, latest.latitude.toFloat())
            putFloat(K_LON, latest.longitude.toFloat())
        }
        return true
    }

    /**
     * Store a position: the last known one if any, else (API 30+) a fresh fix
     * from the network or GPS provider, after which the schedule is re-armed.
     */
    fun locate(context: Context) {
        if (refreshPosition(context)) return
        if (!hasLocationPermission(context)) return
        val lm = context.getSystemService(LocationManager::class.java) ?: return
        // getCurrentLocation with an executor and callback exists only from API 30; below that,
        // only the last-known position is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val provider = when {
                lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
                lm.isProviderEnabled(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
                else -> return
            }
            runCatching {
                // The fix arrives later on the main thread, so the alarms and filter are refreshed
                // here, not by the caller.
                lm.getCurrentLocation(provider, null, context.mainExecutor) { location: Location? ->
                    if (location != null) {
                        sp(context).edit {
                            putFloat(K_LAT, location.latitude.toFloat())
                            putFloat(K_LON, location.longitude.toFloat())
                        }
                        arm(context)
                        Filter.changed(context)
                    }
                }
            }
        }
    }

    /**
     * Arm the next alarms for the on/off boundaries. In sunset mode the stored
     * position is refreshed first, and the start time is computed per day.
     */
    fun arm(context: Context) {
        val am = context.getSystemService(AlarmManager::class.java) ?: return
        val onPi = pending(context, ACTION_ON)
        val offPi = pending(context, ACTION_OFF)
        // Both alarms are always cancelled first, so a disabled schedule leaves none behind and
        // each call replaces the previous pair.
        am.cancel(onPi)
        am.cancel(offPi)

        val s = state(context)
        if (!s.enabled) return

        if (s.sunset) refreshPosition(context)

        val now = Calendar.getInstance()
        // Resolve each boundary into the next matching wall-clock time.
        val on = nextAt(now) { day -> onMinutes(context, day) }
        val off = nextAt(now) { s.offMinutes } // off is always a fixed wall clock

        exact(am, on, onPi)
        exact(am, off, offPi)
    }

    private fun exact(am: AlarmManager, at: Long, pi: PendingIntent) {
        // Exact alarm when allowed; otherwise an inexact one that still fires
        // while the device is idle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
            // From API 31, setting an exact alarm without the exact-alarm grant throws a
            // SecurityException.
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi)
        } else {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi)
        }
    }

    /**
     * Earliest instant, today or in the next two days, at that day's
     * [minutesOf] local time that is more than a second after [now]; if none,
     * one day after [now].
     */
    private fun nextAt(now: Calendar, minutesOf: (Calendar) -> Int): Long {
        // A fixed time always matches by tomorrow; the third day is only a margin for per-day
        // times.
        for (i in 0 until 3) {
            val day = now.clone() as Calendar
            day.add(Calendar.DAY_OF_YEAR, i)
            val minutes = minutesOf(day)
            // minutes is expected in 0..1439; Calendar is lenient, so larger values roll into the
            // next day.
            day.set(Calendar.HOUR_OF_DAY, minutes / 60)
            day.set(Calendar.MINUTE, minutes % 60)
            day.set(Calendar.SECOND, 0)
            day.set(Calendar.MILLISECOND, 0)
            // The one-second margin stops a boundary re-armed as it fires from matching itself.
            // For example, firing at 21:00:00.300 does not accept today's 21:00:00.000 and moves
            // to tomorrow.
            if (day.timeInMillis > now.timeInMillis + 1000) return day.timeInMillis
        }
        return now.timeInMillis + 86_400_000L
    }

    // Distinct request codes keep the on and off alarms apart.
    private fun pending(context: Context, action: String): PendingIntent {
        // Any action other than ACTION_ON gets the off code.
        val id = if (action == ACTION_ON) 20 else 21
        val intent = Intent(context, ScheduleReceiver::class.java).setAction(action)
        return PendingIntent.getBroadcast(
            context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    /** The saved schedule choices plus the stored position, if any. */
    data class State(
        val enabled: Boolean,
        val sunset: Boolean,
        val onMinutes: Int,
        val offMinutes: Int,
        val lat: Double?,
        val lon: Double?,
    ) {
        val located: Boolean get() = lat != null && lon != null
    }

    /** Read the saved schedule and position. */
    fun state(context: Context): State {
        val sp = sp(context)
        return State(
            enabled = sp.getBoolean(K_ENABLED, false),
            sunset = sp.getBoolean(K_SUNSET, false),
            onMinutes = sp.getInt(K_ON, DEFAULT_ON),
            offMinutes = sp.getInt(K_OFF, DEFAULT_OFF),
            lat = if (sp.contains(K_LAT)) sp.getFloat(K_LAT, 0f).toDouble() else null,
            lon = if (sp.contains(K_LON)) sp.getFloat(K_LON, 0f).toDouble() else null,
        )
    }

    /** Handle a boundary alarm: switch the filter if the schedule is enabled, then re-arm. */
    fun fire(context: Context, action: String) {
        val s = state(context)
        if (s.enabled) {
            // Any action other than ACTION_ON switches the filter off.
            if (action == ACTION_ON) Filter.turnOn(context) else Filter.turnOff(context)
        }
        // Alarms are one-shot, so every boundary must schedule the next pair.
        arm(context)
    }

}
