/*
 * Drives a 300 x 300 LockView with synthetic touches and records its listener calls as strings. It
 * checks that a drawn pattern reports the numbers of the points it passes, that a disabled view
 * reports nothing, and that clearing and re-enabling the view lets a new pattern through.
 */
package com.brimetia.live.liveshow.view.widget

import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LockViewTest {

    private val events = mutableListOf<String>()

    /**
     * An exact 300 px measure and layout gives the view its size, so the grid cells are 100 px
     * each.
     */
    private val lockView = LockView(RuntimeEnvironment.getApplication()).apply {
        setLockViewListener(object : LockView.LockViewListener {
            override fun startCreateGestureLock() {
                events.add("start")
            }

            override fun finish(passwords: String?) {
                events.add("finish $passwords")
            }
        })
        val spec = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY)
        measure(spec, spec)
        layout(0, 0, 300, 300)
    }

    /**
     * The first point is a DOWN and the rest are MOVEs, then an UP is sent at the last point.
     */
    private fun draw(vararg points: Pair<Float, Float>) {
        points.forEachIndexed { index, (x, y) ->
            val action = if (index == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            lockView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        }
        val (x, y) = points.last()
        lockView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0))
    }

    @Test
    fun aDrawnPatternIsTheNumbersItPassesAndADisabledLockTakesNone() {
        // The points sit at the centres of a 3 x 3 grid of 100 px cells, numbered row by row.
        draw(50f to 50f, 150f to 50f, 150f to 50f, 250f to 50f, 150f to 150f)
        // The points hit cells 1, 2, 2, 3 and 5. The repeated 2 counts once, which gives 1235.
        assertEquals(listOf("start", "finish 1235"), events)

        lockView.changeToErrorState()
        lockView.setEnable(false)
        draw(50f to 250f, 150f to 250f)
        // Still only the first two events: the disabled view reported neither a start nor a
        // finish.
        assertEquals(2, events.size)

        lockView.clearDrowed()
        lockView.setEnable(true)
        draw(250f to 250f, 150f to 150f, 50f to 50f)
        // Cells 9, 5 and 1, in drawing order.
        assertEquals("finish 951", events.last())
    }
}
