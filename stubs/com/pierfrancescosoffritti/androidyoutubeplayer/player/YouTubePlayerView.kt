/*
 * Stand-in for the YouTube player library, which no registry serves; the video service cannot be
 * reached. It plays nothing, but keeps the video id, second and state it is told, and tells its
 * listeners, so that a tracker follows. The view is a plain dark block with one full-screen button.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.player

import android.arch.lifecycle.LifecycleObserver
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerFullScreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener

class YouTubePlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        FrameLayout(context, attrs), LifecycleObserver {

    private val fullScreenListeners = mutableListOf<YouTubePlayerFullScreenListener>()
    private var isFullScreen = false

    init {
        setBackgroundColor(Color.parseColor("#263238"))
        minimumHeight = (200 * resources.displayMetrics.density).toInt()
        val fullScreenButton = Button(context)
        fullScreenButton.text = "Plein écran"
        fullScreenButton.setOnClickListener { if (isFullScreen) exitFullScreen() else enterFullScreen() }
        addView(fullScreenButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    /** Hands a new player to [initListener], then tells the player's listeners it is ready. */
    fun initialize(initListener: YouTubePlayerInitListener, handleNetworkEvents: Boolean) {
        val player = YouTubePlayer()
        initListener.onInitSuccess(player)
        player.ready()
    }

    fun addFullScreenListener(listener: YouTubePlayerFullScreenListener) {
        fullScreenListeners.add(listener)
    }

    fun enterFullScreen() {
        if (isFullScreen) return
        isFullScreen = true
        fullScreenListeners.toList().forEach { it.onYouTubePlayerEnterFullScreen() }
    }

    fun exitFullScreen() {
        if (!isFullScreen) return
        isFullScreen = false
        fullScreenListeners.toList().forEach { it.onYouTubePlayerExitFullScreen() }
    }
}
