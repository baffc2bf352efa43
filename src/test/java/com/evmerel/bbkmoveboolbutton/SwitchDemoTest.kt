/*
 * Tests the switch widget's demo program: its launcher entry opens MainActivity, and its switches
 * and buttons act as the test checks. The first switch starts checked and the second is disabled.
 * The button with id dialog also unchecks the first switch. The button labelled with the gradient
 * string starts LinearGradientViewActivity.
 */
package com.evmerel.bbkmoveboolbutton

import android.content.Intent
import android.view.ViewGroup
import android.widget.BbkMoveBoolButton
import android.widget.Button
import androidx.core.view.children
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The switch widget's demo program: its own launcher entry, its switches, its gradient screen. */
@RunWith(RobolectricTestRunner::class)
class SwitchDemoTest {

    @Test
    fun launcherEntryOpensTheDemo() {
        val context = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        // The manifest must declare MainActivity as a launcher entry of this package. Without
        // that, the intent built here would not resolve to it.
        assertTrue(context.packageManager.queryIntentActivities(launch, 0).any { it.activityInfo.name == MainActivity::class.java.name })

        // setup() drives the activity through create, start and resume, so its layout is inflated
        // before any findViewById call below.
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        val first = activity.findViewById<BbkMoveBoolButton>(R.id.enable_checked)
        assertTrue(first.isChecked)
        assertFalse(activity.findViewById<BbkMoveBoolButton>(R.id.disable_checked).isEnabled)
        // The animate button also taps the first switch.
        activity.findViewById<Button>(R.id.dialog).performClick()
        assertFalse(first.isChecked)

        // The first child of android.R.id.content is the root of the inflated layout. The gradient
        // button is searched for only among that root's direct children and only by its label, so
        // it must sit directly in that root with exactly that string.
        val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        root.children.first { it is Button && it.text == context.getString(R.string.switch_demo_gradient_view) }.performClick()
        // nextStartedActivity holds the intent the activity passed to startActivity without
        // launching anything. The !! fails the test if that intent names no component.
        assertEquals(LinearGradientViewActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
