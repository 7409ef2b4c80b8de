/*
 * Launches MainActivity under Robolectric, gathers every text on screen, prints the list and
 * checks that the title, the off state and the turn-on action all appear.
 */
package com.syvefen.readersnight

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start: the launcher activity under Robolectric. It prints what the home screen shows. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun launcherShowsTheHomeScreen() {
        // The unmerged tree keeps each Text node apart, and a node holding several strings adds
        // each of them to the flat list.
        val texts = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes()
            .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
        println(texts.joinToString("\n"))
        assertTrue(texts.containsAll(listOf("Reader's Night", "Off", "Turn on")))
    }
}
