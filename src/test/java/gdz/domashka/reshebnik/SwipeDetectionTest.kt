/*
 * Feeds OnSwipeTouchListener a synthetic drag: a down event, four evenly spaced moves and an up,
 * all sharing one downTime. It records which swipe callbacks fire. The cases show that a long,
 * quick drag is a swipe along its longer axis, while a short drag or a slow one is none.
 */
package gdz.domashka.reshebnik

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.example.mansigoel.gesturesandtouches.OnSwipeTouchListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SwipeDetectionTest {
    private val context = RuntimeEnvironment.getApplication()

    /** Drags from (100, 100) by (dx, dy) over the given time and returns the swipes reported. */
    private fun drag(dx: Float, dy: Float, millis: Long): List<String> {
        val swipes = mutableListOf<String>()
        val listener = object : OnSwipeTouchListener(context) {
            override fun onSwipeLeft() { swipes.add("left") }
            override fun onSwipeRight() { swipes.add("right") }
            override fun onSwipeTop() { swipes.add("top") }
            override fun onSwipeBottom() { swipes.add("bottom") }
        }
        val view = View(context)
        val t0 = SystemClock.uptimeMillis()
        listener.onTouch(view, MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        for (step in 1..4) {
            // Step k lies at k/5 of both the distance and the time. For dx 300 over 100 ms, the
            // moves land at x 160, 220, 280 and 340, at 20, 40, 60 and 80 ms.
            listener.onTouch(view, MotionEvent.obtain(t0, t0 + millis * step / 5, MotionEvent.ACTION_MOVE, 100 + dx * step / 5, 100 + dy * step / 5, 0))
        }
        listener.onTouch(view, MotionEvent.obtain(t0, t0 + millis, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0))
        return swipes
    }

    @Test
    fun aFlingPastBothThresholdsIsASwipeOnItsLongerAxis() {
        // A 40 px sideways drift next to 300 px still counts as right, because the horizontal
        // distance is larger.
        assertEquals(listOf("right"), drag(300f, 40f, 100))
        assertEquals(listOf("left"), drag(-300f, 0f, 100))
        assertEquals(listOf("bottom"), drag(20f, 300f, 100))
        assertEquals(listOf("top"), drag(0f, -300f, 100))
    }

    @Test
    fun aShortOrSlowFlingIsNoSwipe() {
        // 80 px in 50 ms is too short, and 300 px over 4000 ms is too slow.
        assertEquals(emptyList<String>(), drag(80f, 0f, 50))
        assertEquals(emptyList<String>(), drag(300f, 0f, 4000))
    }
}
