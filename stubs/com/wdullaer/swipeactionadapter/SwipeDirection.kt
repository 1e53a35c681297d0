/*
 * Stand-in for the SwipeActionAdapter library, which no registry serves: the swipe directions
 * the app reads.
 */
package com.wdullaer.swipeactionadapter

class SwipeDirection private constructor(val isLeft: Boolean) {
    val isRight: Boolean
        get() = !isLeft

    companion object {
        @JvmField val DIRECTION_FAR_LEFT = SwipeDirection(true)
        @JvmField val DIRECTION_NORMAL_LEFT = SwipeDirection(true)
        @JvmField val DIRECTION_NORMAL_RIGHT = SwipeDirection(false)
        @JvmField val DIRECTION_FAR_RIGHT = SwipeDirection(false)
    }
}
