/*
 * Stand-in for the YouTube player library, which no registry serves; the video service cannot be
 * reached. It plays nothing, but keeps the video id, second and state it is told, and tells its
 * listeners, so that a tracker follows.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.player

import android.os.Handler
import android.os.Looper
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener

/** Tells its listeners of each change later on the main thread, as a player that loads does. */
class YouTubePlayer {
    private val listeners = mutableListOf<AbstractYouTubePlayerListener>()
    private val handler = Handler(Looper.getMainLooper())

    var videoId: String? = null
        private set
    var second = 0f
        private set
    var state = PlayerConstants.PlayerState.PAUSED
        private set

    fun addListener(listener: AbstractYouTubePlayerListener) {
        listeners.add(listener)
    }

    /** Loads the video at the given second and plays it. */
    fun loadVideo(videoId: String, startSeconds: Float) {
        this.videoId = videoId
        seekTo(startSeconds)
        play()
    }

    /** Loads the video at the given second without playing it. */
    fun cueVideo(videoId: String, startSeconds: Float) {
        this.videoId = videoId
        seekTo(startSeconds)
        changeState(PlayerConstants.PlayerState.PAUSED)
    }

    fun seekTo(time: Float) {
        second = time
        tell { it.onCurrentSecond(time) }
    }

    fun play() = changeState(PlayerConstants.PlayerState.PLAYING)

    internal fun ready() = tell { it.onReady() }

    private fun changeState(newState: PlayerConstants.PlayerState) {
        state = newState
        tell { it.onStateChange(newState) }
    }

    private fun tell(event: (AbstractYouTubePlayerListener) -> Unit) {
        handler.post { listeners.toList().forEach(event) }
    }
}
