/*
 * Renders one seat on a waiting-players screen: a circular photo, a name line and a rotating ring
 * image whose look and motion follow a PlayerState. setProfileViewState is the single entry point.
 * It scales the photo, picks a dashed or dotted ring, and starts or stops a handler-driven loop
 * that redraws the ring's rotation every 100 ms while the animating flag is set. Child views are
 * looked up through a per-instance id cache. The name text is resized to fill its view once the
 * first layout pass gives it a height.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.model.PlayerState;
import br.com.zenlato.smartTruco.util.ViewUtils;
import br.com.zenlato.widget.CircleImageView;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class WaitingPlayersProfileView extends FrameLayout {
    /**
     * Maps view ids to found child views. It is created lazily on the first lookup.
     */
    private HashMap viewCache;
    /**
     * Both guards the rotation loop and stops it: each tick checks this flag before drawing and
     * posting again.
     */
    private boolean animating;
    private PlayerState profileState;
    /**
     * Created on the constructing thread with no explicit Looper, so the view must be built on a
     * thread that has one, normally the main thread.
     */
    private Handler handler;

    @Override
    protected void onDetachedFromWindow() {
        // Stops the tick loop so the handler does not keep posting rotations for a detached view.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    public final void setName(String name) {
        TextView nameTextView = (CustomTextView) findCachedViewById(R.id.nameTextView);
        boolean isEmpty;
        if (name != null) {
            if (name.length() == 0) {
                isEmpty = true;
            } else {
                isEmpty = false;
            }
        } else {
            isEmpty = true;
        }

        // A null or empty name shows the empty-profile placeholder string instead.
        nameTextView.setText(isEmpty ? getResources().getString(R.string.waiting_players_empty_profile) : name);
    }

    public final void setPhoto(Bitmap bitmap) {
        CircleImageView photoImageView = (CircleImageView) findCachedViewById(R.id.photoImageView);
        Drawable photo;
        if (bitmap == null) {
            // A null bitmap falls back to the default user drawable, so the photo view is never
            // given a null image here.
            photo = getResources().getDrawable(R.drawable.user_default);
        } else {
            photo = new BitmapDrawable(getResources(), bitmap);
        }

        photoImageView.setImage(photo);
    }

    public static final boolean isAnimating(WaitingPlayersProfileView view) {
        return view.animating;
    }

    public static final PlayerState getProfileState(WaitingPlayersProfileView view) {
        return view.profileState;
    }

    private final void updateProgressRotation() {
        long currentTimeMillis = System.currentTimeMillis();
        // The angle is derived from the clock rather than counted per tick, so late or skipped
        // ticks do not drift. Wrapping every 360000 ms and dividing by 8 gives 0 to 45000 degrees,
        // exactly 125 full turns, so the wrap is seamless. For example, 8000 ms into the cycle
        // gives 1000 degrees, applied as -1000, turning anticlockwise at 125 degrees per second.
        long cycleMillis = currentTimeMillis % 360000L;
        long velocity = cycleMillis;
        float angle = (float) velocity / 8.0F;
        float rotation = -angle;
        ImageView progressView = (ImageView) findCachedViewById(R.id.progressView);
        progressView.setRotation(rotation);
    }

    public static final void rotateProgress(WaitingPlayersProfileView view) {
        view.updateProgressRotation();
    }

    private final void postRotationTick() {
        // Each run posts the next one, forming a chain that ends when animating turns false or
        // stopAnimation removes the pending runnable.
        this.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (WaitingPlayersProfileView.isAnimating(WaitingPlayersProfileView.this)) {
                    WaitingPlayersProfileView.rotateProgress(WaitingPlayersProfileView.this);
                    WaitingPlayersProfileView.scheduleRotation(WaitingPlayersProfileView.this);
                }

            }
        }, 100L);
    }

    public static final void scheduleRotation(WaitingPlayersProfileView view) {
        view.postRotationTick();
    }

    private final void installDescriptionDelegate() {
        ViewCompat.setAccessibilityDelegate((View) this, (AccessibilityDelegateCompat) (new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // The description is chosen when the node info is built, so it follows the latest
                // profileState rather than the state at install time.
                int resId = WaitingPlayersProfileView.getProfileState(WaitingPlayersProfileView.this) == PlayerState.SELECTED ? R.string.deselection_description : R.string.selection_description;
                String description = WaitingPlayersProfileView.this.getContext().getString(resId);
                if (info != null) {
                    // Id 16 is the platform's ACTION_CLICK, so this relabels the click action with
                    // a select or deselect description.
                    info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(16, description));
                }

            }
        }));
    }

    private final void runWhenLaidOut() {
        ViewUtils.runOnLayout(this, new Runnable() {
            @Override
            public final void run() {
                // The name view has no height before layout, so the text size can only be fitted
                // once layout has run.
                WaitingPlayersProfileView.fitNameText(WaitingPlayersProfileView.this);
            }
        });
    }

    private final void startLoading() {
        // The flag keeps a second tick chain from being posted. Moving from SELECTABLE to LOADING
        // therefore keeps the running loop and only swaps the ring image.
        if (!this.animating) {
            this.animating = true;
            ImageView progressView = (ImageView) findCachedViewById(R.id.progressView);
            progressView.setVisibility(View.VISIBLE);
            this.updateProgressRotation();
            this.postRotationTick();
        }

    }

    private final void enlargePhoto() {
        CircleImageView photoImageView = (CircleImageView) findCachedViewById(R.id.photoImageView);
        photoImageView.setScaleX(1.2F);
        photoImageView = (CircleImageView) findCachedViewById(R.id.photoImageView);
        photoImageView.setScaleY(1.2F);
    }

    private final void stopAnimation() {
        this.animating = false;
        // Null removes every pending callback on this handler, so any queued tick is dropped even
        // if it already passed its flag check earlier.
        this.handler.removeCallbacksAndMessages(null);
        ((ImageView) findCachedViewById(R.id.progressView)).clearAnimation();
        ImageView progressView = (ImageView) findCachedViewById(R.id.progressView);
        // INVISIBLE rather than GONE keeps the ring's layout space, so the photo does not shift
        // when loading stops.
        progressView.setVisibility(View.INVISIBLE);
    }

    private final void resetPhotoScale() {
        CircleImageView photoImageView = (CircleImageView) findCachedViewById(R.id.photoImageView);
        photoImageView.setScaleX(1.0F);
        photoImageView = (CircleImageView) findCachedViewById(R.id.photoImageView);
        photoImageView.setScaleY(1.0F);
    }

    private final void fitNameTextSize() {
        CustomTextView nameTextView = (CustomTextView) findCachedViewById(R.id.nameTextView);
        int height = nameTextView.getHeight();
        nameTextView = (CustomTextView) findCachedViewById(R.id.nameTextView);
        int heightWithoutTop = height - nameTextView.getPaddingTop();
        nameTextView = (CustomTextView) findCachedViewById(R.id.nameTextView);
        // The text size becomes the inner height in pixels (unit 0). For example, a 60px view with
        // top padding 8 and bottom padding 4 gets 48px text.
        int textSize = heightWithoutTop - nameTextView.getPaddingBottom();
        ((CustomTextView) findCachedViewById(R.id.nameTextView)).setTextSize(0, (float) textSize);
    }

    public static final void fitNameText(WaitingPlayersProfileView view) {
        view.fitNameTextSize();
    }

    private final void setProgressImage(int imageRes) {
        ((ImageView) findCachedViewById(R.id.progressView)).setImageResource(imageRes);
    }

    public final void setProfileViewState(PlayerState state) {
        this.profileState = state;
        switch (state) {
            case SELECTED:
                this.enlargePhoto();
                this.stopAnimation();
                break;
            case NONE:
                this.resetPhotoScale();
                this.stopAnimation();
                break;
            case SELECTABLE:
                this.resetPhotoScale();
                this.setProgressImage(R.drawable.waiting_players_profile_dashed_progress);
                this.startLoading();
                break;
            case LOADING:
                this.resetPhotoScale();
                this.setProgressImage(R.drawable.waiting_players_profile_dotted_progress);
                this.startLoading();
        }

        // Installed again on every state change. It replaces any earlier delegate on this view.
        this.installDescriptionDelegate();
    }

    public View findCachedViewById(int id) {
        // The map is created here rather than in a constructor, so any lookup can come first.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            // A failed lookup stores null, but get then returns null again, so a missing view is
            // searched for on every call.
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    // Falls back to default attrs and defStyleAttr for the bits set in mask
    public WaitingPlayersProfileView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Bit 2 of mask drops attrs and bit 4 drops defStyleAttr. The two-argument constructor
        // passes 4, so it ends up with defStyle 0 and its own attrs.
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public WaitingPlayersProfileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    public WaitingPlayersProfileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // NONE is the starting state, so the ring stays idle until setProfileViewState selects a
        // loading state.
        this.profileState = PlayerState.NONE;
        this.handler = new Handler();
        LayoutInflater.from(getContext()).inflate(R.layout.view_waiting_players_profile, this);
        this.runWhenLaidOut();
        // Shows the placeholder name until a real name is set.
        this.setName(null);
    }
}
