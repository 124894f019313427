/*
 * Static helpers that keep no state. createDrawable wraps a bitmap in a BitmapDrawable bound to
 * the given resources, using the default user picture when there is no bitmap. ColorSelector
 * blends linearly between neighbouring entries of a colour array, and also tests whether a touch
 * stays within a view's recorded bounds.
 */
package br.com.zenlato.smartTruco.widget.toast;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;

import br.com.zenlato.smartTruco.R;

/**
 * Makes the drawables of round pictures (a CircleImageView clips them to its circle) and picks
 * colours along a colour scale.
 */
public final class CircleDrawableFactory {

    private CircleDrawableFactory() {
    }

    /**
     * A picture for a CircleImageView; without a bitmap, the default user picture.
     */
    public static BitmapDrawable createDrawable(Resources resources, Bitmap bitmap) {
        // The default picture is decoded again on every call without a bitmap; nothing is cached.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.user_default);
        }
        return new BitmapDrawable(resources, bitmap);
    }

    public static final class ColorSelector {

        private ColorSelector() {
        }

        /**
         * The colour at amount (0 to 1) along the scale, blending the two nearest colours. With
         * three colours, 0.25 lies halfway between the first and the second.
         */
        public static int select(int[] colors, float amount) {
            // A single colour has no neighbour to blend with, and returning early keeps index + 1
            // from running past the end.
            if (colors.length == 1) {
                return colors[0];
            }
            // amount is clamped to 0..1 first and then scaled to the colour indices. Example with
            // three colours and 0.25: position 0.5, index 0, fraction 0.5.
            float position = Math.max(0f, Math.min(1f, amount)) * (colors.length - 1);
            // At amount 1 the position equals the last index. Capping it at length - 2 selects the
            // last pair with fraction 1, so the result is the last colour.
            int index = Math.min((int) position, colors.length - 2);
            float fraction = position - index;
            int from = colors[index];
            int to = colors[index + 1];
            // Each channel, alpha included, is blended on its own and rounded. For example, red 0
            // to 255 at fraction 0.5 gives 128.
            return Color.argb(
                    Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction),
                    Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * fraction),
                    Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * fraction),
                    Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction));
        }

        /**
         * Whether a touch on a view is still inside bounds, the view's rectangle in its parent taken
         * when the touch began; the event's coordinates are the view's own.
         */
        public static boolean contains(Rect bounds, MotionEvent event) {
            // The touch is shifted by the rectangle's corner so both are in the parent's
            // coordinates. Example: bounds (100,50)-(200,150) and a touch at (120,10) tests
            // (220,60), which is outside.
            return bounds.contains(bounds.left + (int) event.getX(), bounds.top + (int) event.getY());
        }
    }
}
