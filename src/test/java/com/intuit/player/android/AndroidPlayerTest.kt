/*
 * Runs a one-view flow through the Android player with the core assets plugin and checks the
 * native views it builds. FLOW holds a choice bound to answers.color, a title templated on that
 * binding, and Continue and Back actions. Only next has a transition, which goes to END_Done.
 * onUpdate hands over each new root view, and the test reads the player's state between clicks.
 * The state is in progress while the view shows, completed with the collected data after Continue,
 * and completed in error after Back.
 */
package com.intuit.player.android

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import com.intuit.player.android.assets.CoreAssetsPlugin
import com.intuit.player.jvm.j2v8.player.state.CompletedErrorState
import com.intuit.player.jvm.j2v8.player.state.CompletedSuccessState
import com.intuit.player.jvm.j2v8.player.state.InProgressState
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment

/**
 * data.answers starts empty, so the title's {{answers.color}} first renders as "Pick " with a
 * trailing space.
 */
val FLOW = """
{"id": "color-flow", "data": {"answers": {}},
 "views": [{"id": "view-1", "type": "questionAnswer",
   "title": {"asset": {"id": "title", "type": "text", "value": "Pick {{answers.color}}"}},
   "fields": {"asset": {"id": "color", "type": "choice", "binding": "answers.color", "choices": [
     {"id": "red", "value": "red", "label": {"asset": {"id": "red-label", "type": "text", "value": "Red"}}},
     {"id": "blue", "value": "blue", "label": {"asset": {"id": "blue-label", "type": "text", "value": "Blue"}}}]}},
   "actions": [
     {"asset": {"id": "back", "type": "action", "value": "back", "metaData": {"role": "back"},
       "label": {"asset": {"id": "back-label", "type": "text", "value": "Back"}}}},
     {"asset": {"id": "next", "type": "action", "value": "next", "metaData": {"role": "primary"},
       "label": {"asset": {"id": "next-label", "type": "text", "value": "Continue"}}}}]}],
 "navigation": {"BEGIN": "FLOW_1", "FLOW_1": {"startState": "VIEW_1",
   "VIEW_1": {"state_type": "VIEW", "ref": "view-1", "transitions": {"next": "END_Done"}},
   "END_Done": {"state_type": "END", "outcome": "done"}}}}
"""

/**
 * Depth-first list of a view and all its descendants, with the view itself first. A view that is
 * not a ViewGroup yields just itself.
 */
fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

/**
 * Throws NoSuchElementException when no view of type T has exactly that text, so a bare call acts
 * as an assertion.
 */
inline fun <reified T : TextView> View.withText(text: String): T = all().filterIsInstance<T>().first { it.text.toString() == text }

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AndroidPlayerTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun flowIsRenderedNativelyAndRunByTheScript() {
        val player = AndroidPlayer(app, listOf(CoreAssetsPlugin()))
        // Replaced by each update. After the flow completes, the assertions expect it to be null.
        var root: View? = null
        player.onUpdate { root = it }
        player.start(FLOW)

        // Actions come sorted by role: primary before back.
        val buttons = root!!.all().filterIsInstance<Button>().filter { it !is RadioButton }.map { it.text.toString() }
        assertEquals(listOf("Continue", "Back"), buttons)
        assertTrue(root!!.all().any { it is TextView && it.text.toString() == "Pick " })

        // Selecting writes the binding in the engine, which updates the view.
        root!!.withText<RadioButton>("Blue").performClick()
        // Looked up again through root, which the update after the click may have replaced.
        assertTrue(root!!.withText<RadioButton>("Blue").isChecked)
        root!!.withText<TextView>("Pick blue")
        val state = player.state as InProgressState
        assertEquals("VIEW_1", state.currentFlowState!!.name)
        // evaluate takes a list of expressions. After the click, the binding reads blue.
        assertEquals("blue", state.evaluate(listOf("{{answers.color}}")))
        assertEquals("view-1", state.lastViewUpdate.jsonObject["id"]!!.jsonPrimitive.content)

        var outcome: String? = null
        // Registered before the click so the outcome is captured when the flow reaches END_Done.
        state.flowResult.then { outcome = it.outcome }
        root!!.withText<Button>("Continue").performClick()

        val done = player.state as CompletedSuccessState
        assertEquals("done", outcome)
        assertEquals("blue", done.flowResult.data.jsonObject["answers"]!!.jsonObject["color"]!!.jsonPrimitive.content)
        assertNull(root)
    }

    @Test
    fun transitionWithoutATargetEndsTheFlowInError() {
        val player = AndroidPlayer(app, listOf(CoreAssetsPlugin()))
        var root: View? = null
        player.onUpdate { root = it }
        player.start(FLOW)

        // Back's value is back, but VIEW_1 only has a next transition, so the flow ends in
        // CompletedErrorState.
        root!!.withText<Button>("Back").performClick()

        assertTrue((player.state as CompletedErrorState).error.message!!.contains("No transition back"))
    }
}
