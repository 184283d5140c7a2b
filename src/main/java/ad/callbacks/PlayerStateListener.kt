/*
 * Links ExoPlayer state to a WCustomAdActivity. When the player is ready it logs the time since
 * the activity's startTime, and both the end of playback and any playback error close the ad.
 */
package ad.callbacks

import analytics.Logger
import com.example.ad_lib.ad.WCustomAdActivity
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import strings.StringDecoder

internal class PlayerStateListener(@JvmField val activity: WCustomAdActivity) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        // Buffering and idle states fall through without any action.
        when (playbackState) {
            Player.STATE_READY -> {
                val loadTime = System.currentTimeMillis() - activity.startTime
                Logger.log(StringDecoder.decode("", "") + loadTime + StringDecoder.decode("", ""))
            }
            Player.STATE_ENDED -> {
                activity.closeAd()
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)
        activity.closeAd()
    }
}
