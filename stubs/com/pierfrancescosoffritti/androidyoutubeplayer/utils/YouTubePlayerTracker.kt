/*
 * Stand-in for the YouTube player library, which no registry serves; the video service cannot be
 * reached. It plays nothing, but keeps the video id, second and state it is told, and tells its
 * listeners, so that a tracker follows.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.utils

import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener

class YouTubePlayerTracker : AbstractYouTubePlayerListener() {
    var state = PlayerConstants.PlayerState.PAUSED
        private set
    var currentSecond = 0f
        private set

    override fun onStateChange(state: PlayerConstants.PlayerState) {
        this.state = state
    }

    override fun onCurrentSecond(second: Float) {
        currentSecond = second
    }
}
