package br.com.zenlato.smartTruco.ui.fragments.game;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.FragmentActivity;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.model.PlayerProfile;
import br.com.zenlato.smartTruco.model.Anchor;
import br.com.zenlato.smartTruco.roomaction.FriendshipState;
import br.com.zenlato.smartTruco.engine.players.Player;
import br.com.zenlato.smartTruco.ui.activities.BaseGameActivity;
import br.com.zenlato.smartTruco.ui.view.BalloonView;
import br.com.zenlato.smartTruco.ui.view.CardView;
import br.com.zenlato.widget.CircleImageView;
import br.com.zenlato.widget.CircleTimeView;
import br.com.zenlato.smartTruco.ui.view.SpriteView;
import br.com.zenlato.smartTruco.ui.view.PlayerSlide;
import br.com.zenlato.smartTruco.util.ViewUtils;
import br.com.zenlato.smartTruco.util.SignalResources;
import br.com.zenlato.smartTruco.util.ViewUtils2;
import br.com.zenlato.smartTruco.util.AccessibilityUtils;
import br.com.zenlato.smartTruco.util.effects.DealEffects;
import br.com.zenlato.smartTruco.animation.common.CardAnimator;
import br.com.zenlato.smartTruco.ui.view.CardLayouts;
import br.com.zenlato.smartTruco.widget.toast.SignalAnimator;
import br.com.zenlato.smarttruco.gamecore.enums.Signal;
import br.com.zenlato.smarttruco.gamecore.enums.TeamColor;
import br.com.zenlato.smarttruco.gamecore.model.Card;
import br.com.zenlato.smartTruco.engine.players.Hand;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class PlayerFragment extends BaseFragment
        implements PlayerProfile.PhotoListener {

    @BindView(R.id.main_view)
    View mMainView;
    @BindView(R.id.photo_container)
    View mPhotoContainer;
    @BindView(R.id.photo_top_guideline)
    Guideline mPhotoTopGuideline;
    @BindView(R.id.photo_bottom_guideline)
    Guideline mPhotoBottomGuideline;
    @BindView(R.id.photo)
    CircleImageView mPhotoImageView;
    @BindView(R.id.profile_image_progress_bar)
    ProgressBar mPhotoProgressBar;
    @BindView(R.id.player_name)
    TextView mPlayerName;
    @BindView(R.id.timer_view)
    CircleTimeView mTimerView;
    @BindViews({R.id.expanded_card_1, R.id.expanded_card_2, R.id.expanded_card_3})
    CardView[] mExpandedCardViews;
    @BindViews({R.id.collapsed_card_1, R.id.collapsed_card_2, R.id.collapsed_card_3})
    CardView[] mCollapsedCardViews;
    @BindView(R.id.expanded_cards_container)
    LinearLayout mExpandedCardsContainer;
    @BindView(R.id.collapsed_cards_container)
    View mCollapsedCardsContainer;
    @BindView(R.id.signal_container)
    ConstraintLayout mSignalContainer;
    @BindView(R.id.signal_view)
    SpriteView mSignalView;
    @BindView(R.id.wave_circle)
    View mWaveCircle;
    @BindView(R.id.wifi_image)
    ImageView mWifiImage;


    private Handler handler = new Handler();
    private PlayerSlide profileDialog;
    private BaseGameActivity gameActivity;
    private SignalAnimator signalController;
    private PlayerProfile profile;
    private Player player;
    private Hand hand;

    private View rootView;
    private BalloonView[] balloons;
    private List<Listener> listeners = new ArrayList<>();

    // Last applied card layout and visibility state
    private CardsPosition cardsPosition = CardsPosition.TOP;
    private CardView[] activeCardViews;
    private boolean cardsRevealed;
    private boolean signalHidden;
    private boolean cardsHidden;

    /**
     * Position used when showing the profile dialog
     */
    private PlayerSlide.ProfileDialogAnchor anchor;

    /**
     * View initialization routines
     */
    private void initViews(){
        gameActivity = (BaseGameActivity) getActivity();
        signalController = new SignalAnimator(mSignalView);
        activeCardViews = mCollapsedCardViews;

        // Balloons are indexed by Call ordinal, so every Call constant needs an entry here or
        // showBalloon and layoutBalloons reach a null element.
        balloons = new BalloonView[Call.values().length];
        // FOLD shows a text label instead of an image, so its drawable id is 0; the others pass 0
        // for the text.
        balloons[Call.FOLD.ordinal()] =
                new BalloonView(getActivity(), mPhotoImageView, 0,
                        R.string.button_fold, R.string.no_balloon_description);
        balloons[Call.TRUCO.ordinal()] =
                new BalloonView(getActivity(), mPhotoImageView, R.drawable.call_truco, 0,
                        R.string.truco_balloon_description);
        balloons[Call.SIX.ordinal()] =
                new BalloonView(getActivity(), mPhotoImageView, R.drawable.call_six, 0,
                        R.string.six_balloon_description);
        balloons[Call.NINE.ordinal()] =
                new BalloonView(getActivity(), mPhotoImageView, R.drawable.call_nine, 0,
                        R.string.nine_balloon_description);
        balloons[Call.TWELVE.ordinal()] =
                new BalloonView(getActivity(), mPhotoImageView, R.drawable.call_twelve, 0,
                        R.string.twelve_balloon_description);
        balloons[Call.TIME.ordinal()] =
                new BalloonView(getActivity(), mPhotoImageView, R.drawable.call_hour_glass, 0,
                        R.string.thinking_balloon_description);
        balloons[Call.YES.ordinal()] =
                new BalloonView(getActivity(), mPhotoImageView, R.drawable.call_yes, 0,
                        R.string.yes_balloon_description);
        balloons[Call.NO.ordinal()] =
                new BalloonView(getActivity(), mPhotoImageView, R.drawable.call_no, 0,
                        R.string.no_balloon_description);
    }

    /**
     * Turns the active cards face up or face down.
     *
     * @param revealed True for showing the cards' faces, false for showing their back sides
     */
    public void setCardsRevealed(boolean revealed, boolean animate){
        if (revealed){
            CardAnimator.reveal(activeCardViews, cardsPosition, animate);
        }else{
            CardAnimator.conceal(activeCardViews, cardsPosition, animate);
        }
        // Stored so restoreCardVisibility can apply the same face after a layout change.
        cardsRevealed = revealed;
    }

    /**
     * Shows a player balloon displaying a call from him
     *
     * @param call Indicates which call to show to the player
     */
    public void showBalloon(Call call){
        showBalloon(call, true);
    }

    /**
     * Shows a player balloon displaying a call from him
     *
     * @param call Indicates which call to show to the player
     * @param animate Indicates whether the appearance should be animated
     */
    public void showBalloon(Call call, boolean animate){
        BalloonView balloon = balloons[call.ordinal()];
        // When another balloon is showing, it is hidden and the new one appears without an entry
        // animation, so calls replace each other instead of stacking.
        if (hasVisibleBalloon()){
            setBalloonsVisible(false);
            balloon.show(false, animate);
        }else{
            balloon.show(animate, animate);
        }
    }

    void addListener(Listener listener){
        listeners.add(listener);
    }

    /**
     * Displays the specified cards and hides all the other.
     *
     * @param cards List of cards to be shown
     */
    public void setVisibleCards(List<Card> cards){
        for (CardView cardView : activeCardViews){
            if (cards.contains(cardView.getCard())){
                // While cards are animating, the reveal is delayed 400 ms so the card is not shown
                // in mid-flight.
                if (isAnimating()){
                    rootView.postDelayed(() -> cardView.setVisibility(View.VISIBLE), 400);
                }else{
                    cardView.setVisibility(View.VISIBLE);
                }
            }else{
                cardView.setVisibility(View.GONE);
            }
        }
    }

    public void hideSignal(){
        // A disabled signal stays hidden; the wifi icon is still shown in its place.
        if(!signalHidden) {
            mSignalView.setVisibility(View.INVISIBLE);
        }
        mWifiImage.setVisibility(View.VISIBLE);
    }

    public long hideCardsWithDelay(){
        // duration is taken from the last animated card; delay staggers each card by 150 ms, e.g.
        // 0, 150, 300. Returns 0 when animations are off or no card was visible.
        long duration = 0, delay = 0;
        for (CardView cardView : activeCardViews){
            if (cardView.getVisibility() == View.VISIBLE){
                cardView.setVisibility(View.INVISIBLE);
                if (gameActivity.isAnimationEnabled()){
                    duration = CardAnimator.animateToDeck(cardView, gameActivity.getTableFragment().getDeckContainer(), delay);
                    delay += 150;
                }
            }
        }
        return duration;
    }

    /**
     * Displays the signal meter and plays its image.
     * @see SignalAnimator#play(Signal, float) for more details.
     *
     * @param signal Signal being sent
     * @param signalTime Time in seconds needed to analyse the signal
     * @param animate Indicates whether the appearance should be animated
     */
    public void showSignal(Signal signal, float signalTime, boolean animate){
        float progress;
        if(animate) {
            // Animated progress falls as signalTime grows: 0 gives 1.5, 0.5 gives 1.25, 1 gives
            // 1.0.
            progress = (1F - signalTime) * 0.5f + 1F;
            signalController.play(signal, progress);
            playWaveAnimation(signalTime);
        } else {
            // The 0.0001 term keeps the division finite when signalTime is 1; e.g. signalTime 0.5
            // gives about 2.0, and 1 gives 10000.
            progress = (1F/(1F - signalTime + 0.0001F)) * 1F + 0F;
            signalController.play(signal, progress);
        }

        // Inform the recovered signal to the player
        boolean myHand = hand.isLocalPlayer();
        if (!myHand){
            showSignalMessage(signal, signalTime);
        }
    }

    public void resetBalloons(){
        for (BalloonView balloon : balloons){
            balloon.cancel();
        }
    }

    public void stopSignal(){
        signalController.stop();
    }

    public void showBalloons(){
        setBalloonsVisible(true);
    }

    public void updateTimer(long musicCurrentTime, long musicTotalDuration){
        mTimerView.startTimer((int) (musicTotalDuration - musicCurrentTime));
    }

    public void setBalloonsVisible(boolean visible) { for (BalloonView balloon : balloons) balloon.setVisible(visible); }

    /**
     * Plays a cards dealing animation, hiding and showing them in succession
     *
     * @param delay Initial delay
     * @param animationDuration Interval time between two card animations
     */
    public void animateCardsDealt(long delay, final long animationDuration){
        // Only the first hand.getCards().size() expanded views are hidden here; the loop below
        // hides every active slot in both arrays.
        for (int i = 0; i < hand.getCards().size(); i++){
            mExpandedCardViews[i].setVisibility(View.INVISIBLE);
        }
        View cardDeck = gameActivity.getTableFragment().getDeckContainer();
        for (int i = 0, position; i < activeCardViews.length; i++){
            if (cardsPosition == CardsPosition.EXPANDED_LEFT){
                // In the expanded-left layout, cards are in inverse order
                position = activeCardViews.length - i - 1;
            }else{
                position = i;
            }

            mExpandedCardViews[position].setVisibility(View.INVISIBLE);
            mCollapsedCardViews[position].setVisibility(View.INVISIBLE);

            final int finalPosition = position;
            // Each card appears at delay + i * animationDuration, e.g. delay 200 and duration 150
            // gives 200, 350 and 500 ms for three cards. Posted on the fragment handler so
            // cancelPendingCallbacks and onDestroyView can drop them.
            handler.postDelayed(() -> {
                mExpandedCardViews[finalPosition].setVisibility(View.VISIBLE);
                mCollapsedCardViews[finalPosition].setVisibility(View.VISIBLE);
                CardAnimator.animateDeal(cardDeck, activeCardViews[finalPosition]);
                DealEffects.getInstance().playCardDealt();
            }, delay + (i * animationDuration));
        }
    }

    /**
     * Stops the signal circle animation.
     */
    public void cancelSignalAnimation(){
        if (signalController != null){
            signalController.cancel();
        }
    }

    /**
     * Resets the signal positioning. If the param is {@link Side#LEFT}, the signal is
     * flipped horizontally and aligned to left. Otherwise, align to right.
     *
     * @param direction Which side the signal should play from
     */
    private void updateSignalLayout(Side direction){
        // Manual-params mode is held on only while the margins and bias are changed, then switched
        // off again.
        mSignalView.setSettingParamsManually(true);
        final float signalHorizontalOffsetPercentage = -0.15f;

        // Despite the name, the main view height is used as the base; e.g. height 300 gives a
        // margin of -45 px, pulling the signal past the container edge.
        int windowWidth = mMainView.getLayoutParams().height;
        int signalHorizontalMargin = (int) (windowWidth *
                signalHorizontalOffsetPercentage);

        switch (direction){
            case LEFT:
                // A negative scaleX mirrors the signal so it plays toward the left.
                mSignalContainer.setScaleX(-1);
                ViewUtils2.setMarginsAndGravity(mSignalContainer, signalHorizontalMargin, 0, 0, 0,
                        Gravity.START | Gravity.CENTER_VERTICAL);
                break;
            case RIGHT:
                mSignalContainer.setScaleX(1);
                ViewUtils2.setMarginsAndGravity(mSignalContainer, 0, 0, signalHorizontalMargin, 0,
                        Gravity.END | Gravity.CENTER_VERTICAL);
                break;
        }

        float signalImageBiasCenter = ViewUtils.isExtraLargeScreen() ? 0.65f :
                ViewUtils.isLargeScreen() ? 0.6f : 0.55f;
        ConstraintLayout.LayoutParams signalParams = (ConstraintLayout.LayoutParams)
                mSignalView.getLayoutParams();
        signalParams.horizontalBias = signalImageBiasCenter;
        mSignalView.setLayoutParams(signalParams);

        mSignalView.setSettingParamsManually(false);
    }

    CardView[] getActiveCardViews() { return activeCardViews; }

    /**
     * Resets the timer to its initial state
     */
    public void resetTimer(){
        mTimerView.stopTimer();
    }

    public enum CardsPosition { EXPANDED_LEFT, EXPANDED_TOP, TOP }

    public enum Call { FOLD, TRUCO, SIX, NINE, TWELVE, TIME, YES, NO }

    public enum Side { LEFT, RIGHT }

    public Hand getHand() {
        return hand;
    }

    Player getPlayer() {
        return player;
    }

    /**
     * Hides the specified card.
     *
     * @param card Card from the player's hand that was played in the current hand
     */
    public void hideCard(Card card){
        // Both layouts hold the same cards, so the card is hidden in each, then the overlap is
        // recomputed.
        CardView expandedCardview = CardLayouts.findCardView(mExpandedCardViews, card);
        expandedCardview.setVisibility(View.GONE);
        CardView cardView = CardLayouts.findCardView(mCollapsedCardViews, card);
        cardView.setVisibility(View.GONE);
        layoutExpandedCards();
        updateContentDescription();
    }

    /**
     * Hides the currently visible active cards.
     */
    public void hideActiveCards(){
        for (ImageView cardView : activeCardViews){
            if (cardView.getVisibility() == View.VISIBLE){
                cardView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void showSignal(){
        if(!signalHidden) {
            mSignalView.setVisibility(View.VISIBLE);
        }
        mWifiImage.setVisibility(View.GONE);
    }

    public void setFriendshipNotAvailable(){
        if (profileDialog != null){
            profileDialog.setFriendshipState(FriendshipState.NOT_AVAILABLE);
        }
    }

    public void updateProfileDialog(){
        if (profileDialog != null){
            profileDialog.updatePlayer(player);
            profileDialog.hide();
        }
    }

    /**
     * Shows a message indicating how strong the signal received was.
     *
     * @param signal Signal being sent
     * @param signalTime Time needed to analyse the signal
     */
    private void showSignalMessage(Signal signal, float signalTime){
        if (hand.getTeam().isLocalTeam()){
            // Signal for this player's team
            if (signalTime > 0.4F){
                int signalStringId = R.string.signals_menu_your_team_sent_signal_description;
                gameActivity.showMessage(getSignalText(signalStringId, signal));
            }
        }else{
            // Signal for adversary team
            if (signalTime < 0.3F){
                int signalStringId =
                        R.string.signals_menu_adversary_team_sent_signal_description;
                gameActivity.showMessage(getSignalText(signalStringId, signal));
            }
        }
    }

    void disableSignal(){
        // Set before any view exists; hideCards and the show/hide methods read it, and the null
        // check allows calling this before onCreateView.
        signalHidden = true;
        if (mSignalView != null){
            mSignalView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Removes all callbacks and messages from the UI Thread Handler
     * which are associated with this object.
     */
    public void cancelPendingCallbacks(){
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Restores the cards visibility to what the user intended.
     * This method should be called once the view has been positioned in the layout.
     */
    private void restoreCardVisibility(){
        // Revealed wins over hidden; if neither flag is set nothing is reapplied.
        if (cardsRevealed){
            setCardsRevealed(true, false);
        }else if (cardsHidden){
            setCardsShown(false, false);
        }
    }

    void removeListener(Listener listener){
        listeners.remove(listener);
    }

    private boolean hasVisibleBalloon(){
        for (BalloonView balloon : balloons){
            if (balloon.isShowing()){
                return true;
            }
        }
        return false;
    }

    /**
     * Sets up fresh new cards in the player's hand.
     *
     * @param cards Cards for this player on this hand
     * @param visibleCards Cards which are to be shown to the user
     */
    public void setCards(List<Card> cards, List<Card> visibleCards){
        // Card views are indexed by position in cards, so cards must not outnumber the views in
        // either array.
        for (int i = 0; i < cards.size(); i++){
            Card card = cards.get(i);

            // Show just the cards indicated in the visibleCards list
            int cardVisibility = visibleCards.contains(card) ? View.VISIBLE : View.GONE;

            mExpandedCardViews[i].setCard(card);
            mCollapsedCardViews[i].setCard(card);
            // Old animations are cleared so a fresh deal does not keep earlier transforms.
            mExpandedCardViews[i].clearAnimation();
            mCollapsedCardViews[i].clearAnimation();
            mExpandedCardViews[i].setVisibility(cardVisibility);
            mCollapsedCardViews[i].setVisibility(cardVisibility);
        }
        layoutExpandedCards();
        updateContentDescription();
    }

    /**
     * Shows or hides the cards (based on the first param), optionally animating them
     * to their final state. Unlike {@link #setCardsRevealed}, this changes the cards'
     * visibility instead of which side is shown.
     *
     * @param show True for showing the cards or false to hide them.
     */
    public void setCardsShown(boolean show, boolean animate){
        for (CardView cardView : activeCardViews){
            if (animate){
                CardAnimator.animateVisibility(cardView, show);
            }else{
                cardView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        }
        // Remembered so the hidden state survives a later setupLayout.
        cardsHidden = !show;
    }

    /**
     * Updates the root view's content description with the player's name, the
     * number of cards in the {@link #hand} and, for the local player, their values
     * or a special message for a hand of iron.
     */
    private void updateContentDescription(){
        // Nothing is described until a player is set.
        if (player == null) return;

        Hand hand = this.player.getHand();
        String playerName = this.player.getName();
        String teamMessage;

        if (!hand.isLocalPlayer()){
            teamMessage = getString(R.string.player_game_info_of) + this.player.getTeamName();
        }else{
            teamMessage = "";
        }

        String contentDescription = "";
        // Only counts 0 to 3 add a card-count sentence; any other count gives only the hint text.
        switch (hand.getCards().size()){
            case 3:
                contentDescription += getString(R.string.player_game_info_three_cards_description,
                        playerName, teamMessage);
                break;
            case 2:
                contentDescription += getString(R.string.player_game_info_two_cards_description,
                        playerName, teamMessage);
                break;
            case 1:
                contentDescription += getString(R.string.player_game_info_one_card_description,
                        playerName, teamMessage);
                break;
            case 0:
                contentDescription += getString(R.string.player_game_info_zero_cards_description,
                        playerName, teamMessage);
                break;
        }

        if (hand.isLocalPlayer()){
            // In an iron hand the local player's cards are not listed; only a one- or multi-card
            // message is added.
            if (hand.isIronHand()){
                if (hand.getCards().size() > 1){
                    contentDescription += getString(
                            R.string.player_game_hand_cards_mao_de_ferro_description);
                }else if (hand.getCards().size() > 0){
                    contentDescription += getString(
                            R.string.player_game_hand_card_mao_de_ferro_description);
                }
            }else{
                StringBuilder handCards = new StringBuilder();
                for (Card card : hand.getCards()){
                    String cardDescription = AccessibilityUtils.describeCard(getContext(), card);
                    handCards.append(cardDescription).append(", ");
                }
                if (hand.getCards().size() > 1){
                    contentDescription += getString(R.string.player_game_hand_cards_description,
                            handCards.toString());
                }else if (hand.getCards().size() > 0){
                    contentDescription += getString(R.string.player_game_hand_card_description,
                            handCards.toString());
                }
            }
        }
        contentDescription += getString(R.string.player_game_click_description);
        rootView.setContentDescription(contentDescription);
    }

    private String getSignalText(int textId, Signal signal){
        return getString(textId, player.getName(),
                getString(SignalResources.INSTANCE.getNameRes(signal)));
    }

    /**
     * Opens the profile dialog anchored to the player photo, unless it is
     * already open.
     */
    private void showProfileDialog(){
        FragmentActivity activity = getActivity();
        if (activity != null && profileDialog == null){
            profileDialog = new PlayerSlide(activity);
            profileDialog.setPosition(anchor);
            profileDialog.setProfile(profile);
            profileDialog.setPlayer(player);
            profileDialog.setHideCallback(() -> {
                // Clearing the field on hide lets the next click open a new dialog; a non-null
                // field blocks a second one.
                profileDialog = null;
                return Unit.INSTANCE;
            });
            profileDialog.setFriendshipState(player.getFriendshipState());
            profileDialog.show(activity, mPhotoImageView);
        }
    }

    /**
     * Sets the player profile picture to the given {@link Bitmap}, if any,
     * and hides the photo progress bar.
     *
     * @param photo Instance of the given user's profile picture
     */
    private void setPhoto(Bitmap photo){
        if (photo != null){
            BitmapDrawable photoDrawable = new BitmapDrawable(getResources(), photo);
            mPhotoImageView.setImage(photoDrawable);
        }
        mPhotoProgressBar.setVisibility(View.GONE);
    }

    /**
     * Plays a wave animation starting from the circle which currently displays the user
     * photo and expands in proportion to the signal time while fading out.
     *
     * @param signalTime Time in seconds needed to receive the signal so that
     *                   the animation length can match the sent signal params.
     */
    private void playWaveAnimation(float signalTime){
        // Scale and alpha are reset so a new wave starts from the photo circle even if the last
        // one did not finish.
        mWaveCircle.setScaleX(1F);
        mWaveCircle.setScaleY(1F);
        mWaveCircle.setAlpha(1F);

        // The wave grows to six times its size at signalTime 1, e.g. 0.5 gives 3x over 500 ms
        // while fading to 0.
        float waveScaleFactor = signalTime * 6F;
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", waveScaleFactor);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", waveScaleFactor);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0F);
        ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(mWaveCircle, scaleX, scaleY, alpha);
        animation.setDuration((long) (signalTime * 1000));
        animation.start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Dimensions can change with configuration, so name padding and text size are reread.
        updateNameText();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_player, container, false);
        ButterKnife.bind(this, rootView);
        initViews();
        setPhotoClickListener();
        hideCards();
        updateNameText();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        resetBalloons();
        handler.removeCallbacksAndMessages(null);
        // Releases the signal animator with the view; the handler queue is cleared first so no
        // pending task touches released views.
        signalController.release();
        if (profileDialog != null){
            profileDialog.dismiss();
        }
        if (profile != null){
            profile.removePhotoListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onPhotoDownloadStart() {}

    @Override
    public void onPhotoUpdated() {
        // Photo updates may arrive off the UI thread, so the view change is posted to the handler.
        handler.post(() -> setPhoto(profile.getPhoto()));
    }

    void setFaceDown(boolean faceDown){
        for (CardView cardView : mExpandedCardViews){
            cardView.setFaceDown(faceDown);
        }
        for (CardView cardView : mCollapsedCardViews){
           cardView.setFaceDown(faceDown);
        }
    }

    /**
     * Scales the PlayerFragment layout elements according to the provided
     * scale index.
     *
     * @param scale Height of the main view, used as the base size for the
     *              photo area and the balloons.
     */
    void setLayoutScale(float scale){
        // First, scale the primary (non-text) size elements
        float photoTop = ((ConstraintLayout.LayoutParams) mPhotoTopGuideline.getLayoutParams()).guidePercent;
        float photoBottom = ((ConstraintLayout.LayoutParams) mPhotoBottomGuideline.getLayoutParams()).guidePercent;

        // Guideline percents times scale give pixel bounds, e.g. 0.2 and 0.8 with scale 200 give a
        // 120 px photo plus horizontal padding as width.
        float scaledPhotoTop = photoTop * scale;
        float scaledPhotoBottom = photoBottom * scale;
        float scaledPhotoSize = scaledPhotoBottom - scaledPhotoTop +
                mPhotoContainer.getPaddingLeft() + mPhotoContainer.getPaddingRight();

        int width = (int) scaledPhotoSize;
        int height = (int) scale;

        ViewUtils2.setSize(mMainView, width, height);
        layoutBalloons(scale);

    }

    /**
     * Sizes the player balloons accordingly based on a layout scale index.
     *
     * @param scale Layout scale indication (the value is usually the same
     *              provided to {@link #setLayoutScale(float)} method)
     */
    private void layoutBalloons(float scale){
        int defaultBalloonSize = (int) (scale * 0.55F);
        int largeBalloonSize = (int) (scale * 0.8F);

        for (int i = 0; i < balloons.length; i++){
            // TRUCO and FOLD take the larger height with content-driven width; others are square
            // at 55% of scale, e.g. scale 200 gives 110 px square and 160 px high.
            if (Call.values()[i] == Call.TRUCO || Call.values()[i] == Call.FOLD){
                balloons[i].setSize(ViewGroup.LayoutParams.WRAP_CONTENT, largeBalloonSize);
            }else{
                balloons[i].setSize(defaultBalloonSize, defaultBalloonSize);
            }
        }
    }

    public void registerFragment(){ gameActivity.getPlayersManager().register(this); }

    /**
     * Applies the player name padding and text size from the current resources.
     */
    private void updateNameText(){
        int mainPadding = (int) getResources().getDimension(R.dimen.space_1);
        int secondaryPadding = (int) getResources().getDimension(R.dimen.space_2);
        // The separate vertical padding is used only on wide screens; otherwise all sides share
        // space_1.
        secondaryPadding = ViewUtils.isWideScreen() ? secondaryPadding : mainPadding;
        mPlayerName.setPadding(mainPadding, secondaryPadding, mainPadding,
                secondaryPadding);
        int playerNameSize = getResources()
                .getDimensionPixelSize(R.dimen.game_player_name_text_size);
        mPlayerName.setTextSize(TypedValue.COMPLEX_UNIT_PX, playerNameSize);
    }

    /**
     * Sets a new player for this PlayerFragment instance.
     *
     * @param player Player that this fragment should be bound to.
     */
    public void setPlayer(Player player){
        // The base class is attached first; hand is cached from the player and read later by the
        // layout and signal code.
        super.attachPlayer(player);
        this.player = player;
        this.hand = player.getHand();
    }

    /**
     * Sets a PlayerProfile instance which provides the fragment with the player photo.
     * @param photoBorderColor Color for the stroke which surrounds the player picture
     * @param profile Instance that describe the given player's profile
     */
    public void setProfile(TeamColor photoBorderColor, PlayerProfile profile){
        // The old profile listener is removed first so a replaced profile no longer updates this
        // view.
        if (this.profile != null){
            this.profile.removePhotoListener(this);
        }

        this.profile = profile;
        profile.addPhotoListener(this);
        // Needs setPlayer first, since player and hand are read here.
        mPlayerName.setText(player.getDisplayName());

        int nameBackgroundRes = hand.getTeam().getColor() == TeamColor.YELLOW ?
                R.drawable.player_name_yellow_background :
                R.drawable.player_name_red_background;
        mPlayerName.setBackgroundResource(nameBackgroundRes);
        int resColor = photoBorderColor == TeamColor.YELLOW ?
                R.color.score_yellow : R.color.score_red;
        mPhotoImageView.setStrokeColor(getResources().getColor(resColor));
        if (profile.getPhoto() != null){
            setPhoto(profile.getPhoto());
        }else{
            Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.user_default);
            setPhoto(defaultBitmap);
            if (profile.isDownloadingPhoto()) {
                mPhotoProgressBar.setVisibility(View.VISIBLE);
                // The spinner is hidden after 5 s even if the download never reports back.
                handler.postDelayed(() -> mPhotoProgressBar.setVisibility(View.GONE), 5000L);
            }
        }
        if (profileDialog != null){
            profileDialog.setProfile(profile);
        }
        updateContentDescription();
    }

    @Override
    protected void onUpdate() {
        super.onUpdate();
        updateContentDescription();
    }

    private void setPhotoClickListener(){
        mPhotoContainer.setOnClickListener(v -> showProfileDialog());
    }

    /**
     * Overlaps the expanded cards that are still in the hand. Nothing is done
     * when the cards are in the top position.
     */
    private void layoutExpandedCards(){
        if (cardsPosition == CardsPosition.TOP){
            return;
        }

        final float overlapAmount = -0.7F;
        // 1.397 is the card height-to-width ratio; each card after the first in the hand is pulled
        // left by 70% of that width so cards overlap.
        float cardHeight = mExpandedCardsContainer.getLayoutParams().height / 1.397F;
        int overlapMargin = (int) (cardHeight * overlapAmount);

        // Sets each of the cards to its margin position
        boolean skipMargin = true;
        for (CardView cardView : mExpandedCardViews){
            if (hand == null || !hand.getCards().contains(cardView.getCard())){
                continue;
            }
            if (skipMargin){
                ViewUtils2.setMargins(cardView, 0, 0, 0, 0);
                skipMargin = false;
            }else{
                ViewUtils2.setMargins(cardView, overlapMargin, 0, 0, 0);
            }
        }
    }

    /**
     * Sizes and offsets the expanded cards container based on the photo
     * guidelines and the card proportions.
     */
    private void layoutExpandedContainer(){
        float containerHeight = mMainView.getLayoutParams().height;

        // Photo area bounds taken from the guidelines
        ConstraintLayout.LayoutParams topGuidelineParams = (ConstraintLayout.LayoutParams)
                mPhotoTopGuideline.getLayoutParams();
        float topGuidePosition = containerHeight * topGuidelineParams.guidePercent;
        ConstraintLayout.LayoutParams bottomGuidelineParams =
                (ConstraintLayout.LayoutParams) mPhotoBottomGuideline.getLayoutParams();
        float containerPhotoHeight = containerHeight * bottomGuidelineParams.guidePercent -
                topGuidePosition;

        float containerAvailableHeight = containerHeight - topGuidePosition;

        final float cardHeightProportion = 1.397F;
        final float visibleCardPercentage = -0.7F;
        // The card height here is used as card width; width totals three cards minus two overlaps,
        // e.g. width 100 gives 300 - 140 = 160 px.
        float cardHeight = containerAvailableHeight / cardHeightProportion;
        float cardVisiblePart =  cardHeight * visibleCardPercentage;

        // Three cards wide, minus the overlap of the two cards laid over the others
        int totalCardsWidth = (int) ((3 * cardHeight) + (2 * cardVisiblePart));
        int totalCardsHeight = (int) containerAvailableHeight;

        float offsetTop = topGuidePosition;
        float offsetLeft = 0;

        // Set the layout changes for each of the card positions
        switch (cardsPosition){
            case TOP:
                offsetTop = 0;
                break;
            case EXPANDED_TOP:
                // Expanded-top raises the cards by 35% of the available height above the photo.
                offsetTop = -0.35F * containerAvailableHeight;
                mExpandedCardsContainer.setGravity(Gravity.CENTER_HORIZONTAL);
                ViewUtils2.setLayoutGravity(mMainView, Gravity.CENTER_HORIZONTAL);
                break;
            case EXPANDED_LEFT:
                float correctionFactor = 0.54F;
                // Expanded-left pushes the container right margin by 54% of the photo height.
                offsetLeft = containerPhotoHeight * correctionFactor;
                mExpandedCardsContainer.setGravity(Gravity.END);
                ViewUtils2.setLayoutGravity(mMainView, Gravity.END);
                break;
        }

        ViewUtils2.setSize(mExpandedCardsContainer, totalCardsWidth, totalCardsHeight);
        ViewUtils2.setMargins(mExpandedCardsContainer, 0, (int) offsetTop, (int) offsetLeft, 0);
        layoutExpandedCards();
    }

    /**
     * Hides all the cards in the player's hand, both collapsed and expanded version.
     * Should be called before the cards have its content filled.
     */
    private void hideCards(){
        for (ImageView cardView : mExpandedCardViews){ cardView.setVisibility(View.INVISIBLE); }
        for (ImageView cardView : mCollapsedCardViews){ cardView.setVisibility(View.INVISIBLE); }
        if (signalHidden){
            mSignalView.setVisibility(View.GONE);
        }
    }

    /**
     * Switches between the collapsed and expanded card views according to
     * the given position.
     *
     * @param cardsPosition The new cards positioning
     */
    private void setCardsPosition(CardsPosition cardsPosition) {
        // The field is set first because layoutExpandedContainer reads it.
        this.cardsPosition = cardsPosition;
        if (cardsPosition == CardsPosition.TOP){
            activeCardViews = mCollapsedCardViews;
            mCollapsedCardsContainer.setVisibility(View.VISIBLE);
            mExpandedCardsContainer.setVisibility(View.GONE);
            // Make sure that cards' translation will be properly reset
            for (ImageView cardView : mExpandedCardViews){
                cardView.clearAnimation();
            }
        }else{
            activeCardViews = mExpandedCardViews;
            mExpandedCardsContainer.setVisibility(View.VISIBLE);
            // Collapsed cards become INVISIBLE rather than GONE here, so they still take up space
            // in the layout.
            mCollapsedCardsContainer.setVisibility(View.INVISIBLE);
            for (ImageView cardView : mCollapsedCardViews){
                cardView.clearAnimation();
            }
            layoutExpandedContainer();
        }
   }

    /**
     * Changes the player's layout: card position, signal side, balloon side,
     * root position and profile dialog anchor.
     *
     * @param rootAnchor Main view parent anchor for its positioning
     * @param horizontalBias Factor applied to the anchor's x coordinate
     * @param verticalBias Factor applied to the anchor's y coordinate
     * @param cardsPosition Indicates where to place the player's cards
     * @param signalSide Indicates from what side the signal should play
     * @param balloonSide The balloon side is specified with the provided
     *                    enum value.
     * @param profileDialogAnchor Indicates which side this player's slide
     *                            dialog should be anchored to.
     */
    void setupLayout(Anchor rootAnchor, float horizontalBias, float verticalBias,
                     CardsPosition cardsPosition, Side signalSide, BalloonView.BalloonPosition balloonSide,
                     PlayerSlide.ProfileDialogAnchor profileDialogAnchor){
        // Arrange the panel positions and sizes
        setCardsPosition(cardsPosition);

        // Setup the signal's default position
        updateSignalLayout(signalSide);

        // Setup the balloon position
        setBalloonPosition(balloonSide);

        // Arrange the layout taking into account screen characteristics
        positionRoot(rootAnchor, horizontalBias, verticalBias);

        restoreCardVisibility();

        anchor = profileDialogAnchor;
        if (profileDialog != null){
            profileDialog.setPosition(anchor);
        }
    }

    /**
     * Sets the positioning for this player balloon. Note that calling this method
     * does not necessarily imply the balloon will be visible.
     *
     * @see #showBalloon
     *
     * @param position Specifies which direction the balloon tip should point to
     */
    private void setBalloonPosition(BalloonView.BalloonPosition position){
        for (BalloonView balloon : balloons){
            balloon.setPosition(position);
        }
    }

    /**
     * Positions the player's root view so that its center matches the anchor
     * point scaled by the given biases.
     *
     * @param rootAnchor Root view anchor point
     * @param horizontalBias Factor applied to the anchor's x coordinate
     * @param verticalBias Factor applied to the anchor's y coordinate
     */
    private void positionRoot(Anchor rootAnchor, float horizontalBias, float verticalBias){
        int densitySpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // The root is measured with the same spec for both axes to get a size before it is laid
        // out, so its center can be placed on the anchor.
        rootView.measure(densitySpec, densitySpec);

        int metricsHeight = rootView.getMeasuredHeight();
        int metricsWidth = rootView.getMeasuredWidth();

        // Set to position the centre of the root to its anchor point
        int marginLeft = (int) (rootAnchor.getX() * horizontalBias) - metricsWidth / 2;
        int marginTop = (int) (rootAnchor.getY() * verticalBias) - metricsHeight / 2;

        ViewUtils2.setMargins(rootView, marginLeft, marginTop, 0, 0);

        // Runs once the root view has been laid out at its new position
        ViewUtils.runOnLayout(rootView, this::onCardsPositioned);
    }

    /**
     * Refreshes the profile dialog, if open, and notifies the listeners that
     * the layout has changed.
     */
    private void onCardsPositioned(){
        // An open dialog is refreshed and hidden, then reopened at the new photo position.
        if (profileDialog != null){
            updateProfileDialog();
            showProfileDialog();
        }
        for (Listener listener: listeners){
            listener.onLayoutChanged();
        }
    }

    /**
     * Notified after each setupLayout once the root has been laid out.
     */
    public interface Listener{
        /**
         * To be called whenever the fragment layout has been
         * recalculated.
         */
        void onLayoutChanged();
    }
}
