/*
 * A small button showing a signal image plus either an icon image or short text, chosen from
 * custom attributes. The constructor inflates the layout, binds the three fields with ButterKnife
 * (SignalButton_ViewBinding assigns them) and then applies the attributes. After every size change
 * the text size is set to the text view's laid-out height in pixels.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.util.ViewUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

public class SignalButton extends LinearLayout {

    /**
     * Package-private so the generated binding class can assign these fields.
     */
    @BindView(R.id.icon_text)
    TextView mIconText;
    @BindView(R.id.icon_img)
    ImageView mIconImage;
    @BindView(R.id.signal)
    ImageView mSignalImage;

    public SignalButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.view_signal_button, this);
        // Must follow inflation, because binding looks the views up by id among the inflated
        // children.
        ButterKnife.bind(this);

        setLayoutFromAttrs(attrs);
    }

    private void setLayoutFromAttrs(AttributeSet attrs) {
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SignalButton);

        try {
            final String signalButtonText = typedArray.getString(R.styleable.SignalButton_signalText);
            // A resource id of 0 means the attribute was not given.
            final int signalButtonIcon = typedArray.getResourceId(R.styleable.SignalButton_signalIcon, 0);
            final int signalButtonSignal = typedArray.getResourceId(R.styleable.SignalButton_signalImage, 0);

            // With no signalImage attribute the id is 0, which leaves the image empty.
            mSignalImage.setImageResource(signalButtonSignal);

            // An icon wins when both an icon and text are given; with neither, both views keep the
            // visibility set in the layout.
            if (signalButtonIcon != 0) {
                mIconText.setVisibility(GONE);
                mIconImage.setVisibility(VISIBLE);
                mIconImage.setImageResource(signalButtonIcon);
            } else if (signalButtonText != null && !signalButtonText.isEmpty()) {
                mIconImage.setVisibility(GONE);
                mIconText.setVisibility(VISIBLE);
                mIconText.setText(signalButtonText);
            }
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Waits for layout so getHeight reflects the new size; a label laid out 40 px tall gets 40
        // px text.
        ViewUtils.runOnLayout(mIconText, new Runnable() {
            @Override
            public void run() {
                mIconText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mIconText.getHeight());
            }
        });
    }
}
