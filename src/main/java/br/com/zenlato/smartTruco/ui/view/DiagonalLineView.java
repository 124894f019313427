/*
 * Draws one diagonal line across the view, either all at once or growing from a corner. startSweep
 * sets the full line from the top corner picked by the lineStart attribute to the opposite bottom
 * corner. startSweepWithCallback starts the line as a single point at that corner and lets onDraw
 * lengthen it frame by frame, then calls the listener. Both set the coordinates in a posted
 * runnable, after the view has a measured width and height. reset clears the line and hides the
 * view.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.R;

/**
 * This View class handles the drawing of a diagonal line during a round draw. It allows for
 * the creation of an animation for a smooth effect.
 */
public class DiagonalLineView extends View {

    public interface OnAnimationEndListener {
        void onAnimationEnd();
    }

    private Paint paint;
    private int startX, startY, endX, endY;
    private boolean fromLeft;
    private boolean animating;
    private OnAnimationEndListener endListener;

    public DiagonalLineView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiagonalLineView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }

    private void applyAttributes(final AttributeSet attrs) {
        if (attrs != null) {
            TypedArray t = getContext().obtainStyledAttributes(attrs, R.styleable.DiagonalLineView);

            try {
                // lineStart 0 draws from the top-left corner and 1 from the top-right; any other
                // value, or no attrs at all, leaves fromLeft false.
                switch (t.getInt(R.styleable.DiagonalLineView_lineStart, 0)) {
                    case 0:
                        fromLeft = true;
                        break;
                    case 1:
                        fromLeft = false;
                        break;
                }
            } finally {
                t.recycle();
            }
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(getResources().getColor(R.color.white));
        paint.setStrokeWidth(getResources().getDimension(R.dimen.game_scoreboard_round_draw_line_width));
    }

    public void reset() {
        startX = 0;
        startY = 0;
        endX = 0;
        endY = 0;
        animating = false;
        setVisibility(GONE);
    }

    public void startSweep() {
        // Keeping the view invisible until the posted runnable sets new coordinates stops a stale
        // line from being drawn in the meantime.
        setVisibility(INVISIBLE);
        post(() -> {
            startX = fromLeft ? 0 : getWidth();
            endX = fromLeft ? getWidth() : 0;
            startY = 0;
            endY = getHeight();
            animating = false;
            setVisibility(VISIBLE);
        });
    }

    public void startSweepWithCallback(OnAnimationEndListener listener) {
        setVisibility(INVISIBLE);
        post(() -> {
            endListener = listener;
            startX = endX = fromLeft ? 0 : getWidth();
            startY = endY = 0;
            animating = true;
            setVisibility(VISIBLE);
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawLine(startX, startY, endX, endY, paint);

        // Each frame moves the end point 7 px down and 7 px sideways and schedules another draw,
        // until it reaches the width or height bound. For example, from the left in a 70 by 200
        // view, it stops after 10 steps at (70, 70).
        if (animating) {
            if (fromLeft && endX < getWidth() && endY < getHeight()) {
                endX += 7;
                endY += 7;
                postInvalidateDelayed(1);
            } else if (!fromLeft && endX > 0 && endY < getHeight()) {
                endX -= 7;
                endY += 7;
                postInvalidateDelayed(1);
            } else if (endListener != null) {
                endListener.onAnimationEnd();
                // Clearing the listener makes sure a later redraw cannot call it a second time.
                endListener = null;
            }
        }
    }
}
