/*
 * Turns raw touch events on a view into four directional swipe callbacks. onTouch hands every
 * MotionEvent to a GestureDetector, and its inner listener classifies each finished fling by
 * dominant axis, distance and speed. It then calls one of the open onSwipe methods, which do
 * nothing unless a subclass overrides them.
 */
package com.example.mansigoel.gesturesandtouches

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

open class OnSwipeTouchListener(ctx: Context): View.OnTouchListener {

    /**
     * Bound to the inner GestureListener, so fling results reach the onSwipe callbacks of this
     * same instance.
     */
    private val gestureDetector = GestureDetector(ctx, GestureListener())


    companion object {
        // Minimum travel along the dominant axis, in pixels, and minimum fling speed, in pixels
        // per second, for a swipe to count.
        private var SWIPE_THRESHOLD = 100
        private  var SWIPE_VELOCITY_THRESHOLD = 100
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        /**
         * Returning true makes onTouch report ACTION_DOWN as handled, so the view keeps delivering
         * the rest of the gesture and onFling can fire.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            var result = false
            try {
                val diffY = e2.y - e1.y
                val diffX = e2.x - e1.x
                // Whichever axis moved farther sets the direction: dx = -150, dy = 40 is
                // horizontal, and with |velocityX| over 100 it calls onSwipeLeft; a tie (|dx| ==
                // |dy|) takes the vertical branch.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight()
                        } else {
                            onSwipeLeft()
                        }
                        result = true
                    }
                } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffY > 0) {
                        onSwipeBottom()
                    } else {
                        onSwipeTop()
                    }
                    result = true
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }

            // True only when a swipe callback ran; short or slow flings return false.
            return result
        }
    }

    open fun onSwipeRight() {

    }

    open fun onSwipeLeft() {

    }

    open fun onSwipeTop() {

    }

    open fun onSwipeBottom() {

    }
}
