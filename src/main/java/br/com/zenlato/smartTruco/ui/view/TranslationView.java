/*
 * Image view holding a bitmap snapshot of another view. The snapshot is drawn once, in the
 * constructor, at that view's current size. The view also gets FrameLayout params of the same
 * size, so it can take that view's place in a FrameLayout.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A picture of another view as it is drawn now, the size of that view, to be moved around in its
 * place while the real view stays hidden.
 */
public class TranslationView extends AppCompatImageView {

    public TranslationView(Context context, View copyOf) {
        super(context);
        int width = copyOf.getWidth();
        int height = copyOf.getHeight();
        // A view not yet laid out has zero size, and Bitmap.createBitmap throws on 0, so in that
        // case the image is left empty.
        if (width > 0 && height > 0) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            copyOf.draw(new Canvas(bitmap));
            setImageBitmap(bitmap);
        }
        // The params copy the size even when it is zero.
        setLayoutParams(new FrameLayout.LayoutParams(width, height));
    }
}
