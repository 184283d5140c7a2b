// Stand-in for ExoPlayer (com.google.android.exoplayer2): PlaybackException, the error a Player.Listener gets.
package com.google.android.exoplayer2;

public class PlaybackException extends Exception {
    public PlaybackException(String message) {
        super(message);
    }
}
