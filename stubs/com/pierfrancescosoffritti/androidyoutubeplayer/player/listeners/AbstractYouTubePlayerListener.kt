/*
 * Stand-in for the YouTube player library, which no registry serves; the video service cannot be
 * reached. It plays nothing, but keeps the video id, second and state it is told, and tells its
 * listeners, so that a tracker follows.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners

import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants

abstract class AbstractYouTubePlayerListener {
    open fun onReady() {}
    open fun onStateChange(state: PlayerConstants.PlayerState) {}
    open fun onCurrentSecond(second: Float) {}
}
