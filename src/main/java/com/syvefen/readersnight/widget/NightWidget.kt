/*
 * Builds the home-screen widget's RemoteViews from the filter state and the chosen palette, then
 * hands them to AppWidgetManager. refresh redraws every placed NightWidgetProvider instance
 * through render. render reads Filter for on/off, readiness and dim level, and uses colors for the
 * theme. The card always opens MainActivity. The switch and dim row send broadcasts to
 * ToggleReceiver and DimReceiver only once Filter.canAct is true; until then they reuse the
 * open-app intent.
 */
package com.syvefen.readersnight.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.RemoteViews
import com.syvefen.readersnight.Filter
import com.syvefen.readersnight.MainActivity
import com.syvefen.readersnight.R
import com.syvefen.readersnight.data.Palettes
import com.syvefen.readersnight.dimWord
import com.syvefen.readersnight.summary

object NightWidget {
    fun render(context: Context, mgr: AppWidgetManager, widgetId: Int) {
        val on = Filter.isOn(context)
        val views = RemoteViews(context.packageName, R.layout.widget_night)
        val c = colors(context)

        // Card chrome + state text
        views.setInt(R.id.widget_root, "setBackgroundColor", c.bg)
        views.setTextColor(R.id.widget_title, c.fg)
        views.setTextColor(R.id.widget_sub, c.dim)
        views.setTextViewText(R.id.widget_title, context.getString(if (on) R.string.state_on else R.string.state_off))
        // Until the filter can act, show the setup prompt instead of the summary.
        val ready = Filter.canAct(context)
        views.setTextViewText(
            R.id.widget_sub,
            if (!ready) context.getString(R.string.setup_title) else summary(context, Filter.effective(context)),
        )

        // Switch pill: colours follow the state.
        views.setTextViewText(R.id.widget_switch, context.getString(if (on) R.string.w_on else R.string.w_off))
        // When off, an fg-coloured frame surrounds a bg-filled pill to give an outline look; when
        // on, both are filled with accent and the text uses onAccent.
        views.setInt(R.id.widget_switch_frame, "setBackgroundColor", if (on) c.accent else c.fg)
        views.setInt(R.id.widget_switch, "setBackgroundColor", if (on) c.accent else c.bg)
        views.setTextColor(R.id.widget_switch, if (on) c.onAccent else c.fg)

        // Tap the card to open the app.
        val openApp = PendingIntent.getActivity(
            context, 1,
            Intent(context, MainActivity::class.java)
                .setAction(Intent.ACTION_MAIN)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        views.setOnClickPendingIntent(R.id.widget_body, openApp)

        // Once the filter can act the switch toggles it directly; until then it opens the app.
        val toggle = if (ready)
            PendingIntent.getBroadcast(
                context, 2, Intent(context, ToggleReceiver::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        else openApp
        views.setOnClickPendingIntent(R.id.widget_switch, toggle)

        // The dim row is hidden when dimming isn't available although the filter is allowed;
        // otherwise it shows the current level and tapping it steps the level.
        if (!Filter.dimAvailable && Filter.allowed(context)) {
            views.setViewVisibility(R.id.widget_dim_frame, View.GONE)
        } else {
            val dimLabel = context.getString(R.string.dim)
            val value = dimWord(context, Filter.options(context).dim)
            views.setTextColor(R.id.widget_dim, c.fg)
            // Two spaces separate label and value. The span covers [0, dimLabel.length), so a
            // three-letter label greys characters 0 to 2 while the value keeps c.fg.
            views.setTextViewText(R.id.widget_dim, SpannableString("$dimLabel  $value").apply {
                setSpan(ForegroundColorSpan(c.dim), 0, dimLabel.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            })
            views.setInt(R.id.widget_dim_frame, "setBackgroundColor", c.fg)
            views.setInt(R.id.widget_dim, "setBackgroundColor", c.bg)
            views.setOnClickPendingIntent(
                R.id.widget_dim,
                if (ready)
                    PendingIntent.getBroadcast(
                        context, 3, Intent(context, DimReceiver::class.java),
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                    )
                else openApp,
            )
            views.setViewVisibility(R.id.widget_dim_frame, View.VISIBLE)
        }

        mgr.updateAppWidget(widgetId, views)
    }

    fun refresh(context: Context) {
        val app = context.applicationContext
        // Returns quietly when no manager is available; with no placed widgets the id list is
        // empty and nothing renders.
        val mgr = AppWidgetManager.getInstance(app) ?: return
        mgr.getAppWidgetIds(ComponentName(app, NightWidgetProvider::class.java)).forEach { render(app, mgr, it) }
    }

    private fun colors(context: Context): Colors {
        // A missing "theme" key passes null to Palettes.parse. Night follows the current uiMode,
        // so the widget tracks system dark mode each time it renders.
        val mode = Palettes.parse(context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("theme", null))
        val night = (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES
        val p = Palettes.of(mode, night)
        val fg = p.fg.toInt()
        // dim is fg with alpha forced to 140 of 255, about 55% opacity, keeping fg's RGB; for
        // example, 0xFFFFFFFF becomes 0x8CFFFFFF.
        val dim = Color.argb(140, Color.red(fg), Color.green(fg), Color.blue(fg))
        return Colors(p.bg.toInt(), fg, dim, p.accent.toInt(), p.onAccent.toInt())
    }

    private class Colors(val bg: Int, val fg: Int, val dim: Int, val accent: Int, val onAccent: Int)
}
