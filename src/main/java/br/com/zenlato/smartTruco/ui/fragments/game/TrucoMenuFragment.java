/*
 * Shows the raise, accept and fold buttons a player uses to answer a truco call, and passes the
 * chosen TrucoResponse to the attached ActionHandler. showRaiseState sets the raise button's image
 * for the current level, shows the container and arms a one-shot awaitingResponse flag. The first
 * click after that consumes the flag, so one response is sent per prompt, while dismissButtons and
 * hideButtons disarm it. attachPlayer follows a PlayerFragment's layout changes to align the menu
 * with that player's view and recompute button sizes. attachPresenter must be called before any
 * armed click, since the click handler calls actionHandler directly.
 */
package br.com.zenlato.smartTruco.ui.fragments.game;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.animation.common.CardAnimator;
import br.com.zenlato.smartTruco.ui.view.CardLayouts;
import br.com.zenlato.smartTruco.game.presenter.ActionHandler;
import br.com.zenlato.smartTruco.util.ViewUtils;
import br.com.zenlato.smartTruco.util.ViewUtils2;
import br.com.zenlato.smartTruco.util.analytics.ClickTracker;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoResponse;
import br.com.zenlato.smartTruco.engine.match.TrucoLevel;

public class TrucoMenuFragment extends BaseFragment {

    private ActionHandler actionHandler;
    private View rootView, buttonsContainer, raiseButton, separatorView;
    private TextView foldButton, acceptButton;
    private ImageView raiseImage;
    private PlayerFragment playerFragment;
    private PlayerFragment.Listener playerListener;
    /**
     * One-shot gate: set by showRaiseState, cleared by the first accepted click, dismissButtons or
     * hideButtons.
     */
    private boolean awaitingResponse;

    /**
     * Checks and clears under the fragment's lock, so only the first caller after arming gets
     * true.
     */
    private synchronized boolean consumeAwaitingResponse() {
        if (awaitingResponse) {
            setAwaitingResponse(false);
            return true;
        } else {
            return false;
        }
    }

    // Gives fold and accept the same width and spaces the buttons across half of the screen.
    private void layoutButtons() {
        // Measures with UNSPECIFIED specs so getMeasuredWidth returns the raise button's natural
        // width, even before layout.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        raiseButton.measure(unspecified, unspecified);

        // fold and accept must have same size
        int foldTextSize = (int) foldButton.getPaint().measureText(foldButton.getText().toString());
        int acceptTextSize = (int) acceptButton.getPaint().measureText(acceptButton.getText().toString());
        int totalPadding = acceptButton.getPaddingLeft() + acceptButton.getPaddingRight();
        // For example, fold text 80 px, accept text 100 px and 20 px of padding give both buttons
        // a minimum width of 120.
        int buttonsSize = (int) (Math.max(foldTextSize, acceptTextSize) + totalPadding);
        ViewUtils2.setMinWidth(acceptButton, buttonsSize);
        ViewUtils2.setMinWidth(foldButton, buttonsSize);

        int width = acceptButton.getLayoutParams().width + raiseButton.getMeasuredWidth() + separatorView.getLayoutParams().width / 2;
        DisplayMetrics metrics = ViewUtils.getDisplayMetrics();
        // widthPixels is halved with integer division before the subtraction. For a 1080 px screen
        // and width 300, availableWidth is 240, the side margins are 60 and raise's left margin is
        // 24.
        float availableWidth = metrics.widthPixels / 2 - width;
        int buttonSpacing = (int) (0.25f * availableWidth);
        ViewUtils2.setMargins(foldButton, 0, 0, buttonSpacing, 0);
        ViewUtils2.setMargins(acceptButton, buttonSpacing, 0, 0, 0);
        ViewUtils2.setMargins(raiseButton, (int) (availableWidth * 0.1f), 0, 0, 0);
    }

    private void setAwaitingResponse(final boolean show) {
        awaitingResponse = show;
    }

    private void bindClickListeners() {
        bindResponseClick(raiseButton, TrucoResponse.RAISE);
        bindResponseClick(acceptButton, TrucoResponse.ACCEPT);
        bindResponseClick(foldButton, TrucoResponse.FOLD);
    }

    /**
     * The buttons start hidden and disarmed, so no click can send a response before
     * showRaiseState.
     */
    private void hideButtons() {
        buttonsContainer.setVisibility(View.INVISIBLE);
        setAwaitingResponse(false);
    }

    private void findButtons() {
        buttonsContainer = rootView.findViewById(R.id.buttons_container);
        foldButton = (TextView) rootView.findViewById(R.id.fold_button);
        acceptButton = (TextView) rootView.findViewById(R.id.accept_button);
        raiseButton = rootView.findViewById(R.id.raise_button);
        raiseImage = (ImageView) rootView.findViewById(R.id.raise_image);
        separatorView = rootView.findViewById(R.id.separator_view);
    }

    private void updateSeparatorMargin() {
        // Tablets get no left margin. Elsewhere it is 40% of the separator width, so a 10 px
        // separator gets 4.
        int buttonSpacing = ViewUtils.isTablet() ? 0 : (int) (separatorView.getLayoutParams().width * 0.4f);
        ViewUtils2.setMargins(separatorView, buttonSpacing, 0, 0, 0);
    }

    public TrucoMenuFragment() {
        super();
    }

    private void bindResponseClick(View button, final TrucoResponse response) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an armed click sends a response. ACCEPT and FOLD clicks are also counted by
                // ClickTracker, while RAISE clicks are not.
                if (consumeAwaitingResponse()) {
                    actionHandler.respond(response);
                    if (response == TrucoResponse.ACCEPT || response == TrucoResponse.FOLD) {
                        ClickTracker.getInstance().trackClick();
                    }
                }
            }
        });
    }

    @Override
    protected void onRestoreState() {
        super.onRestoreState();
        acceptButton.setText(R.string.button_accept);
        foldButton.setText(R.string.button_fold);
    }

    public View getAcceptButton() {
        return acceptButton;
    }

    public void dismissButtons(boolean animate) {
        // Disarms first, so clicks during the hide animation send nothing. The container becomes
        // invisible immediately, and the animation runs only if the view is prepared and animate
        // is true.
        setAwaitingResponse(false);
        buttonsContainer.setVisibility(View.INVISIBLE);
        if (isViewPrepared() && animate) {
            CardAnimator.hide(buttonsContainer);
        }
    }

    public void attachPlayer(PlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
        // Each call builds a new listener and replaces the field, so onDestroy removes only the
        // most recent one.
        this.playerListener = new PlayerFragment.Listener() {
            @Override
            public void onLayoutChanged() {
                CardLayouts.alignMenuToPlayer(getActivity(), rootView, TrucoMenuFragment.this.playerFragment.getView());
                CardLayouts.adjustMenuMargins(rootView, TrucoMenuFragment.this.playerFragment.getView());
                layoutButtons();
                updateSeparatorMargin();
            }
        };
        this.playerFragment.addListener(playerListener);
    }

    public void attachPresenter(ActionHandler actionHandler) {
        super.attachGameController(actionHandler);
        this.actionHandler = actionHandler;
    }

    public void showRaiseState(TrucoLevel proposal) {
        // Each level shows the next raise: DEFAULT shows six, TRUCO nine, SIX twelve. NINE and
        // TWELVE keep the previous image but hide the raise button.
        switch (proposal) {
            case DEFAULT:
                raiseImage.setImageResource(R.drawable.game_button_six);
                raiseButton.setContentDescription(getString(R.string.six_button_description));
                break;
            case TRUCO:
                raiseImage.setImageResource(R.drawable.game_button_nine);
                raiseButton.setContentDescription(getString(R.string.nine_button_description));
                break;
            case SIX:
                raiseImage.setImageResource(R.drawable.game_button_twelve);
                raiseButton.setContentDescription(getString(R.string.twelve_button_description));
                break;
        }
        raiseButton.setVisibility(proposal == TrucoLevel.NINE || proposal == TrucoLevel.TWELVE ? View.GONE : View.VISIBLE);
        buttonsContainer.setVisibility(View.VISIBLE);
        if (isViewPrepared()) {
            CardAnimator.show(buttonsContainer);
        }
        // Armed last, after the container is visible and animating.
        setAwaitingResponse(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_truco_menu, container, false);
        // rootView exists only after inflation, so findButtons must run before bindClickListeners
        // and hideButtons, which use the fields it sets.
        findButtons();
        bindClickListeners();
        hideButtons();
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (playerFragment != null) {
            playerFragment.removeListener(playerListener);
        }
        super.onDestroy();
    }
}
