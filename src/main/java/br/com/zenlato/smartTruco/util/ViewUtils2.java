/*
 * Static helpers that change a view's layout parameters and apply them with setLayoutParams, which
 * makes the view lay out again. Every setter reads the view's current parameters through
 * getParams, so a view that has none yet still gets a wrap-content MarginLayoutParams to edit.
 * placeAt builds on setMarginsAndGravity to pin a view's centre at a fraction of its parent's
 * size.
 */
package br.com.zenlato.smartTruco.util;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.zenlato.smartTruco.model.Anchor;

/**
 * Sets the layout parameters of a view (size, margins, gravity) and asks for a new layout.
 */
public class ViewUtils2 {

    /**
     * Returns the view's own parameters object, so edits change it in place; only a view without
     * parameters gets a fresh wrap-content MarginLayoutParams.
     */
    private static ViewGroup.LayoutParams getParams(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return params;
    }

    public static void setWidth(View view, int width) {
        ViewGroup.LayoutParams params = getParams(view);
        params.width = width;
        // Setting the parameters again, even the same object, is what makes the view request a new
        // layout.
        view.setLayoutParams(params);
    }

    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = getParams(view);
        params.height = height;
        view.setLayoutParams(params);
    }

    public static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = getParams(view);
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    // A square of the given side
    public static void setSize(View view, int side) {
        setSize(view, side, side);
    }

    public static void setLayoutSize(View view, int width, int height) {
        setSize(view, width, height);
    }

    public static void setMinWidth(View view, int minWidth) {
        // A TextView keeps its own minimum width apart from the View one, so both are set for it.
        if (view instanceof TextView) {
            ((TextView) view).setMinWidth(minWidth);
        }
        view.setMinimumWidth(minWidth);
    }

    /**
     * Sets the margins, start and end following the layout direction.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = getParams(view);
        // Only margin-capable parameters take margins; for other parameter types nothing changes
        // and no new layout is requested.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            margins.setMargins(left, top, right, bottom);
            // Start and end margins take precedence over left and right once resolved, so in a
            // right-to-left layout the value passed as left ends up on the right edge.
            margins.setMarginStart(left);
            margins.setMarginEnd(right);
            view.setLayoutParams(margins);
        }
    }

    // The gravity of the view inside its parent (FrameLayout or LinearLayout)
    public static void setLayoutGravity(View view, int gravity) {
        ViewGroup.LayoutParams params = getParams(view);
        // Only frame and linear parameters carry a layout gravity; for any other type the gravity
        // is ignored, though the parameters are still set again.
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = gravity;
        } else if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).gravity = gravity;
        }
        view.setLayoutParams(params);
    }

    public static void setMarginsAndGravity(View view, int left, int top, int right, int bottom, int gravity) {
        setMargins(view, left, top, right, bottom);
        setLayoutGravity(view, gravity);
    }

    public static void setMarginsWithGravity(View view, int left, int top, int right, int bottom, int gravity) {
        setMarginsAndGravity(view, left, top, right, bottom, gravity);
    }

    // The gravity of the contents: the text of a TextView, the children of a LinearLayout
    public static void setGravity(View view, int gravity) {
        if (view instanceof TextView) {
            ((TextView) view).setGravity(gravity);
        } else if (view instanceof LinearLayout) {
            ((LinearLayout) view).setGravity(gravity);
        } else if (view instanceof FrameLayout) {
            // A FrameLayout has no content gravity, so each current child gets the gravity as its
            // layout gravity instead; children added later are not affected.
            for (int i = 0; i < ((FrameLayout) view).getChildCount(); i++) {
                setLayoutGravity(((FrameLayout) view).getChildAt(i), gravity);
            }
        }
    }

    /**
     * Centres the view on the point at the given fractions of the parent's size, through its
     * top and start margins. The view is measured first when it has not been laid out yet.
     */
    public static void placeAt(View view, Anchor parentSize, float fractionX, float fractionY) {
        // The size is zero before the first layout pass; the view is then measured with no
        // constraints, which gives its natural size.
        int width = view.getWidth();
        int height = view.getHeight();
        if (width == 0 || height == 0) {
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(spec, spec);
            width = view.getMeasuredWidth();
            height = view.getMeasuredHeight();
        }
        // Example: with a parent size of 1000 by 600, fractions 0.5 and 0.25, and a 200 by 100
        // view, left is 500 - 100 = 400 and top is 150 - 50 = 100.
        int left = (int) (parentSize.getX() * fractionX) - width / 2;
        int top = (int) (parentSize.getY() * fractionY) - height / 2;
        // Top and start gravity makes the margins count from the parent's top-start corner, and
        // zero right and bottom margins keep older values from pushing the view.
        setMarginsAndGravity(view, left, top, 0, 0, Gravity.TOP | Gravity.START);
    }
}
