/*
 * Profile card in a PopupWindow, built in code as a photo beside a name written over a score. The
 * setters fill the views from a PlayerProfile or a Player. show measures the card and places it
 * next to an anchor view, on the side the position selects. Every way the popup closes (a tap on
 * the card, a tap outside, hide) ends in the popup's dismiss listener, which calls the hide
 * callback. The friendship state is only stored for callers to read back.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import br.com.zenlato.smartTruco.engine.players.Player;
import br.com.zenlato.smartTruco.model.PlayerProfile;
import br.com.zenlato.smartTruco.roomaction.FriendshipState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The profile card that slides out of a player's photo: photo, name and score. It opens to the
 * right or to the left of the photo (setPosition) and tells its hide callback when it closes.
 */
public class PlayerSlide {

    public enum ProfileDialogAnchor { LEFT_TO_RIGHT, RIGHT_TO_LEFT }

    private final PopupWindow popup;
    private final ImageView photoView;
    private final TextView nameView;
    private final TextView scoreView;
    /**
     * The side used when setPosition is never called: to the right of the photo.
     */
    private ProfileDialogAnchor position = ProfileDialogAnchor.LEFT_TO_RIGHT;
    private PlayerProfile profile;
    private Player player;
    private FriendshipState friendshipState;
    private Function0<Unit> hideCallback;

    public PlayerSlide(Activity activity) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        photoView = new ImageView(activity);
        nameView = new TextView(activity);
        scoreView = new TextView(activity);
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.addView(nameView);
        texts.addView(scoreView);
        content.addView(photoView);
        content.addView(texts);
        // A tap on the card itself closes it.
        content.setOnClickListener(v -> hide());
        popup = new PopupWindow(content, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Outside touches are allowed and a background is set, so a tap outside the card dismisses
        // the popup.
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        // Runs on every close, whatever caused it, so the hide callback is told once per
        // dismissal. A null callback is skipped.
        popup.setOnDismissListener(() -> {
            if (hideCallback != null) {
                hideCallback.invoke();
            }
        });
    }

    public void setPosition(ProfileDialogAnchor position) {
        // Null is ignored, so the side set last stays in force.
        if (position != null) {
            this.position = position;
        }
    }

    public void setProfile(PlayerProfile profile) {
        this.profile = profile;
        if (profile != null) {
            // Only the text before the first underscore is shown. "player_7" shows as "player", a
            // name without an underscore shows whole, and "_7" shows as empty.
            nameView.setText(profile.getName().split("_")[0]);
            scoreView.setText(String.valueOf(profile.getScore()));
            // A profile without a photo leaves the image that was shown before.
            if (profile.getPhoto() != null) {
                photoView.setImageBitmap(profile.getPhoto());
            }
        }
    }

    public void setPlayer(Player player) {
        this.player = player;
        if (player != null) {
            // Writes the player's display name. A later setProfile overwrites it with the
            // profile's name.
            nameView.setText(player.getDisplayName());
        }
    }

    /**
     * Re-reads the player shown, e.g. after the seats were rotated.
     */
    public void updatePlayer(Player player) {
        // setPlayer runs first, then setProfile, so the profile's cut name, score and photo
        // replace the display name. When getProfile returns null, the display name stays and the
        // stored profile becomes null.
        setPlayer(player);
        if (player != null) {
            setProfile(player.getProfile());
        }
    }

    public void setFriendshipState(FriendshipState friendshipState) {
        this.friendshipState = friendshipState;
    }

    public FriendshipState getFriendshipState() {
        return friendshipState;
    }

    public void setHideCallback(Function0<Unit> hideCallback) {
        this.hideCallback = hideCallback;
    }

    /**
     * Opens beside the anchor, toward the side given by the position.
     */
    public void show(Activity activity, View anchor) {
        // Showing a popup over a finishing activity can fail, so the method returns without
        // showing.
        if (activity.isFinishing()) {
            return;
        }
        // The card has not been laid out yet, so it is measured without limits here to learn the
        // width that the offset needs.
        popup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = popup.getContentView().getMeasuredWidth();
        // LEFT_TO_RIGHT starts the card at the anchor's right edge. RIGHT_TO_LEFT moves it left by
        // its own width so it ends at the anchor's left edge. With a 100 px anchor and a 300 px
        // card, the offset is +100 or -300.
        int xOffset = position == ProfileDialogAnchor.LEFT_TO_RIGHT ? anchor.getWidth() : -width;
        // showAsDropDown puts the card below the anchor. The negative anchor height lifts it back
        // up, so the card starts level with the photo's top.
        popup.showAsDropDown(anchor, xOffset, -anchor.getHeight());
    }

    public void hide() {
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    public void dismiss() {
        // Same as hide: closes only if showing, and the dismiss listener then runs the hide
        // callback.
        hide();
    }
}
