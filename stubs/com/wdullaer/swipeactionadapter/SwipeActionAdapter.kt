/*
 * Stand-in for the SwipeActionAdapter library, which no registry serves. The list shows what the
 * wrapped adapter shows; a horizontal swipe on a row, read from the rows' touch events, is told
 * normal or far by its distance and handed to the listener. It draws no swipe animation, so the
 * backgrounds are not shown.
 */
package com.wdullaer.swipeactionadapter

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView

class SwipeActionAdapter(private val wrapped: BaseAdapter) : BaseAdapter() {

    interface SwipeActionListener {
        fun hasActions(position: Int, direction: SwipeDirection?): Boolean
        fun shouldDismiss(position: Int, direction: SwipeDirection?): Boolean
        fun onSwipe(positions: IntArray?, directions: Array<out SwipeDirection>?)
    }

    companion object {
        /** Shares of the row width a swipe must cover to count as normal, then as far. */
        private const val NORMAL_SWIPE = 0.2f
        private const val FAR_SWIPE = 0.5f
    }

    private var listener: SwipeActionListener? = null
    private var listView: ListView? = null
    private var downX = 0f
    private var downY = 0f

    override fun getCount() = wrapped.count
    override fun getItem(position: Int): Any? = wrapped.getItem(position)
    override fun getItemId(position: Int) = wrapped.getItemId(position)
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View =
            wrapped.getView(position, convertView, parent).also { it.setOnTouchListener(swipeDetector) }

    fun setSwipeActionListener(listener: SwipeActionListener) {
        this.listener = listener
    }

    fun addBackground(direction: SwipeDirection, layout: Int) {}

    fun setListView(listView: ListView) {
        this.listView = listView
    }

    /** Reads a row's touch events: the rows take their own clicks, so the list sees none. */
    @SuppressLint("ClickableViewAccessibility")
    private val swipeDetector = View.OnTouchListener { row, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
                false
            }
            MotionEvent.ACTION_UP -> {
                val dx = event.rawX - downX
                val width = row.width.toFloat()
                val direction = when {
                    Math.abs(dx) < NORMAL_SWIPE * width || Math.abs(dx) < Math.abs(event.rawY - downY) -> null
                    dx < 0 -> if (-dx >= FAR_SWIPE * width) SwipeDirection.DIRECTION_FAR_LEFT
                              else SwipeDirection.DIRECTION_NORMAL_LEFT
                    else -> if (dx >= FAR_SWIPE * width) SwipeDirection.DIRECTION_FAR_RIGHT
                            else SwipeDirection.DIRECTION_NORMAL_RIGHT
                }
                val position = listView?.getPositionForView(row) ?: AdapterView.INVALID_POSITION
                val swiped = direction != null && position != AdapterView.INVALID_POSITION
                        && listener?.hasActions(position, direction) == true
                if (swiped) listener?.onSwipe(intArrayOf(position), arrayOf(direction!!))
                swiped
            }
            else -> false
        }
    }
}
