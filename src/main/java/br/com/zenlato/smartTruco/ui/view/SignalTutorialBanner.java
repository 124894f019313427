/*
 * A text banner that shows a message briefly. showMessage sets the text, makes the banner visible
 * with a 400 ms show animation and posts a hide 2.5 s later, which runs the 400 ms hide animation.
 * All styling is set in code: padding, centred text, white text on a translucent background, and
 * an invisible start.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationSet;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.animation.common.AnimationFactory;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SignalTutorialBanner extends CustomTextView {
    private final AnimationSet showAnimation;
    private final AnimationSet hideAnimation;

    private void hideBanner() {
        // INVISIBLE rather than GONE keeps the banner's space in the layout; the hide animation
        // still plays on it.
        setVisibility(View.INVISIBLE);
        startAnimation(hideAnimation);
    }

    public final void showMessage(int messageId) {
        setText(getContext().getString(messageId));
        setVisibility(View.VISIBLE);
        startAnimation(showAnimation);
        // Earlier pending hides are not removed, so a second message shown within 2.5 s is hidden
        // when the first message's timer fires.
        postDelayed(this::hideBanner, 2500L);
    }

    public SignalTutorialBanner(Context context,
                                AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Both animations last 400 ms with no delay; they differ only in the final flag.
        showAnimation = AnimationFactory.createAnimation(400L, 0L, false);
        hideAnimation = AnimationFactory.createAnimation(400L, 0L, true);

        // The int cast truncates, so a padding of 12.7 px becomes 12 px.
        int bannerPadding = (int) getResources().getDimension(R.dimen.signals_tutorial_banner_padding);
        int bannerHorizontalPadding = (int) getResources().getDimension(R.dimen.space_10);
        setPadding(bannerHorizontalPadding, bannerPadding, bannerHorizontalPadding, bannerPadding);
        setGravity(Gravity.CENTER);
        // Hidden until showMessage makes it visible.
        setVisibility(View.INVISIBLE);
        setTextColor(getResources().getColor(R.color.white));
        setBackgroundColor(getResources().getColor(R.color.transparent_B0));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.signals_tutorial_banner_text_size));
    }

    public /* synthetic */ SignalTutorialBanner(Context context,
                                                AttributeSet attrs,
                                                int defStyleAttr,
                                                int mask,
                                                DefaultConstructorMarker marker) {
        // Fills in defaults for arguments whose bit is set in mask: bit 2 drops attrs to null, bit 4
        // drops defStyleAttr to 0.
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public SignalTutorialBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

}
