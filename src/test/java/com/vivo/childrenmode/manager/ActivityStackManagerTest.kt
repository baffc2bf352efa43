/*
 * Checks ActivityStackManager on real Robolectric activities. Each test builds its own stack,
 * pushes two resumed activities and checks which one is on top after finishing all of them or
 * removing one.
 */
package com.vivo.childrenmode.manager

import android.app.Activity
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivityStackManagerTest {

    @Test
    fun finishAllActivitiesClosesEveryOpenScreen() {
        val first = Robolectric.buildActivity(Activity::class.java).setup().get()
        val second = Robolectric.buildActivity(Activity::class.java).setup().get()
        val stack = ActivityStackManager()
        stack.addActivity(first)
        stack.addActivity(second)
        // The last activity added is the top.
        assertSame(second, stack.topActivity)

        // Finishing every activity also empties the stack, so no top remains.
        stack.finishAllActivities()

        assertTrue(first.isFinishing && second.isFinishing)
        assertNull(stack.topActivity)
    }

    @Test
    fun removedScreenIsNoLongerOnTop() {
        val first = Robolectric.buildActivity(Activity::class.java).setup().get()
        val second = Robolectric.buildActivity(Activity::class.java).setup().get()
        val stack = ActivityStackManager()
        stack.addActivity(first)
        stack.addActivity(second)

        // Removing the top leaves the activity added before it on top.
        stack.removeActivity(second)

        assertSame(first, stack.topActivity)
    }
}
