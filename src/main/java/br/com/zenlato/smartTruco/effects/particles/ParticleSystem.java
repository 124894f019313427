/*
 * Runs a particle effect with plain views. emit adds a full-size layer to the parent, and that
 * layer is its own frame callback: it calls update and invalidate each frame and posts itself
 * again while emitting or while particles remain. update turns elapsed time into new particles and
 * drops expired ones. onDraw places each particle from its age alone, with constant speed plus
 * constant acceleration, a fixed rotation and scale, and a fade near the end of its life. The
 * settings are read every frame, so changing them also affects particles already alive.
 */
package br.com.zenlato.smartTruco.effects.particles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Emits copies of a drawable from one edge of an emitter view, and moves, turns, scales and fades
 * them in a layer over the parent view until they expire or cancel() is called. Speeds are in dp
 * per millisecond, accelerations in dp per squared millisecond and angles in degrees (0 points
 * right, 90 down).
 */
public class ParticleSystem {

    private final ViewGroup parent;
    private final int maxParticles;
    private final Drawable drawable;
    /**
     * Pixels per dp; the setters multiply by it once, so stored speeds are in pixels per
     * millisecond.
     */
    private final float dpToPx;
    private final Random random = new Random();
    private final List<Particle> particles = new ArrayList<>();

    private long timeToLive;
    private float accelerationX, accelerationY;
    private float minSpeedX, maxSpeedX, minSpeedY, maxSpeedY;
    private int minRotation, maxRotation;
    private float minScale = 1f, maxScale = 1f;
    private long fadeOutMillis;
    private Interpolator fadeOutInterpolator = new LinearInterpolator();

    private ParticleLayer layer;
    private View emitter;
    private int gravity;
    private int particlesPerSecond;
    private long lastEmitTime;
    private float pendingParticles;

    public ParticleSystem(ViewGroup parent, int maxParticles, Drawable drawable, long timeToLive) {
        this.parent = parent;
        this.maxParticles = maxParticles;
        this.drawable = drawable;
        this.timeToLive = timeToLive;
        this.dpToPx = parent.getResources().getDisplayMetrics().density;
    }

    /**
     * How long each particle lives, in milliseconds.
     */
    public void setDuration(long duration) {
        this.timeToLive = duration;
    }

    public void setAcceleration(float acceleration, int angle) {
        // Split into x and y parts in pixels. For example, 0.0002 dp/ms² at angle 90 on a density
        // of 2 gives accelerationX about 0 and accelerationY 0.0004, which moves a particle 200 px
        // down after 1000 ms (0.0004 × 1000² / 2).
        double radians = Math.toRadians(angle);
        accelerationX = (float) (acceleration * Math.cos(radians)) * dpToPx;
        accelerationY = (float) (acceleration * Math.sin(radians)) * dpToPx;
    }

    public void setSpeedRange(float minSpeedX, float maxSpeedX, float minSpeedY, float maxSpeedY) {
        // Each axis is picked uniformly and independently per particle, and negative values move
        // left or up; for example 0.1 dp/ms on a density of 3 is 0.3 px/ms, or 300 px per second.
        this.minSpeedX = minSpeedX * dpToPx;
        this.maxSpeedX = maxSpeedX * dpToPx;
        this.minSpeedY = minSpeedY * dpToPx;
        this.maxSpeedY = maxSpeedY * dpToPx;
    }

    /**
     * The range of the particles' starting rotation.
     */
    public void setRotation(int minAngle, int maxAngle) {
        // maxAngle must be at least minAngle, because newParticle passes maxAngle − minAngle + 1
        // to nextInt, which throws on a bound below 1; for example 0 and 90 give 91 possible
        // angles, each kept for the particle's whole life.
        this.minRotation = minAngle;
        this.maxRotation = maxAngle;
    }

    /**
     * Particles fade out during the last fadeOutMillis of their life, along the interpolator.
     */
    public void setInterpolator(long fadeOutMillis, Interpolator interpolator) {
        // Inside that window the interpolator gets the fraction of life left, which runs from 1
        // down to 0.
        this.fadeOutMillis = fadeOutMillis;
        this.fadeOutInterpolator = interpolator;
    }

    public void setScaleRange(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
    }

    /**
     * Emits particlesPerSecond particles from the side of the emitter given by gravity
     * (Gravity.TOP, BOTTOM, LEFT or RIGHT) until cancel().
     */
    public void emit(View emitter, int gravity, int particlesPerSecond) {
        this.emitter = emitter;
        this.gravity = gravity;
        this.particlesPerSecond = particlesPerSecond;
        if (layer == null) {
            layer = new ParticleLayer(parent.getContext());
            parent.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Restarting the clock here keeps the time before this call from turning into a burst of
        // particles on the first frame.
        lastEmitTime = SystemClock.uptimeMillis();
        layer.postOnAnimation(layer);
    }

    /**
     * Stops emitting and removes every particle.
     */
    public void cancel() {
        emitter = null;
        particles.clear();
        if (layer != null) {
            layer.removeCallbacks(layer);
            parent.removeView(layer);
            layer = null;
        }
    }

    private void update(long now) {
        if (emitter != null) {
            // At 30 per second with 16 ms frames each frame adds 0.48, so the third frame reaches
            // 1.44, emits one particle and carries 0.44 forward.
            pendingParticles += (now - lastEmitTime) * particlesPerSecond / 1000f;
            lastEmitTime = now;
            while (pendingParticles >= 1f) {
                pendingParticles -= 1f;
                // At the cap the pending particle is still consumed, so it is dropped rather than
                // deferred to a later frame.
                if (particles.size() < maxParticles) {
                    particles.add(newParticle(now));
                }
            }
        }
        for (Iterator<Particle> iterator = particles.iterator(); iterator.hasNext(); ) {
            if (now - iterator.next().birth >= timeToLive) {
                iterator.remove();
            }
        }
    }

    private Particle newParticle(long now) {
        int[] emitterLocation = new int[2];
        int[] parentLocation = new int[2];
        // Both positions are in window coordinates, so their difference places the emitter inside
        // the parent whatever views lie between them.
        emitter.getLocationInWindow(emitterLocation);
        parent.getLocationInWindow(parentLocation);
        float left = emitterLocation[0] - parentLocation[0];
        float top = emitterLocation[1] - parentLocation[1];

        Particle particle = new Particle();
        // Only the vertical bits choose the row: TOP or BOTTOM uses that edge, and anything else a
        // random height across the emitter. With gravity TOP alone the horizontal bits are 0, so
        // the next switch picks a random x along the top edge.
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                particle.startY = top;
                break;
            case Gravity.BOTTOM:
                particle.startY = top + emitter.getHeight();
                break;
            default:
                particle.startY = top + random.nextFloat() * emitter.getHeight();
        }
        // Gravity.START has LEFT's bits under this mask, so it starts at the left edge too; CENTER
        // falls to the random default on both axes.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                particle.startX = left;
                break;
            case Gravity.RIGHT:
                particle.startX = left + emitter.getWidth();
                break;
            default:
                particle.startX = left + random.nextFloat() * emitter.getWidth();
        }
        particle.speedX = minSpeedX + random.nextFloat() * (maxSpeedX - minSpeedX);
        particle.speedY = minSpeedY + random.nextFloat() * (maxSpeedY - minSpeedY);
        particle.rotation = minRotation + random.nextInt(maxRotation - minRotation + 1);
        particle.scale = minScale + random.nextFloat() * (maxScale - minScale);
        particle.birth = now;
        return particle;
    }

    private static final class Particle {
        float startX, startY, speedX, speedY, scale;
        int rotation;
        long birth;
    }

    /**
     * The layer the particles are drawn on; it is also the frame callback.
     */
    private final class ParticleLayer extends View implements Runnable {

        ParticleLayer(Context context) {
            super(context);
        }

        @Override
        public void run() {
            update(SystemClock.uptimeMillis());
            invalidate();
            // The chain of frame callbacks ends only when nothing is emitting and no particle is
            // left.
            if (emitter != null || !particles.isEmpty()) {
                postOnAnimation(this);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            long now = SystemClock.uptimeMillis();
            int halfWidth = drawable.getIntrinsicWidth() / 2;
            int halfHeight = drawable.getIntrinsicHeight() / 2;
            // Bounds centred on the origin make translate, rotate and scale act about the
            // particle's centre.
            drawable.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);

            for (Particle particle : particles) {
                long age = now - particle.birth;
                float x = particle.startX + particle.speedX * age + accelerationX * age * age / 2;
                float y = particle.startY + particle.speedY * age + accelerationY * age * age / 2;
                long left = timeToLive - age;
                // With timeToLive 2000, fadeOutMillis 500 and the default linear interpolator, a
                // particle aged 1750 has 250 ms left and alpha 0.5, drawn as 127.
                float alpha = left < fadeOutMillis ? fadeOutInterpolator.getInterpolation((float) left / fadeOutMillis) : 1f;

                canvas.save();
                canvas.translate(x, y);
                canvas.rotate(particle.rotation);
                canvas.scale(particle.scale, particle.scale);
                // Clamped because an interpolator may overshoot, and a particle drawn after its
                // life ends but before update removes it gives a negative fraction.
                drawable.setAlpha((int) (255 * Math.max(0f, Math.min(1f, alpha))));
                drawable.draw(canvas);
                canvas.restore();
            }
        }
    }
}
