/*
 * Runs a falling-snow particle effect over its parent, only when a flag read once at construction
 * is set. Every start goes through one posted runnable that reaches startSnowing, and startSnowing
 * first tears down any previous particle system, so at most one emitter exists at a time.
 * stopIfChristmas and window detachment cancel the running system and any restart still waiting in
 * the queue.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.effects.particles.ParticleSystem;
import br.com.zenlato.smartTruco.util.DrawableUtils;
import br.com.zenlato.smartTruco.util.Utils;
import br.com.zenlato.smartTruco.util.ViewUtils;

public final class SnowFlakesView extends FrameLayout {

    private static final long ANIMATION_DURATION_MOBILE = 16000;
    private static final long ANIMATION_DURATION_TABLET = 22000;
    private static final int FLAKES_PER_SECOND_MOBILE = 16;
    private static final int FLAKES_PER_SECOND_TABLET = 8;

    private final View snowContainer;
    private ParticleSystem particleSystem;

    private final long animationDuration;
    private final int flakesPerSecond;

    /**
     * Kept as a single instance so removeCallbacks in stopSnowing can cancel a restart that was
     * posted but has not run yet.
     */
    private final Runnable restartRunnable = () -> restart(this);

    public SnowFlakesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnowFlakesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Zero-height, full-width child placed at the top of the frame; it is only the anchor view
        // handed to emit.
        snowContainer = new View(context);

        // Tablets get a longer particle lifetime but half the emission rate of phones.
        animationDuration = ViewUtils.isTablet() ? ANIMATION_DURATION_TABLET : ANIMATION_DURATION_MOBILE;
        flakesPerSecond = ViewUtils.isTablet() ? FLAKES_PER_SECOND_TABLET : FLAKES_PER_SECOND_MOBILE;

        addView(snowContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    static private void restart(SnowFlakesView self) { self.startSnowing(); }

    private void startSnowing() {
        // Cancelling first keeps a second emitter from running alongside the old one when a
        // restart arrives while snow is falling.
        stopSnowing();

        particleSystem = getParticleSystem();
        particleSystem.setDuration(animationDuration);
        // 80 = Gravity.BOTTOM
        particleSystem.emit(snowContainer, 80, flakesPerSecond);
    }

    private void stopSnowing() {
        removeCallbacks(restartRunnable);
        if (particleSystem != null) {
            particleSystem.cancel();
        }

        particleSystem = null;
    }

    private ParticleSystem getParticleSystem() {
        // Pool size is whole seconds of lifetime times flakes per second, enough for a full
        // lifetime of emission: phone 16000/1000*16 = 256, tablet 22000/1000*8 = 176.
        int maxParticles = (int) (animationDuration / 1000) * flakesPerSecond;
        Resources resources = getResources();
        Drawable drawable = DrawableUtils.getDrawable(resources, R.drawable.snow_flake);
        ParticleSystem particleSys = new ParticleSystem(this, maxParticles, drawable, animationDuration);
        particleSys.setAcceleration(0.000002f, 90);
        particleSys.setSpeedRange(-0.005f, 0.005f, 0.02f, 0.025f);
        particleSys.setRotation(15, 45);
        particleSys.setInterpolator(200, new AccelerateInterpolator());
        particleSys.setScaleRange(0.3f, 0.8f);
        return particleSys;
    }

    /**
     * Evaluated once per instance, so every start and stop path checks the same cached answer for
     * the view's whole life.
     */
    private final boolean christmasTime = Utils.isChristmasTime();

    public void startIfChristmas() {
        if (christmasTime) {
            // Posted rather than called directly, so the restart runs later from the view's
            // message queue.
            post(restartRunnable);
        }
    }

    public void stopIfChristmas() {
        if (christmasTime) {
            stopSnowing();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (christmasTime) {
            stopSnowing();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (christmasTime) {
            // Each size change rebuilds the particle system so emission follows the new bounds.
            post(restartRunnable);
        }
    }

}
