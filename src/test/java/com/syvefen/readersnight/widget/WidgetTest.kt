/*
 * Places a NightWidgetProvider widget through Robolectric's AppWidgetManager shadow and reads the
 * placed view's texts, colours and click results. The shadow keeps a placed view current, so one
 * view can be checked again after the filter state changes. State is changed through Filter and
 * the overlay permission shadow, and read back through Filter and the views.
 */
package com.syvefen.readersnight.widget

import android.app.Application
import android.appwidget.AppWidgetManager
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.syvefen.readersnight.Filter
import com.syvefen.readersnight.MainActivity
import com.syvefen.readersnight.R
import com.syvefen.readersnight.data.Palettes
import com.syvefen.readersnight.data.ThemeMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))

    /**
     * Each call creates a new widget instance with the night layout and returns its view.
     */
    private fun place(): View = widgets.getViewFor(widgets.createWidget(NightWidgetProvider::class.java, R.layout.widget_night))

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheStateTheSummaryOrTheSetupPromptInTheThemeColours() {
        // commit writes the dark theme before placing, so the widget must draw with the dark
        // palette checked below.
        app.getSharedPreferences("settings", 0).edit().putString("theme", "dark").commit()
        val view = place()
        assertEquals(app.getString(R.string.state_off), view.text(R.id.widget_title))
        assertEquals(app.getString(R.string.setup_title), view.text(R.id.widget_sub))
        val dark = Palettes.of(ThemeMode.DARK, false)
        assertEquals(dark.bg.toInt(), (view.findViewById<View>(R.id.widget_root).background as ColorDrawable).color)
        assertEquals(dark.fg.toInt(), view.findViewById<TextView>(R.id.widget_title).currentTextColor)

        ShadowSettings.setCanDrawOverlays(true)
        // Turning on through Filter, not the widget, must still update the view already placed.
        Filter.turnOn(app)
        assertEquals(app.getString(R.string.state_on), view.text(R.id.widget_title))
        assertEquals("warm", view.text(R.id.widget_sub))
        assertEquals(app.getString(R.string.w_on), view.text(R.id.widget_switch))
    }

    @Test
    fun theSwitchOpensTheAppUntilTheFilterCanActThenTogglesAndTheDimRowSteps() {
        var view = place()
        view.findViewById<View>(R.id.widget_switch).performClick()
        // Without the overlay permission the switch opens MainActivity instead of toggling.
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        ShadowSettings.setCanDrawOverlays(true)
        // A fresh widget is placed after the grant before its switch is clicked.
        view = place()
        view.findViewById<View>(R.id.widget_switch).performClick()
        // Runs the work the click queued on the main looper before the state is checked.
        ShadowLooper.idleMainLooper()
        assertTrue(Filter.isOn(app))
        assertEquals(app.getString(R.string.state_on), view.text(R.id.widget_title))

        view.findViewById<View>(R.id.widget_dim).performClick()
        ShadowLooper.idleMainLooper()
        // After the dim click the level is 1, which the row labels light, with two spaces after
        // Dim.
        assertEquals(1, Filter.options(app).dim)
        assertEquals("Dim  light", view.text(R.id.widget_dim))
    }
}
