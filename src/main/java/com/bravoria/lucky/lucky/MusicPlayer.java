package com.bravoria.lucky.lucky;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * The lucky game's sound: one looping background tune and short effects, one MediaPlayer per
 * effect kept in players (guarded by itself). Muting silences both; the volume (0 to 1) applies to
 * the background tune, so it can fade in.
 */
final class MusicPlayer {
    final Map<Integer, MediaPlayer> players = new HashMap<>();
    MediaPlayer backgroundPlayer;
    boolean muted;
    private float volume = 1f;

    MusicPlayer(boolean muted) {
        this.muted = muted;
    }

    /** Plays resId: looping as the background tune, or once as an effect. Muted, effects are skipped. */
    final void play(Context context, int resId, boolean loop) {
        if (loop) {
            if (backgroundPlayer == null) {
                backgroundPlayer = MediaPlayer.create(context, resId);
                if (backgroundPlayer == null) {
                    return;
                }
                backgroundPlayer.setLooping(true);
                backgroundPlayer.setVolume(volume, volume);
            }
            if (!muted && !backgroundPlayer.isPlaying()) {
                backgroundPlayer.start();
            }
            return;
        }
        if (muted) {
            return;
        }
        MediaPlayer effect;
        synchronized (players) {
            effect = players.get(resId);
            if (effect == null) {
                effect = MediaPlayer.create(context, resId);
                if (effect == null) {
                    return;
                }
                players.put(resId, effect);
            }
        }
        effect.seekTo(0);
        effect.start();
    }

    final void pauseBackground() {
        if (backgroundPlayer != null && backgroundPlayer.isPlaying()) {
            backgroundPlayer.pause();
        }
    }

    /** Switches muting and returns the new state; unmuting resumes the background tune. */
    final boolean toggleMute() {
        muted = !muted;
        if (muted) {
            pauseBackground();
        } else if (backgroundPlayer != null) {
            backgroundPlayer.start();
        }
        return muted;
    }

    /** Used by the fade-in animator. */
    public void setVolume(float volume) {
        this.volume = volume;
        if (backgroundPlayer != null) {
            backgroundPlayer.setVolume(volume, volume);
        }
    }

    public float getVolume() {
        return volume;
    }
}
