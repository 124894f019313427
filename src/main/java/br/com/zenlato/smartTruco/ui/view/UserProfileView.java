/*
 * Builds a user profile card from XML attributes: a background image, a circular photo with a
 * configurable stroke, a progress indicator and an optional inflated content layout. The
 * constructor reads all attributes into fields first. Then inflateAndBind picks a left or right
 * layout from the side attribute, binds the child views and applies the stored values through the
 * public setters. The side value also drives getUserGravity and the background padding set in
 * onSizeChanged, so a card mirrors itself entirely from that one attribute.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.widget.CircleImageView;
import br.com.zenlato.smartTruco.R;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * A custom view the presents information of a user (such as player/opponent or opponents partner).
 * It is compound of a background, an user photo with an overlay and some user specific content.
 *
 */
public class UserProfileView extends FrameLayout {

    @BindView(R.id.background_image)
    ImageView mBackgroundImage;
    @BindView(R.id.user_photo)
    CircleImageView mPhotoView;
    @BindView(R.id.progress)
    ProgressBar mProgress;
    @BindView(R.id.user_content_container)
    FrameLayout mContentContainer;

    private int backgroundResId;
    private int userContentLayout;
    private Drawable userPhotoDrawable;

    /**
     * Zero means the left-hand layout; any other value selects the right-hand variants of layout,
     * default background, gravity and padding.
     */
    private int side;

    /**
     * Stroke settings are kept as fields so that every later setUserPhoto call reapplies them
     * before swapping the image.
     */
    private int strokeColor;
    private int strokeWidth;
    private float strokeDashWidth;
    private float strokeDashGap;

    public UserProfileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserProfileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UserProfileView, 0, 0);
        try {
            userPhotoDrawable = ta.getDrawable(R.styleable.UserProfileView_profilePhoto);
            userContentLayout = ta.getResourceId(R.styleable.UserProfileView_profileContentLayout, 0);
            side = ta.getInt(R.styleable.UserProfileView_profileSide, 0);

            // The default background follows the side, so a card with no explicit
            // profileBackground still matches its orientation.
            final int defaultBackgroundResId = (side == 0) ? R.drawable.user_profile_default_left_selector : R.drawable.user_profile_default_right_selector;
            backgroundResId = ta.getResourceId(R.styleable.UserProfileView_profileBackground, defaultBackgroundResId);

            strokeColor = ta.getColor(R.styleable.UserProfileView_profileStrokeColor, getContext().getResources().getColor(android.R.color.transparent));
            strokeWidth = ta.getInt(R.styleable.UserProfileView_profileStrokeWidth, 0);
            strokeDashWidth = ta.getDimension(R.styleable.UserProfileView_profileStrokeDashWidth, 0);
            strokeDashGap = ta.getDimension(R.styleable.UserProfileView_profileStrokeDashGap, 0);
        }
        finally {
            // Recycling in finally returns the TypedArray even if reading an attribute throws.
            ta.recycle();
        }

        // Must run after the attribute block, since it reads side, backgroundResId,
        // userPhotoDrawable and userContentLayout.
        inflateAndBind();
    }

    private void inflateAndBind() {
        final int layoutId = side == 0 ? R.layout.view_user_profile_left : R.layout.view_user_profile_right;
        LayoutInflater.from(getContext()).inflate(layoutId, this);
        // The bound fields stay null until this call, so the setters below may only run after it.
        ButterKnife.bind(this);

        setBackgroundImage(backgroundResId);
        setUserPhoto(userPhotoDrawable);
        setUserContent(userContentLayout);
    }

    public void hideProgress() {
        mProgress.setVisibility(View.GONE);
    }

    public void showProgress() {
        mProgress.setVisibility(View.VISIBLE);
    }

    public int getUserGravity() {
        // Both the absolute and the relative constant are set, so callers get the same side
        // whichever flag their container honours.
        return (side == 0) ? Gravity.LEFT | Gravity.START : Gravity.RIGHT | Gravity.END;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(side == 0) {
            // Leaves half the view's height free on the photo's side of the background. For
            // example, a 120px-tall right-side card gets 60px of right padding, while top and
            // bottom padding are kept.
            mBackgroundImage.setPadding(getHeight() / 2, mBackgroundImage.getPaddingTop(), 0, mBackgroundImage.getPaddingBottom());
        } else {
            mBackgroundImage.setPadding(0, mBackgroundImage.getPaddingTop(), getHeight() / 2, mBackgroundImage.getPaddingBottom());
        }
    }

    public void setBackgroundImage(final int resId) {
        mBackgroundImage.setImageResource(resId);
    }

    public void setUserContent(final int layout) {
        // A zero id means no content layout was given, and any views already in the container are
        // left as they are.
        if (layout == 0) {
            return;
        }
        // The container is cleared first so repeated calls replace the content instead of stacking
        // it.
        mContentContainer.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layout, mContentContainer);
    }

    public void setUserPhoto(final Drawable photo) {
        mPhotoView.setStrokeColor(strokeColor);
        mPhotoView.setStrokeWidth(strokeWidth);
        mPhotoView.setStrokeDashGap(strokeDashGap);
        mPhotoView.setStrokeDashWidth(strokeDashWidth);
        mPhotoView.setImage(photo);
    }

}
