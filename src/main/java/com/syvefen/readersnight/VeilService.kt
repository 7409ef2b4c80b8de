/*
 * Runs the overlay form of the filter. Each start command posts the foreground notification, adds
 * one full-screen overlay view the first time, and recolours that view from the effective options.
 * Destroying the service removes the view. veilColor folds the warm and dim choices into the
 * single ARGB colour that the view paints.
 */
package com.syvefen.readersnight

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.IBinder
import android.view.View
import android.view.WindowManager
import kotlin.math.roundToInt

/**
 * Holds up the veil, the filter without the secure-settings grant: a full-screen overlay that
 * takes no touches, tinted warm and darkened by the dim level, kept alive as a foreground service.
 */
class VeilService : Service() {
    private var veil: View? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Posted first on every start: a service started with startForegroundService must call
        // startForeground promptly or the system stops it.
        startForeground(NOTE_ID, note())
        // Later starts reuse the view already added, so a change of options recolours it instead
        // of stacking a second overlay.
        val view = veil ?: View(this).also {
            // Not touchable and not focusable, so taps and keys reach the apps beneath; layout in
            // screen with no limits lets it reach past the usual window bounds.
            val lp = WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT,
            )
            getSystemService(WindowManager::class.java).addView(it, lp)
            veil = it
        }
        view.setBackgroundColor(veilColor(Filter.effective(this)))
        // START_STICKY asks the system to recreate the service if it is killed while the veil is
        // wanted.
        return START_STICKY
    }

    override fun onDestroy() {
        // This removal is what lifts the veil when Filter stops the service.
        veil?.let { getSystemService(WindowManager::class.java).removeView(it) }
        veil = null
        super.onDestroy()
    }

    private fun note(): Notification {
        // Creating a channel that already exists only updates it, so doing this on each start does
        // no harm.
        getSystemService(NotificationManager::class.java).createNotificationChannel(
            NotificationChannel(CHANNEL, getString(R.string.veil_channel), NotificationManager.IMPORTANCE_LOW),
        )
        return Notification.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.ic_tile)
            .setContentTitle(getString(R.string.veil_note))
            .setContentText(getString(R.string.veil_note_text))
            .setOngoing(true)
            .build()
    }

    private companion object {
        const val CHANNEL = "veil"
        const val NOTE_ID = 1
    }
}

/**
 * Opacity of the black layer for each dim level, indexed by dim 0 to 3.
 */
private val dimAlpha = floatArrayOf(0f, 0.3f, 0.5f, 0.7f)

/** One colour for a warm amber layer under a black layer of the dim level's strength. */
internal fun veilColor(o: Filter.Options): Int {
    val warm = if (o.warm) 0.25f else 0f
    val dark = dimAlpha[o.dim]
    // Two layers composited: warm 0.25 under dark 0.7 (dim 3) gives alpha 1 − 0.75 × 0.3 = 0.775.
    val alpha = 1 - (1 - warm) * (1 - dark)
    if (alpha == 0f) return Color.TRANSPARENT
    // k is the amber's share of the final colour: for warm with dim 3, k = 0.075 / 0.775 ≈ 0.097,
    // giving ARGB (198, 25, 14, 0). With warm off, k is 0 and the result is black at the dim
    // alpha.
    val k = warm * (1 - dark) / alpha
    return Color.argb((alpha * 255).roundToInt(), (255 * k).roundToInt(), (140 * k).roundToInt(), 0)
}
