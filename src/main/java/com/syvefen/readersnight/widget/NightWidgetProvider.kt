package com.syvefen.readersnight.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context

/**
 * Widget provider; on every update it redraws all placed widgets.
 */
class NightWidgetProvider : AppWidgetProvider() {
    /**
     * The passed ids are ignored. Every placed instance is redrawn from the current state.
     */
    override fun onUpdate(context: Context, mgr: AppWidgetManager, ids: IntArray) {
        NightWidget.refresh(context)
    }
}
