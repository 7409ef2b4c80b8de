package com.syvefen.readersnight

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.service.quicksettings.TileService
import androidx.core.content.edit
import com.syvefen.readersnight.widget.NightWidget
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The night filter: what it does (gray, warm, dim) and whether it is on, stored in
 * SharedPreferences "filter". With the WRITE_SECURE_SETTINGS grant it drives the system's own
 * colour settings; with only the overlay permission it puts up the veil ([VeilService]).
 */
object Filter {
    private const val P = "filter"
    private const val K_ON = "on"
    private const val K_GRAY = "gray"
    private const val K_WARM = "warm"
    private const val K_DIM = "dim"
    private const val K_APPLIED = "applied" // bits of the secure settings that on has set

    private const val DALTONIZER_ENABLED = "accessibility_display_daltonizer_enabled"
    private const val DALTONIZER = "accessibility_display_daltonizer"
    private const val MONOCHROMACY = 0
    private const val NIGHT_DISPLAY = "night_display_activated"
    private const val DIM_ACTIVATED = "reduce_bright_colors_activated"
    private const val DIM_LEVEL = "reduce_bright_colors_level"
    private val dimLevels = intArrayOf(0, 25, 50, 80)

    /** dim is 0 off, 1 light, 2 medium, 3 strong. */
    data class Options(val gray: Boolean = false, val warm: Boolean = true, val dim: Int = 0)

    private val changes = MutableStateFlow(0)

    /** Bumped on every change, so the screens read the state again. */
    val version: StateFlow<Int> = changes

    /** The system's reduce-bright-colors (extra dim) exists from API 31. */
    val dimAvailable: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    private fun sp(context: Context) = context.getSharedPreferences(P, Context.MODE_PRIVATE)

    /** The secure-settings grant that the setup's adb command gives. */
    fun allowed(context: Context): Boolean =
        context.checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) == PackageManager.PERMISSION_GRANTED

    /** The overlay permission, which the veil needs. */
    fun veilAllowed(context: Context): Boolean = Settings.canDrawOverlays(context)

    fun canAct(context: Context): Boolean = allowed(context) || veilAllowed(context)

    fun options(context: Context): Options = sp(context).run {
        Options(getBoolean(K_GRAY, false), getBoolean(K_WARM, true), getInt(K_DIM, 0))
    }

    fun setOptions(context: Context, options: Options) {
        sp(context).edit {
            putBoolean(K_GRAY, options.gray)
            putBoolean(K_WARM, options.warm)
            putInt(K_DIM, options.dim)
        }
        changed(context)
    }

    fun nextDim(dim: Int): Int = (dim + 1) % 4

    /** The options that can take effect now: gray needs the grant, the veil does warm and dim. */
    fun effective(context: Context): Options {
        val o = options(context)
        return when {
            !allowed(context) -> o.copy(gray = false)
            dimAvailable -> o
            else -> o.copy(dim = 0)
        }
    }

    fun isOn(context: Context): Boolean = sp(context).getBoolean(K_ON, false) && canAct(context)

    /** Switches the filter; false when nothing can act. */
    fun toggle(context: Context): Boolean {
        if (!canAct(context)) return false
        if (isOn(context)) turnOff(context) else turnOn(context)
        return true
    }

    fun turnOn(context: Context) = store(context, true)

    fun turnOff(context: Context) = store(context, false)

    private fun store(context: Context, on: Boolean) {
        sp(context).edit { putBoolean(K_ON, on) }
        changed(context)
    }

    /** Applies the stored state to the device again. */
    fun sync(context: Context) = apply(context)

    /** Applies the state and tells the screens, the widget and the tile. */
    fun changed(context: Context) {
        apply(context)
        changes.value++
        NightWidget.refresh(context)
        runCatching { TileService.requestListeningState(context, ComponentName(context, NightTileService::class.java)) }
    }

    private fun apply(context: Context) {
        val on = isOn(context)
        val e = effective(context)
        val veil = Intent(context, VeilService::class.java)
        if (!allowed(context)) {
            if (on && (e.warm || e.dim > 0)) context.startForegroundService(veil) else context.stopService(veil)
            return
        }
        context.stopService(veil)
        val cr = context.contentResolver
        var applied = sp(context).getInt(K_APPLIED, 0)
        // Sets a part that is wanted; clears one only when on had set it.
        fun part(bit: Int, want: Boolean, key: String) {
            if (want) {
                Settings.Secure.putInt(cr, key, 1)
                applied = applied or bit
            } else if (applied and bit != 0) {
                Settings.Secure.putInt(cr, key, 0)
                applied = applied and bit.inv()
            }
        }
        if (on && e.gray) Settings.Secure.putInt(cr, DALTONIZER, MONOCHROMACY)
        part(1, on && e.gray, DALTONIZER_ENABLED)
        part(2, on && e.warm, NIGHT_DISPLAY)
        if (on && e.dim > 0) Settings.Secure.putInt(cr, DIM_LEVEL, dimLevels[e.dim])
        if (dimAvailable) part(4, on && e.dim > 0, DIM_ACTIVATED)
        sp(context).edit { putInt(K_APPLIED, applied) }
    }
}

/** What is in effect, in words: the effective parts, or that there is nothing to apply. */
fun summary(context: Context, options: Filter.Options): String {
    val parts = buildList {
        if (options.gray) add(context.getString(R.string.part_gray))
        if (options.warm) add(context.getString(R.string.part_warm))
        if (options.dim > 0) add(context.getString(R.string.part_dim, dimWord(context, options.dim)))
    }
    return if (parts.isEmpty()) context.getString(R.string.detail_nothing) else parts.joinToString(", ")
}

fun dimWord(context: Context, dim: Int): String = context.getString(
    when (dim) {
        1 -> R.string.dim_light
        2 -> R.string.dim_medium
        3 -> R.string.dim_strong
        else -> R.string.off
    },
)
