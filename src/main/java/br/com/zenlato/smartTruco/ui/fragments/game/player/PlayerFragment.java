/*
 * Shared base for one seat's on-screen area at the card table; subclasses inflate a layout, call
 * setReferences from onCreateView, and place the played card through configureCardPosition. The
 * game side drives it through the PlayerView methods: dealing cards from the deck view, playing
 * and returning cards, showing call balloons, the turn indicator and the timer, and filling in the
 * player's name, score and photo. Hand card views live in mCollapsedCards, which shrinks by one
 * view per played card, and setCollapsedCardReferences must rebuild it before each deal. The
 * single Handler runs delayed balloon and progress-bar work, and onDestroy clears all of it.
 */
package br.com.zenlato.smartTruco.ui.fragments.game.player;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.animation.NewAnimationController;
import br.com.zenlato.smartTruco.model.Card;
import br.com.zenlato.smartTruco.model.PlayerProfile;
import br.com.zenlato.smartTruco.state_machine.entity.Game;
import br.com.zenlato.smartTruco.state_machine.entity.Player;
import br.com.zenlato.smartTruco.state_machine.view.PlayerView;
import br.com.zenlato.smartTruco.ui.fragments.game.DeckFragment;
import br.com.zenlato.smartTruco.ui.view.CardView;
import br.com.zenlato.smartTruco.util.DownloadImageTask;
import br.com.zenlato.smartTruco.util.multimedia.SoundManager;
import br.com.zenlato.widget.CircleImageView;
import br.com.zenlato.widget.NewBalloon;
import br.com.zenlato.widget.TimeViewInterface;

import java.util.List;

public abstract class PlayerFragment extends Fragment implements PlayerView {

    /**
     * Upper bound in milliseconds for the profile spinner; a delayed task hides it after this long
     * even if the photo download has not finished.
     */
    private static final long MAX_TIME_SHOWING_IMAGE_PROFILE_PROGRESS_BAR = 5000;

    /**
     * Each value maps to one NewBalloon field, and showBalloon(TypeOfBalloon) picks that balloon
     * by its value.
     */
    public enum TypeOfBalloon {
        TRUCO, SIX, NINE, TWELVE, TIME, YES, NO
    }

    /**
     * Seat of this fragment, used to pick balloon placement and the direction of card animations.
     */
    public enum PlayerPosition {
        BOTTOM, TOP, LEFT, RIGHT
    }

    protected View mRootView;
    protected CardView mPlayedCard;
    /**
     * Views of the cards still in the hand, left to right; it holds three views after
     * setCollapsedCardReferences and one fewer after each played card.
     */
    protected CardView[] mCollapsedCards;
    protected Player mPlayer;
    protected ImageView mTurnIndicator;
    protected CircleImageView mImageProfile;
    protected ProgressBar mImageProfileProgressBar;
    protected TextView mPlayerName;
    protected TextView mPlayerScore;
    protected ViewGroup mBalloonContainer;
    protected TimeViewInterface mTimerView;
    protected NewBalloon mTrucoBalloon;
    protected NewBalloon mSixBalloon;
    protected NewBalloon mNineBalloon;
    protected NewBalloon mTwelveBalloon;
    protected NewBalloon mTimeBalloon;
    protected NewBalloon mYesBalloon;
    protected NewBalloon mNoBalloon;
    /**
     * Cancelled in stopTimer when set; nothing in this class assigns it.
     */
    protected CountDownTimer mExtraTimer;
    /**
     * Created in setReferences, so onDestroy and the delayed tasks depend on onCreateView having
     * run.
     */
    protected Handler mHandler;
    /**
     * Kept so a later profile with a ready photo can cancel a download still in flight.
     */
    protected DownloadImageTask mDownloadImageTask;

    /**
     * Must run after mRootView is inflated; subclasses call it from onCreateView. It also builds
     * all seven balloons over the same container.
     */
    protected void setReferences() {
        mHandler = new Handler();
        mPlayedCard = (CardView) mRootView.findViewById(R.id.played_card);
        mTurnIndicator = (ImageView) mRootView.findViewById(R.id.turn_indicator);
        mImageProfile = (CircleImageView) mRootView.findViewById(R.id.image_profile);
        mImageProfileProgressBar = (ProgressBar) mRootView.findViewById(R.id.user_profile_progress_bar);
        mPlayerName = (TextView) mRootView.findViewById(R.id.player_name);
        mPlayerScore = (TextView) mRootView.findViewById(R.id.player_score);
        mBalloonContainer = (ViewGroup) mRootView.findViewById(R.id.balloon_container);
        mTimerView = (TimeViewInterface) mRootView.findViewById(R.id.timer_view);

        mTrucoBalloon = new NewBalloon(getActivity(), mBalloonContainer, R.layout.truco_balloon_content);
        mSixBalloon = new NewBalloon(getActivity(), mBalloonContainer, R.layout.six_balloon_content);
        mNineBalloon = new NewBalloon(getActivity(), mBalloonContainer, R.layout.nine_balloon_content);
        mTwelveBalloon = new NewBalloon(getActivity(), mBalloonContainer, R.layout.twelve_balloon_content);
        mTimeBalloon = new NewBalloon(getActivity(), mBalloonContainer, R.layout.hour_glass_balloon_content);
        mYesBalloon = new NewBalloon(getActivity(), mBalloonContainer, R.layout.yes_balloon_content);
        mNoBalloon = new NewBalloon(getActivity(), mBalloonContainer, R.layout.no_balloon_content);

        // Card slots start hidden; distributeCards and playCard make them visible only when they
        // hold a card.
        mRootView.findViewById(R.id.played_card).setVisibility(View.INVISIBLE);
        mRootView.findViewById(R.id.left_card).setVisibility(View.INVISIBLE);
        mRootView.findViewById(R.id.middle_card).setVisibility(View.INVISIBLE);
        mRootView.findViewById(R.id.right_card).setVisibility(View.INVISIBLE);
    }

    /**
     * Resets the hand to the three slots, undoing the shrinking done by removeCard; call it before
     * distributeCards for each new deal.
     */
    public void setCollapsedCardReferences() {
        mCollapsedCards = new CardView[3];
        mCollapsedCards[0] = (CardView) mRootView.findViewById(R.id.left_card);
        mCollapsedCards[1] = (CardView) mRootView.findViewById(R.id.middle_card);
        mCollapsedCards[2] = (CardView) mRootView.findViewById(R.id.right_card);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Widths and heights are zero until layout, so positioning waits for the first global
        // layout pass.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so this positioning runs once per
                // resume; later changes come through onConfigurationChanged.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                configureViewsPosition(getResources().getConfiguration());
            }
        });
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        configureViewsPosition(newConfig);
    }

    protected abstract void configureCardPosition(Configuration config);

    /**
     * Places the played card first, then queues a delayed re-anchor for every balloon so open
     * balloons follow the moved views.
     */
    private void configureViewsPosition(Configuration config) {
        configureCardPosition(config);

        configureBalloonPosition(mTrucoBalloon);
        configureBalloonPosition(mSixBalloon);
        configureBalloonPosition(mNineBalloon);
        configureBalloonPosition(mTwelveBalloon);
        configureBalloonPosition(mTimeBalloon);
        configureBalloonPosition(mYesBalloon);
        configureBalloonPosition(mNoBalloon);
    }

    public void showBalloon(TypeOfBalloon type) {
        switch (type) {
            case TRUCO:
                showBalloon(mTrucoBalloon);
                break;

            case SIX:
                showBalloon(mSixBalloon);
                break;

            case NINE:
                showBalloon(mNineBalloon);
                break;

            case TWELVE:
                showBalloon(mTwelveBalloon);
                break;

            case TIME:
                showBalloon(mTimeBalloon);
                break;

            case YES:
                showBalloon(mYesBalloon);
                break;

            case NO:
                showBalloon(mNoBalloon);
                break;

            default:
                break;
        }
    }

    /**
     * Anchors the balloon to the profile image by default; bottom and left seats open it up and to
     * the right, top opens down and to the right, and the right seat opens to the left so it stays
     * on screen.
     */
    private void showBalloon(final NewBalloon balloon) {
        View anchorView = getBalloonAnchorView();

        switch (getPlayerPosition()) {
            case BOTTOM:
                balloon.show(anchorView, NewBalloon.Position.RIGHT_TOP);
                break;

            case TOP:
                balloon.show(anchorView, NewBalloon.Position.RIGHT_BOTTOM);
                break;

            case LEFT:
                balloon.show(anchorView, NewBalloon.Position.RIGHT_TOP);
                break;

            case RIGHT:
                balloon.show(anchorView, NewBalloon.Position.LEFT_TOP);
                break;
        }
    }

    public void dismissBalloons() {
        mTrucoBalloon.dismiss();
        mSixBalloon.dismiss();
        mNineBalloon.dismiss();
        mTwelveBalloon.dismiss();
        mTimeBalloon.dismiss();
        mYesBalloon.dismiss();
        mNoBalloon.dismiss();
    }

    protected View getBalloonAnchorView() {
        return mImageProfile;
    }

    protected abstract PlayerPosition getPlayerPosition();

    /**
     * The 350 ms delay leaves time for the new layout to settle before the balloon measures its
     * anchor again.
     */
    private void configureBalloonPosition(final NewBalloon balloon) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                balloon.update();
            }
        }, 350);
    }

    public void showTurnIndicator() {
        NewAnimationController.animateTurnIndicator(mTurnIndicator, getPlayerPosition());
    }

    public void hideTurnIndicator() {
        mTurnIndicator.clearAnimation();
        mTurnIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * Deals the player's current cards from the deck view, staggering each card's animation and
     * sound. With a start of 200 ms and a step of 100 ms, the three cards begin at 200, 300 and
     * 400 ms. The player must hold no more cards than mCollapsedCards has slots.
     */
    public void distributeCards(long amountAtTheStartOfAnimation, long amountGrowing) {
        List<Card> cards = mPlayer.getCards();
        // The deck view comes from the game's scene singleton, so the scene must already hold a
        // DeckFragment.
        CardView deckCard = ((DeckFragment) Game.getInstance().getScene().getDeck()).getDeckCard();

        for (int i = 0; i < cards.size(); i++) {
            mCollapsedCards[i].setCard(cards.get(i));
            mCollapsedCards[i].setVisibility(View.VISIBLE);

            long startOffset = amountAtTheStartOfAnimation + (i * amountGrowing);
            NewAnimationController.animateDistributeCard(deckCard, mCollapsedCards[i], startOffset, getPlayerPosition(),
                    i);
            SoundManager.getInstance().playDistributeCards(startOffset);
        }
    }

    /**
     * Animates every remaining hand card back, each starting 150 ms after the one before; with two
     * cards and a start of 500, they begin at 500 and 650. It returns true whenever at least one
     * hand card view remains.
     */
    public boolean returnHandCardsToDeck(long startOffset) {
        boolean someCardWillReturnToDeck = false;

        for (CardView cardView : mCollapsedCards) {
            returnCardToDeck(cardView, startOffset, getPlayerPosition());
            startOffset += 150;
            someCardWillReturnToDeck = true;
        }

        return someCardWillReturnToDeck;
    }

    /**
     * Only a visible played card is animated back, and false tells the caller nothing from this
     * seat will move.
     */
    public boolean returnPlayedCardToDeck(long startOffset) {
        boolean someCardWillReturnToDeck = false;

        if (mPlayedCard.getVisibility() == View.VISIBLE) {
            // The played card is always animated as if from the top seat, whatever seat this
            // fragment has.
            returnCardToDeck(mPlayedCard, startOffset, PlayerPosition.TOP);
            someCardWillReturnToDeck = true;
        }

        return someCardWillReturnToDeck;
    }

    /**
     * When the scene is not showing, the card is hidden at once with no animation; otherwise it is
     * hidden when the return animation ends.
     */
    private void returnCardToDeck(final CardView cardView, long startOffset, PlayerPosition playerPosition) {
        CardView deckCard = ((DeckFragment) Game.getInstance().getScene().getDeck()).getDeckCard();

        if (Game.getInstance().getScene().isShowing()) {
            NewAnimationController.animateReturnCardToDeck(cardView, deckCard, startOffset, playerPosition,
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // No need to implement this method.
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            // No need to implement this method.
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            cardView.clearAnimation();
                            cardView.setVisibility(View.INVISIBLE);
                        }
                    });
        } else {
            cardView.clearAnimation();
            cardView.setVisibility(View.INVISIBLE);
        }
    }

    public void hideCardsOnShowingMaoDeOnze() {
        NewAnimationController.animateHideCardsOnShowingMaoDeOnze(mCollapsedCards, getPlayerPosition());
    }

    public void showCardsOnHidingMaoDeOnze() {
        NewAnimationController.animateShowCardsOnHidingMaoDeOnze(mCollapsedCards, getPlayerPosition());
    }

    public void shakeCardsOnShowingMaoDeOnze() {
        NewAnimationController.animateShakeCardsOnShowingMaoDeOnze(mCollapsedCards, getPlayerPosition());
    }

    public void shakeCardsOnHidingMaoDeOnze() {
        NewAnimationController.animateShakeCardsOnHidingMaoDeOnze(mCollapsedCards, getPlayerPosition());
    }

    /**
     * Clears any leftover animation and forces full alpha, since a return animation may have left
     * the view faded, then drops the card from the hand.
     */
    public void playCard(Card card) {
        mPlayedCard.clearAnimation();
        mPlayedCard.setCard(card);
        mPlayedCard.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mPlayedCard.setAlpha(1.0f);
        }

        removeCard(card);
    }

    protected void removeCard(Card card) {
        mCollapsedCards = removeCard(card, mCollapsedCards);
    }

    /**
     * Hides the view holding the card and returns the other views in order in an array one slot
     * shorter; playing the middle of [left, middle, right] yields [left, right]. Expects exactly
     * one view to hold the card.
     */
    protected CardView[] removeCard(Card card, CardView[] currentCollapsedCards) {
        int i = 0;
        CardView[] newCollapsedCards = new CardView[currentCollapsedCards.length - 1];

        for (CardView cardView : currentCollapsedCards) {
            if (cardView.getModelCard().equals(card)) {
                cardView.clearAnimation();
                cardView.setVisibility(View.INVISIBLE);
            } else {
                newCollapsedCards[i] = cardView;
                ++i;
            }
        }

        return newCollapsedCards;
    }

    /**
     * Must run before any use of mPlayer, including the photo copy in setPlayerProfile.
     */
    public void setPlayer(Player player) {
        mPlayer = player;
        setPlayerProfile(player.getTeam().getEntityId(), mPlayer.getPlayerProfile());
    }

    public void setPlayerProfile(int teamId, PlayerProfile playerProfile) {
        if (mPlayerName != null) {
            // Shows only the text before the first underscore, so "Ana_42" appears as "Ana".
            mPlayerName.setText(playerProfile.getName().split("_")[0]);
        }

        // A negative score leaves the previous text in place.
        if (mPlayerScore != null && playerProfile.getScore() >= 0) {
            mPlayerScore.setText(String.valueOf(playerProfile.getScore()));
        }

        if (mImageProfile != null) {
            // Team with entity id 5 gets the yellow stroke, the other team the red one.
            int colorResourceId = teamId == 5 ? R.color.score_yellow : R.color.score_red;
            mImageProfile.setStrokeColor(getResources().getColor(colorResourceId));

            // An already loaded photo takes priority over the URL: any pending download is
            // cancelled so it cannot overwrite this image later.
            if (playerProfile.getPhoto() != null) {
                if (mDownloadImageTask != null) {
                    mDownloadImageTask.cancel(true);
                }

                mImageProfile.setImage(playerProfile.getPhotoDrawable());
                mImageProfileProgressBar.setVisibility(View.GONE);

                // Copies the photo into the bound player's own profile, so mPlayer must be set.
                mPlayer.getPlayerProfile().setPhoto(playerProfile.getPhoto());
            } else if (playerProfile.getPhotoUrl() != null && !playerProfile.getPhotoUrl().isEmpty()) {
                if (mImageProfileProgressBar != null) {
                    mImageProfileProgressBar.setVisibility(View.VISIBLE);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mImageProfileProgressBar.setVisibility(View.GONE);
                        }
                    }, MAX_TIME_SHOWING_IMAGE_PROFILE_PROGRESS_BAR);
                }

                // On success the image is shown and cached as a bitmap in the player's profile, so
                // a later setPlayer can reuse it without downloading; a null image only hides the
                // spinner.
                mDownloadImageTask = new DownloadImageTask(new DownloadImageTask.DownloadImageListener() {
                    @Override
                    public void onDownloadComplete(BitmapDrawable image) {
                        if (image != null) {
                            mImageProfile.setImage(image);
                            mPlayer.getPlayerProfile().setPhoto(image.getBitmap());
                        }

                        mImageProfileProgressBar.setVisibility(View.GONE);
                    }
                });
                mDownloadImageTask.execute(playerProfile.getPhotoUrl());
            }
        }
    }

    /**
     * Only the local player's hand takes clicks; BottomPlayerFragment overrides this.
     */
    public void disableClickInCards() {
    }

    public void startTimer(int seconds) {
        mTimerView.startTimer(seconds);
    }

    /**
     * Stops the visible countdown and also cancels the extra timer when one exists.
     */
    public void stopTimer() {
        mTimerView.stopTimer();
        
        if (mExtraTimer != null) {
            mExtraTimer.cancel();
        }
    }

    /**
     * Replaces name, score and photo with waiting-for-player text and a network icon, shrinking
     * both text views to the waiting size.
     */
    public void showWaitingPlayerInformation() {
        if (mPlayerName != null) {
            mPlayerName.setText(getString(R.string.time_out_waiting));
            mPlayerName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.waiting_player_text_size));
        }

        if (mPlayerScore != null) {
            mPlayerScore.setText(getString(R.string.time_out_player));
            mPlayerScore.setTextColor(Color.WHITE);
            mPlayerScore.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.waiting_player_text_size));
        }

        if (mImageProfile != null) {
            mImageProfile.setImageResource(R.drawable.wifi);
        }
    }

    /**
     * Restores the name and score from the bound player's profile, in yellow at normal size, and
     * clears the image resource set by showWaitingPlayerInformation.
     */
    public void hideWaitingPlayerInformation() {
        PlayerProfile playerProfile = mPlayer.getPlayerProfile();

        if (mPlayerName != null) {
            mPlayerName.setText(playerProfile.getName().split("_")[0]);
            mPlayerName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.player_name_text_size));
        }

        if (mPlayerScore != null) {
            mPlayerScore.setText(String.valueOf(playerProfile.getScore()));
            mPlayerScore.setTextColor(Color.YELLOW);
            mPlayerScore.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.player_name_text_size));
        }

        if (mImageProfile != null) {
            mImageProfile.setImageResource(0);
        }
    }
}
