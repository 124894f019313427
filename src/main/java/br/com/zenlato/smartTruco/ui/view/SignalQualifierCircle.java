/*
 * Draws a pulsing ring whose size, stroke width and colours come from a factor returned by a
 * pluggable function, which defaults to a constant 1.0. startPulse runs a background thread that
 * requests a redraw about every 16 ms. Each onDraw calls the function again, so the function alone
 * decides how the ring moves over time. stopPulse, also run on detach, sets the thread's stop
 * flag, and the loop ends on its next check.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.widget.toast.CircleDrawableFactory;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class SignalQualifierCircle extends View {

    /**
     * In pixels; the glow stroke is 30% narrower at its thinnest point.
     */
    private final float strokeWidth;
    private final float glowWidth;
    private final Paint paint;
    private final int[] strokeColors;
    private final int[] glowColors;
    private RedrawThread animationThread;
    /**
     * Called on every draw; the ring's amount is 1 minus its result.
     */
    private Function0<Float> factorFunction;

    public SignalQualifierCircle(Context context, AttributeSet attrs) {
        super(context, attrs);

        strokeWidth = getResources().getDimension(R.dimen.space_10);
        glowWidth = strokeWidth * 0.3f;
        strokeColors = getResources().getIntArray(R.array.signals_qualifier_circle_stroke_colors);
        glowColors = getResources().getIntArray(R.array.signals_qualifier_circle_glow_colors);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

        factorFunction = DefaultFactorFunction.INSTANCE;
    }

    public final void postRedraw() {
        // postInvalidate can be called from a non-UI thread, so RedrawThread uses this instead of
        // invalidate.
        postInvalidate();
    }

    public final void startPulse() {
        // Stops any earlier thread first so only one keeps requesting redraws; the old one exits
        // within about one 16 ms sleep.
        stopPulse();

        animationThread = new RedrawThread();
        RedrawThread thread = animationThread;
        if (thread != null) {
            thread.start();
        }

    }

    public final void stopPulse() {
        RedrawThread thread = animationThread;
        if (thread != null) {
            thread.requestStop();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.stopPulse();
    }

    @Override
    public void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        // Factor 0.25 gives amount 0.75; a factor above 1 or below 0 puts amount outside [0, 1]
        // and nothing is drawn.
        float amount = 1.0F - factorFunction.invoke();
        if (amount < 0.0F) {
            return;
        }
        if (amount > 1.0F) {
            return;
        }
        // Width 200, strokeWidth 10, amount 0.5: padding 50, startWidth 60, endWidth 140, diameter
        // 130, radius 60, center 100, dilation 1.5, glow 8.5, inner stroke about 2.83.
        float edgePadding = (float)getWidth() * 0.25F;
        float startWidth = this.strokeWidth + edgePadding;
        float endWidth = (float)getWidth() - startWidth;
        float diameter = startWidth + endWidth * amount;
        float radius = (diameter - this.strokeWidth) / 2.0F;
        float center = (float)getWidth() / 2.0F;
        float dilation = this.glowWidth * (1.0F - amount);
        float glow = this.strokeWidth - dilation;
        this.paint.setDither(true);
        this.paint.setStyle(Paint.Style.STROKE);
        // The glow colour is picked from its array by amount, so the colour changes as the ring
        // grows.
        this.paint.setColor(CircleDrawableFactory.ColorSelector.select(this.glowColors, amount));
        this.paint.setStrokeWidth(glow);
        canvas.drawCircle(center, center, radius, this.paint);
        this.paint.setColor(CircleDrawableFactory.ColorSelector.select(this.strokeColors, amount));
        // The same circle is drawn again at a third of the glow width, so a thin stroke line sits
        // over the wider glow.
        this.paint.setStrokeWidth(glow / (float)3);
        canvas.drawCircle(center, center, radius, this.paint);
    }

    public final void setFactorFunction(Function0<Float> function) {
        Intrinsics.checkNotNullParameter(function, "function");
        this.factorFunction = function;
    }

    private final class RedrawThread extends Thread {
        /**
         * Volatile so that a stop requested on the UI thread is seen by the loop on this thread.
         */
        private volatile boolean running = true;

        public RedrawThread() {
        }

        public final void requestStop() {
            this.running = false;
        }

        @Override
        public void run() {

            // Only the running flag ends the loop; an interrupt is printed and the loop carries
            // on.
            while(this.running) {
                SignalQualifierCircle.this.postRedraw();

                try {
                    Thread.sleep(16L);
                } catch (InterruptedException e) {
                   e.printStackTrace();
                }
            }

        }
    }
}
