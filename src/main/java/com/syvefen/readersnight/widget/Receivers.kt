/*
 * Widget button receivers; each calls Filter, whose change path refreshes the screens, widget and
 * tile whenever it changes something.
 */
package com.syvefen.readersnight.widget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.syvefen.readersnight.Filter

/** The widget's switch. */
class ToggleReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Filter.toggle(context)
    }
}

/** The widget's dim row: steps the dim level. */
class DimReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val o = Filter.options(context)
        // Steps 0→1→2→3→0 and saves, which reapplies the filter at once.
        Filter.setOptions(context, o.copy(dim = Filter.nextDim(o.dim)))
    }
}
