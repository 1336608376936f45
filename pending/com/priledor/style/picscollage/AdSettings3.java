package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.HashMap;
import java.util.Map;

/**
 * The full-screen video player of rich-media ads: a VideoView under a shutter that hides it until
 * the first frame, with an optional countdown ("showTimer") and skip button ("skippable", shown
 * after "skipAfter" seconds), and a mute toggle ("soundControl"). Options are set before init.
 */
public class AdSettings3 {

    public interface OnStartListener {
        void onStart();
    }

    public interface OnCompletionListener {
        void onComplete();
    }

    public interface OnErrorListener {
        void onError(int tag, int extra, String msg);
    }

    public interface OnSkipListener {
        void onSkip();
    }

    public FrameLayout view;
    private VideoView videoView;
    private View shutterView;
    private TextView timerView;
    private TextView skipView;
    private final Map<String, Object> options = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private boolean muted;
    private OnStartListener startListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnSkipListener skipListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (videoView == null || !videoView.isPlaying()) {
                return;
            }
            int position = videoView.getCurrentPosition();
            int left = Math.max(0, (videoView.getDuration() - position) / 1000);
            if (timerView != null) {
                timerView.setText(String.valueOf(left));
            }
            if (skipView != null && position >= intOption("skipAfter", 0) * 1000) {
                skipView.setVisibility(View.VISIBLE);
            }
            handler.postDelayed(this, 250);
        }
    };

    public void setOption(String name, boolean value) {
        options.put(name, value);
    }

    public void setOption(String name, int value) {
        options.put(name, value);
    }

    private boolean booleanOption(String name) {
        Object value = options.get(name);
        return value instanceof Boolean && (Boolean) value;
    }

    private int intOption(String name, int fallback) {
        Object value = options.get(name);
        return value instanceof Integer ? (Integer) value : fallback;
    }

    public void setOnStartListener(OnStartListener listener) {
        startListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnSkipListener(OnSkipListener listener) {
        skipListener = listener;
    }

    public void init(Context context) {
        view = new FrameLayout(context);
        videoView = new VideoView(context);
        FrameLayout.LayoutParams videoLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        view.addView(videoView, videoLp);
        shutterView = new View(context);
        view.addView(shutterView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (booleanOption("showTimer")) {
            timerView = label(context, Gravity.TOP | Gravity.START);
        }
        if (booleanOption("skippable")) {
            skipView = label(context, Gravity.TOP | Gravity.END);
            skipView.setText("\u2715");
            skipView.setVisibility(View.GONE);
            skipView.setOnClickListener(v -> {
                stop();
                if (skipListener != null) {
                    skipListener.onSkip();
                }
            });
        }
        if (booleanOption("soundControl")) {
            TextView soundView = label(context, Gravity.BOTTOM | Gravity.END);
            soundView.setText("\u266A");
            soundView.setOnClickListener(v -> setMuted(!muted));
        }
        videoView.setOnPreparedListener(player -> {
            mediaPlayer = player;
            setMuted(muted);
            shutterView.setVisibility(View.GONE);
            handler.post(tick);
            if (startListener != null) {
                startListener.onStart();
            }
        });
        videoView.setOnCompletionListener(player -> {
            handler.removeCallbacks(tick);
            if (completionListener != null) {
                completionListener.onComplete();
            }
        });
        videoView.setOnErrorListener((player, what, extra) -> {
            handler.removeCallbacks(tick);
            if (errorListener != null) {
                errorListener.onError(what, extra, "Video playback failed");
            }
            return true;
        });
    }

    private TextView label(Context context, int gravity) {
        TextView label = new TextView(context);
        label.setTextColor(Color.WHITE);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        label.setPadding(padding, padding, padding, padding);
        view.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        return label;
    }

    private void setMuted(boolean muted) {
        this.muted = muted;
        if (mediaPlayer != null) {
            float volume = muted ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Covers the video until its first frame.
     */
    public void setShutter(Drawable shutter) {
        shutterView.setBackground(shutter);
    }

    /**
     * Plays from startMillis. A player not set up with init, or without a video, cannot play.
     */
    public void play(Uri uri, int startMillis) throws VideoException {
        if (view == null || uri == null) {
            throw new VideoException("Nothing to play");
        }
        videoView.setVideoURI(uri);
        if (startMillis > 0) {
            videoView.seekTo(startMillis);
        }
        videoView.start();
    }

    public void stop() {
        handler.removeCallbacks(tick);
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }
}
