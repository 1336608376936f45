/*
 * Animates faint white circles that rise from below the bottom edge and bounce between the side
 * edges. A handler message loop adds one bubble every two seconds while at most ten exist. onDraw
 * moves, draws and removes bubbles, then calls invalidate so frames keep coming. start begins the
 * spawn loop and stop cancels it; both empty the bubble list.
 */
package com.tormerio.chargingscreen.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BubbleView extends View {
    private List<Particle> drawList;
    private Paint paint;
    private Handler spawnHandler = new Handler() {
        @Override
        public final void handleMessage(final Message msg) {
            removeMessages(0);
            // size() <= 10 still admits one more, so the list holds at most eleven bubbles.
            if (BubbleView.this.bubbles.size() <= 10) {
                final Particle bubble = new Particle();
                float speed;
                // Redraws until the value is at least 1, so the upward speed lies in [1, 8) pixels
                // per frame.
                for (speed = 0.0f; speed < 1.0f; speed = BubbleView.this
                        .random.nextFloat()
                        * 8.0f) {
                }
                bubble.speed = speed;
                // For a 1000 px wide view, randomRange(10, 300) gives 10 + r * 291, a radius in
                // [10, 301).
                bubble.radius = randomRange(10.0f, (float) (BubbleView.this.getWidth() * 0.3));
                bubble.x = randomRange(bubble.radius + 1.0f, BubbleView.this.getWidth() - bubble.radius - 1.0f);
                // Starting one radius below the bottom edge makes the bubble enter from
                // off-screen.
                bubble.y = BubbleView.this.getHeight() + bubble.radius;
                float horizontalSpeed;
                // Exact zero is rejected so every bubble drifts sideways. The value lies in [-0.5,
                // 0.5) and is scaled to [-4, 4) below.
                for (horizontalSpeed = 0.0f; horizontalSpeed == 0.0f; horizontalSpeed = BubbleView.this
                        .random.nextFloat() - 0.5f) {
                }
                bubble.horizontalSpeed = horizontalSpeed * 8.0f;
                BubbleView.this.bubbles.add(bubble);
            }
            sendEmptyMessageDelayed(0, 2000L);
        }
    };
    private List<Particle> bubbles = new ArrayList<>();
    private Random random = new Random();

    /**
     * Adds a random fraction of (n - min + 1) to min, so results fall in [min, n + 1). For
     * example, min 2 and n 5 give [2, 6).
     */
    private static float randomRange(final float min, final float n) {
        return min + (float) (Math.random() * (n - min + 1.0f));
    }

    public BubbleView(final Context context) {
        super(context);
        this.initPaint();
    }

    public BubbleView(final Context context, final AttributeSet set) {
        super(context, set);
        this.initPaint();
    }

    public BubbleView(final Context context, final AttributeSet set, final int n) {
        super(context, set, n);
        this.initPaint();
    }

    private void initPaint() {
        (this.paint = new Paint()).setColor(0xFFFFFF);
        this.paint.setAlpha(25);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Iterating over a copy lets finished bubbles be removed from the live list without
        // breaking the loop.
        this.drawList = new ArrayList<>(this.bubbles);
        for (final Particle particle : this.drawList) {
            if (particle != null) {
                // A bubble is dropped once its next y would be at or above minus twice its radius.
                if (particle.y - particle.speed <= -particle.radius * 2.0f) {
                    this.bubbles.remove(particle);
                } else {
                    final int indexOf = this.bubbles.indexOf(particle);
                    // At either side wall the horizontal direction flips and x holds still for
                    // this frame; otherwise x advances by the step.
                    if (particle.x + particle.horizontalSpeed <= particle.radius) {
                        particle.horizontalSpeed = -particle.horizontalSpeed;
                    } else if (particle.x + particle.horizontalSpeed >= this.getWidth() - particle.radius) {
                        particle.horizontalSpeed = -particle.horizontalSpeed;
                    } else {
                        particle.x += particle.horizontalSpeed;
                    }
                    particle.y -= particle.speed;
                    this.bubbles.set(indexOf, particle);
                    canvas.drawCircle(particle.x, particle.y, particle.radius, this.paint);
                }
            }
        }
        // Asks for another frame at once, so the animation keeps running for as long as the view
        // is drawn.
        this.invalidate();
    }

    public final void start() {
        this.spawnHandler.sendEmptyMessage(0);
        // The message is handled later through the looper, so when start runs on that looper's
        // thread the list is cleared before the first spawn.
        this.bubbles.clear();
    }

    public final void stop() {
        this.spawnHandler.removeMessages(0);
        this.bubbles.clear();
    }

    final class Particle {
        float horizontalSpeed;
        float speed;
        float radius;
        float x;
        float y;

        private Particle() {
        }
    }
}
