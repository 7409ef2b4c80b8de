/*
 * Hosts the app's single Compose tree. It reads the look-and-feel settings from the App's Prefs
 * and picks a palette from the theme and the system night mode. It provides colours and type
 * through composition locals and shows whichever screen sits on top of the Nav stack.
 */
package com.syvefen.readersnight

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import com.syvefen.readersnight.data.Palettes
import com.syvefen.readersnight.ui.Colors
import com.syvefen.readersnight.ui.HomeScreen
import com.syvefen.readersnight.ui.LocalColors
import com.syvefen.readersnight.ui.LocalTypo
import com.syvefen.readersnight.ui.Nav
import com.syvefen.readersnight.ui.Screen
import com.syvefen.readersnight.ui.SettingsScreen
import com.syvefen.readersnight.ui.Typo

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val app = application as App
        setContent {
            // collectAsState recomposes this tree each time Prefs saves, so a theme, size or font
            // change shows at once.
            val settings by app.prefs.settings.collectAsState()
            val night = isSystemInDarkTheme()
            // remember keeps one Nav across recompositions, so a settings change does not reset
            // the screen stack.
            val nav = remember { Nav() }
            CompositionLocalProvider(
                LocalColors provides Colors.of(
                    Palettes.of(settings.theme, night),
                    Palettes.isDark(settings.theme, night),
                ),
                LocalTypo provides Typo.of(settings.textSize, settings.font),
            ) {
                // Reading nav.screen reads the Nav's snapshot list, so a push or pop recomposes
                // here and swaps the screen.
                when (nav.screen) {
                    Screen.Home -> HomeScreen(nav, app)
                    Screen.Settings -> SettingsScreen(nav, app)
                }
            }
        }
    }
}
