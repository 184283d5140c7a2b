// Stand-in for ExoPlayer (com.google.android.exoplayer2): ExoPlayer and its Builder. It decodes nothing:
// once prepared it reports READY, and after PLAY_MILLIS of playing time it reports ENDED, through the
// listeners, on the main looper.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public interface ExoPlayer extends Player {

    final class Builder {
        public Builder(Context context) {
        }

        /**
         * Each call gives a new player that decodes nothing, and the context is ignored; the
         * library allows build() only once per Builder and throws on a second call.
         */
        public ExoPlayer build() {
            return new StandInPlayer();
        }
    }
}

final class StandInPlayer implements ExoPlayer {
    /** The nominal length of any media item. */
    static final long PLAY_MILLIS = 30_000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.Listener> listeners = new ArrayList<>();
    private final Runnable endTask = this::end;
    private MediaItem mediaItem;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;
    private long playedMillis;
    private long playingSince = -1;
    private float volume = 1f;

    @Override
    public void addListener(Player.Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
        playedMillis = 0;
    }

    @Override
    public void prepare() {
        // Nothing is loaded from the item's URI, so onPlayerError is never reported and READY
        // always follows on the next main-looper turn.
        if (released || mediaItem == null || state != STATE_IDLE) {
            return;
        }
        state = STATE_BUFFERING;
        handler.post(() -> {
            if (released) {
                return;
            }
            setState(STATE_READY);
            startClock();
        });
    }

    @Override
    public void play() {
        playWhenReady = true;
        startClock();
    }

    @Override
    public void pause() {
        playWhenReady = false;
        stopClock();
    }

    @Override
    public void release() {
        stopClock();
        released = true;
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public void setVolume(float volume) {
        this.volume = Math.max(0f, Math.min(1f, volume));
    }

    private void startClock() {
        if (released || !playWhenReady || state != STATE_READY || playingSince >= 0) {
            return;
        }
        playingSince = SystemClock.uptimeMillis();
        handler.postDelayed(endTask, Math.max(0, PLAY_MILLIS - playedMillis));
    }

    private void stopClock() {
        if (playingSince >= 0) {
            playedMillis += SystemClock.uptimeMillis() - playingSince;
            playingSince = -1;
        }
        handler.removeCallbacks(endTask);
    }

    private void end() {
        stopClock();
        playedMillis = PLAY_MILLIS;
        setState(STATE_ENDED);
    }

    private void setState(int newState) {
        state = newState;
        for (Player.Listener listener : new ArrayList<>(listeners)) {
            listener.onPlaybackStateChanged(newState);
        }
    }
}
