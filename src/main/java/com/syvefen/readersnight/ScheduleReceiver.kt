package com.syvefen.readersnight

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** A schedule alarm went off: its action says which boundary. */
class ScheduleReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Schedule.fire(context, intent.action ?: return)
    }
}
