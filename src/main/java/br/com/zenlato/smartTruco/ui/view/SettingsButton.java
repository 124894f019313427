/*
 * A toggle button that shows an icon over a label. The icon is one of two drawables read from
 * custom attributes for the checked and unchecked states. The constructor inflates the layout,
 * applies the attributes, starts unchecked and registers the button as its own click listener;
 * listeners given through setOnClickListener are only stored and are called from onClick. Each
 * accepted click runs that listener and flips the checked state, which swaps the icon and rebuilds
 * the "enable"/"disable" accessibility description around either a custom description or the label
 * text. A static flag ignores clicks on every instance for 200 ms after one is handled.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.util.FontHelper;
import br.com.zenlato.smartTruco.util.Utils;

public class SettingsButton extends FrameLayout implements View.OnClickListener {

    /**
     * Static, so a click on any SettingsButton blocks clicks on all of them until the 200 ms delay
     * clears it.
     */
    private static boolean sClickBlocked;
    /**
     * Kept here instead of in View, because View's own listener slot holds this button; onClick
     * forwards to it.
     */
    private OnClickListener mClickListener;
    /**
     * Language at inflation time; onConfigurationChanged compares against it so the description is
     * rebuilt only when the language really changed.
     */
    private String mLanguage;
    private ImageView mIconView;
    private TextView mTextView;
    private Drawable mCheckedDrawable;
    private Drawable mUncheckedDrawable;
    private boolean mChecked;
    /**
     * Null until setCustomDescription is called; once set, it replaces the label text inside the
     * description.
     */
    private String mCustomDescription;

    public SettingsButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);

        // Route clicks through onClick, which debounces and toggles the checked state
        super.setOnClickListener(this);
    }

    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_settings_button, this);

        mIconView = (ImageView) findViewById(R.id.image_view);
        mTextView = (TextView) findViewById(R.id.text_view);
        mLanguage = Utils.getLanguage(getContext());

        // The TypedArray is recycled in the finally block even if reading an attribute throws.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SettingsButton, 0, 0);
        try {
            mCheckedDrawable = array.getDrawable(R.styleable.SettingsButton_checkedImage);
            mUncheckedDrawable = array.getDrawable(R.styleable.SettingsButton_uncheckedImage);
            applyTextAttributes(attrs, array);
            applyIconLayout(array);
            // Runs after the text attributes so the first description already contains the label
            // text; it also shows the unchecked drawable.
            setChecked(false);
        } finally {
            array.recycle();
        }
    }

    private void applyIconLayout(TypedArray array) {
        MarginLayoutParams lp = (MarginLayoutParams) mIconView.getLayoutParams();
        // -1 marks an absent attribute, so the layout's own size and margin stay unless the
        // attribute is given.
        float iconSize = array.getDimension(R.styleable.SettingsButton_settingsIconSize, -1);
        float iconBottomMargin = array.getDimension(R.styleable.SettingsButton_settingsIconBottomMargin, -1);

        if (iconSize != -1) {
            // A square icon: an iconSize of 48 px sets both width and height to 48.
            lp.height = lp.width = (int) iconSize;
        }
        if (iconBottomMargin != -1) {
            lp.bottomMargin = (int) iconBottomMargin;
        }
        mIconView.setLayoutParams(lp);
    }

    private void applyTextAttributes(final AttributeSet attrs, final TypedArray array) {
        String text = array.getString(R.styleable.SettingsButton_settingsText);
        if (text != null) {
            this.mTextView.setText(text);
            updateDescription();
        }
        // textStyle is read straight from the android namespace because it is not part of the
        // SettingsButton styleable; it defaults to Typeface.NORMAL.
        int textStyle = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL);
        this.mTextView.setTypeface(FontHelper.getTypeface(attrs), textStyle);
        float textSize = array.getDimension(R.styleable.SettingsButton_settingsTextSize, -1);
        if (textSize != -1) {
            // getDimension already returns pixels, so the size is set in px to avoid scaling it a
            // second time.
            this.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }


    private void updateDescription() {
        // A custom description takes priority; without one the label's current text is used.
        String descriptionText = mCustomDescription == null ? mTextView.getText().toString() : mCustomDescription;
        applyContentDescription(descriptionText);
    }

    private void applyContentDescription(String text) {
        // Checked gives the "disable" wording and unchecked gives "enable"; the chosen text fills
        // the string's format argument.
        int stringResource = mChecked ? R.string.settings_button_disable_description : R.string.settings_button_enable_description;
        setContentDescription(getResources().getString(stringResource, text));
    }

    public void setCustomDescription(String description) {
        this.mCustomDescription = description;
        // The value is stored first, so later setChecked and language changes keep using it.
        applyContentDescription(description);
    }

    @Override
    public synchronized void onClick(View v) {

        if (sClickBlocked) {
            return;
        }

        // Set before the listener runs, so repeated clicks within the next 200 ms are dropped.
        sClickBlocked = true;

        // With no listener the click still starts the 200 ms block, but the checked state is not
        // flipped.
        if (mClickListener != null) {
            mClickListener.onClick(v);
            // The listener runs first and the toggle comes after it.
            setChecked(!mChecked);
        }

        // Clears the static block on this thread's Looper 200 ms after the click.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sClickBlocked = false;
            }
        }, 200);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        String languageFromConfig = Utils.getLanguage(newConfig);
        if (!this.mLanguage.equals(languageFromConfig)) {
            this.mLanguage = languageFromConfig;
            // Rebuilds the description so its wording follows the new language; the label text
            // itself is not reloaded here.
            updateDescription();
        }
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        mIconView.setImageDrawable(checked ? mCheckedDrawable : mUncheckedDrawable);
        updateDescription();
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        this.mClickListener = onClickListener;
    }

    public void setText(int id) {
        // The description is not rebuilt here; the new text appears in it on the next setChecked
        // or language change.
        mTextView.setText(id);
    }

}
