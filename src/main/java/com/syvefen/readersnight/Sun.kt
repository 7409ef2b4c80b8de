package com.syvefen.readersnight

import java.util.Calendar
import java.util.TimeZone
import kotlin.math.asin
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.floor

/**
 * Local sunset via the standard sunrise/sunset equation.
 * Pure + offline: nothing here ever leaves the device.
 */
object Sun {
    // Sunset zenith: 90.833° folds in atmospheric refraction + the sun's
    // apparent radius.
    private const val ZENITH = 90.833

    /**
     * Minutes-after-midnight of sunset at (lat, lon) for the day of year of
     * [day], converted with [zone]'s offset at noon of that day. Null iff the
     * sun never sets or never rises there that day (polar day/night).
     */
    fun sunsetMinutes(
        lat: Double,
        lon: Double,
        day: Calendar,
        zone: TimeZone = day.timeZone,
    ): Int? {
        // Only the day of year feeds the formula; the year itself does not.
        val n = day.get(Calendar.DAY_OF_YEAR)

        // The Earth turns 15° of longitude per hour, so for example -75° gives -5 h.
        val lngHour = lon / 15.0
        // 18 h is the nominal local sunset hour. For example, day 172 at longitude 0 gives t =
        // 172.75.
        val t = n + ((18.0 - lngHour) / 24.0) // approx time of sunset, as day fraction

        // Sun's mean anomaly and true longitude.
        val m = 0.9856 * t - 3.289
        val l =
            norm(
                m + 1.916 * sinD(m) + 0.020 * sinD(2 * m) + 282.634,
                360.0,
            )

        // Right ascension, in hours.
        var ra = atanD(0.91764 * tanD(l))
        ra = norm(ra, 360.0)
        // atan returns values in -90..90°, so RA is moved into the same 90° quadrant as the true
        // longitude.
        val lQuadrant = floor(l / 90.0) * 90.0
        val raQuadrant = floor(ra / 90.0) * 90.0
        ra = (ra + (lQuadrant - raQuadrant)) / 15.0

        // Declination.
        val sinDec = 0.39782 * sinD(l)
        val cosDec = cos(asin(sinDec))

        // Local hour angle for a sunset at the configured zenith. Outside [-1,1]
        // the sun never crosses this zenith that day — polar night (cos > 1) or
        // polar day (cos < -1).
        val cosHa = (cosD(ZENITH) - sinDec * sinD(lat)) / (cosDec * cosD(lat))
        // In that case the sun never reaches the zenith that day, so there is no sunset.
        if (cosHa > 1 || cosHa < -1) return null

        // Hour angle in hours, then UT of sunset normalized into [0, 24).
        val h = acosD(cosHa) / 15.0
        // This converts local mean time to UT by subtracting the longitude hours.
        val ut = norm(h + ra - 0.06571 * t - 6.622 - lngHour, 24.0)

        // UT → local minutes-of-day, using the zone offset at local noon.
        val noon = day.clone() as Calendar
        noon.set(Calendar.HOUR_OF_DAY, 12)
        noon.set(Calendar.MINUTE, 0)
        noon.set(Calendar.SECOND, 0)
        noon.set(Calendar.MILLISECOND, 0)
        // ut is at least 0, so toInt floors it. floorMod wraps past midnight: for example, 1410
        // min UT plus a +60 min offset gives 1470, which becomes 30.
        return Math.floorMod((ut * 60).toInt() + zone.getOffset(noon.timeInMillis) / 60_000, 24 * 60)
    }

    // Degree-based trig/inverse-trig for the formulas above.
    private fun sinD(d: Double) = kotlin.math.sin(Math.toRadians(d))

    private fun cosD(d: Double) = cos(Math.toRadians(d))

    private fun tanD(d: Double) = kotlin.math.tan(Math.toRadians(d))

    private fun atanD(x: Double) = Math.toDegrees(atan(x))

    private fun acosD(x: Double) = Math.toDegrees(kotlin.math.acos(x))

    /** Normalize [v] into [0, period). */
    private fun norm(
        v: Double,
        period: Double,
    ): Double {
        // Kotlin % keeps the dividend's sign, so -30 % 360 is -30, which becomes 330.
        val m = v % period
        return if (m < 0) m + period else m
    }

}
