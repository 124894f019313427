/*
 * Keeps one FrameLayout holding either an image or a text, with a background chosen by the tip
 * position, and moves it in and out of the activity's content view. show adds it on first use and
 * places it, and cancel removes it. setPosition, setSize and setVisible change a showing balloon
 * in place. Placement is worked out again from the anchor's window position on every show and
 * every position or size change, so the anchor must be laid out by then.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;

/**
 * A call balloon ("Truco!", "Sim", the hour glass...) shown beside a player's photo. It lives in
 * the activity's content layer, placed from the anchor's position on screen; the tip side is set
 * with setPosition. It shows either an image or a text.
 */
public class BalloonView {

    public enum BalloonPosition { LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM }

    private final Activity activity;
    private final View anchor;
    private final FrameLayout container;
    /**
     * Decides both the background drawable and which corner of the anchor the balloon sits at.
     */
    private BalloonPosition position = BalloonPosition.RIGHT_TOP;
    /**
     * True from show until cancel. Only while it is true are position, size and visibility changes
     * applied to the screen at once.
     */
    private boolean showing;
    private boolean visible = true;
    /**
     * Positive values are fixed pixel sizes. The default WRAP_CONTENT, a negative constant, makes
     * place use the measured size instead.
     */
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

    public BalloonView(Activity activity, View anchor, int drawableRes, int textRes, int descriptionRes) {
        this.activity = activity;
        this.anchor = anchor;
        container = new FrameLayout(activity);
        // Zero means no resource. An image wins when both resources are given; with neither, the
        // balloon is just its background.
        if (drawableRes != 0) {
            ImageView image = new ImageView(activity);
            image.setImageResource(drawableRes);
            image.setAdjustViewBounds(true);
            container.addView(image, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        } else if (textRes != 0) {
            TextView text = new TextView(activity);
            text.setText(textRes);
            text.setGravity(Gravity.CENTER);
            container.addView(text, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        if (descriptionRes != 0) {
            container.setContentDescription(activity.getString(descriptionRes));
        }
        // Hidden until show. The default position's background is set now, so it is ready even if
        // setPosition is never called.
        container.setVisibility(View.GONE);
        updateBackground();
    }

    public void setPosition(BalloonPosition position) {
        this.position = position;
        updateBackground();
        if (showing) {
            place();
        }
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        if (showing) {
            place();
        }
    }

    /**
     * @param animateIn whether the balloon fades in
     * @param animate whether any animation is used at all
     */
    public void show(boolean animateIn, boolean animate) {
        // With no content view there is nothing to attach to, so the call does nothing and the
        // balloon stays not showing.
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        // Added only once; calling show again just places it again.
        if (container.getParent() == null) {
            content.addView(container);
        }
        showing = true;
        // place reads the container's parent, so it must come after the container is added.
        place();
        // A balloon made invisible earlier is placed but stays INVISIBLE.
        container.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        // Fades from transparent to opaque over 200 ms, only when both flags are true.
        if (animate && animateIn) {
            Animation fade = new AlphaAnimation(0f, 1f);
            fade.setDuration(200);
            container.startAnimation(fade);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Hidden balloons keep their showing state and reappear when made visible again.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (showing) {
            // INVISIBLE rather than GONE keeps the balloon's spot in the layout.
            container.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Takes the balloon off the screen.
     */
    public void cancel() {
        showing = false;
        container.clearAnimation();
        container.setVisibility(View.GONE);
        // After removal, show can add the same container again.
        if (container.getParent() != null) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
    }

    private void updateBackground() {
        switch (position) {
            case LEFT_TOP:
                container.setBackgroundResource(R.drawable.balloon_left_top);
                break;
            case LEFT_BOTTOM:
                container.setBackgroundResource(R.drawable.balloon_left_bottom);
                break;
            case RIGHT_BOTTOM:
                container.setBackgroundResource(R.drawable.balloon_right_bottom);
                break;
            default:
                container.setBackgroundResource(R.drawable.balloon_right_top);
                break;
        }
    }

    /**
     * The balloon overlaps the anchor by 30% of the anchor's size on the side of its tip.
     */
    private void place() {
        int[] anchorPos = new int[2];
        anchor.getLocationInWindow(anchorPos);
        // Both the anchor and the content view are located in window coordinates. Their difference
        // is the anchor's offset inside the content view, which is where the margins apply.
        int[] parentPos = new int[2];
        ((View) container.getParent()).getLocationInWindow(parentPos);
        // Measured with no limits, to get the natural size used when no fixed size was set.
        container.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = width > 0 ? width : container.getMeasuredWidth();
        int h = height > 0 ? height : container.getMeasuredHeight();
        int x = anchorPos[0] - parentPos[0];
        int y = anchorPos[1] - parentPos[1];
        boolean left = position == BalloonPosition.LEFT_TOP || position == BalloonPosition.LEFT_BOTTOM;
        boolean top = position == BalloonPosition.LEFT_TOP || position == BalloonPosition.RIGHT_TOP;
        // Example: anchor at x=100, y=400, 80 by 80, and a balloon 120 by 60. RIGHT_TOP gives left
        // 100+80-24=156 and top 400-60+24=364. LEFT_BOTTOM gives left 100-120+24=4 and top
        // 400+80-24=456.
        int left0 = left ? x - w + (int) (anchor.getWidth() * 0.3f) : x + anchor.getWidth() - (int) (anchor.getWidth() * 0.3f);
        int top0 = top ? y - h + (int) (anchor.getHeight() * 0.3f) : y + anchor.getHeight() - (int) (anchor.getHeight() * 0.3f);
        // The params keep width and height as stored, so wrap-content stays wrap-content; w and h
        // only feed the offsets.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.START);
        params.leftMargin = left0;
        params.topMargin = top0;
        container.setLayoutParams(params);
    }
}
