package com.syvefen.readersnight

import android.app.Application
import com.syvefen.readersnight.data.Prefs

class App : Application() {
    /** The look-and-feel settings that the screens read and change. */
    val prefs: Prefs by lazy { Prefs(this) }
}
