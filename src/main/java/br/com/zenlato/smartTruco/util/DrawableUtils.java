/*
 * Resource helpers for drawables. They load drawables through ResourcesCompat and draw one into a
 * fixed-size bitmap. They also choose background and logo resource ids by orientation, table
 * layout, deck kind and truco type.
 */
package br.com.zenlato.smartTruco.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType;

/**
 * Loads drawables and picks the background and logo images for the current screen.
 */
public class DrawableUtils {

    public static Drawable getDrawable(Resources resources, int drawableRes) {
        return ResourcesCompat.getDrawable(resources, drawableRes, null);
    }

    /**
     * Gives the same result as getDrawable; both names lead to ResourcesCompat.
     */
    public static Drawable loadDrawable(Resources resources, int drawableRes) {
        return getDrawable(resources, drawableRes);
    }

    /**
     * The drawable drawn into a bitmap of the given size, so that its intrinsic size is that
     * size (for setCompoundDrawablesWithIntrinsicBounds).
     */
    public static Drawable getScaledDrawable(Resources resources, int drawableRes, int width, int height) {
        Drawable drawable = getDrawable(resources, drawableRes);
        // Each side is at least 1 pixel, because Bitmap.createBitmap rejects a width or height of
        // 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawable is stretched over the whole bitmap, so its own aspect ratio is not kept.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return new BitmapDrawable(resources, bitmap);
    }

    // The menu screens' background for the current orientation
    public static int getBackgroundRes() {
        return ViewUtils.isPortrait() ? R.drawable.bg_portrait : R.drawable.bg_landscape;
    }

    public static int getBackgroundDrawableId() {
        return getBackgroundRes();
    }

    // The game table's background: the classic table or the new one
    public static int getBackgroundRes(boolean useClassicLayout) {
        if (useClassicLayout) {
            return ViewUtils.isPortrait() ? R.drawable.gameplay_bg_portrait : R.drawable.gameplay_bg_landscape;
        }
        return ViewUtils.isPortrait() ? R.drawable.truco_bg_portrait : R.drawable.truco_bg_landscape;
    }

    public static int getTrucoImageResource(boolean dirtyDeck) {
        return dirtyDeck ? R.drawable.logo_truco_dirty_deck : R.drawable.logo_truco_clean_deck;
    }

    public static int getTrucoTypeImageResource(TrucoType trucoType, boolean dirtyDeck) {
        // Every type other than MINEIRO gets the paulista logos.
        if (trucoType == TrucoType.MINEIRO) {
            return dirtyDeck ? R.drawable.logo_truco_type_mineiro_dirty_deck : R.drawable.logo_truco_type_mineiro_clean_deck;
        }
        return dirtyDeck ? R.drawable.logo_truco_type_paulista_dirty_deck : R.drawable.logo_truco_type_paulista_clean_deck;
    }
}
