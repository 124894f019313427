/*
 * Shows the local player's hand of up to three cards with fold and raise buttons, and turns taps
 * on them into GameController actions. Input is gated by the canPlay flag. enableMenu shows the
 * buttons and cards and sets the flag. playCard, fold and askTruco each pass through consumeTurn,
 * which clears the flag, so one action gets through per enable. hideMenu hides the buttons, hides
 * or animates the hand and clears the flag. The attached PlayerFragment's listener positions the
 * menu, and the opponent fragment's card views serve as animation endpoints. Methods that read
 * gameController need setGameController to have run first.
 */
package br.com.zenlato.smartTruco.ui.fragments.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.animation.common.CardAnimator;
import br.com.zenlato.smartTruco.game.controller.GameController;
import br.com.zenlato.smartTruco.ui.view.CardLayouts;
import br.com.zenlato.smartTruco.ui.view.CardView;
import br.com.zenlato.smartTruco.util.analytics.ClickTracker;
import br.com.zenlato.smartTruco.util.multimedia.VibrateManager;
import br.com.zenlato.smartTruco.util.ViewUtils;
import br.com.zenlato.smartTruco.util.ViewUtils2;
import br.com.zenlato.smarttruco.gamecore.model.Card;
import br.com.zenlato.smartTruco.engine.match.TrucoLevel;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class PlayMenuFragment extends BaseFragment {

    private View rootView;

    private View cardsContainer;
    private View buttonsContainer;
    private TextView foldButton;
    private View raiseButton;
    private ImageView raiseImage;
    /**
     * Filled in bindViews with exactly three views; setHand assigns cards to them by index.
     */
    private CardView[] cardViews;

    /**
     * Stays null until setOpponent is called; while null, hand changes happen without movement
     * animations.
     */
    private PlayerFragment opponent;
    private PlayerFragment player;

    /**
     * Kept so onDestroyView can remove the same listener instance it added.
     */
    private PlayerFragment.Listener playerListener;

    private GameController gameController;

    /**
     * Written only through setCanPlay and read by consumeTurn.
     */
    private boolean canPlay;

    /**
     * Finds this menu's view for each card the controller reports in hand. With no opponent those
     * views are simply hidden. Otherwise the work waits for opponent.runWhenReady: the views are
     * hidden, and when animate and canAnimate both hold, hand view i is animated toward the
     * opponent's active card view for the same card, using the opponent view's translationY.
     */
    private void animateCardsDeal(boolean animate) {
        List<Card> handCards = gameController.getHandCards();
        if (opponent == null) {
            for (Card handCard : handCards) {
                ImageView cardInHand = CardLayouts.findCardView(cardViews, handCard);
                cardInHand.setVisibility(View.INVISIBLE);
            }
        } else {
            // This local list shadows the field and is built before the deferred callback runs, so
            // the callback uses the views matched at call time.
            List<CardView> cardViews = new ArrayList<>();
            for (Card handCard : handCards) {
                CardView cardView = CardLayouts.findCardView(this.cardViews, handCard);
                cardViews.add(cardView);
            }
            opponent.runWhenReady(() -> {
                for (CardView cardView : cardViews) {
                    cardView.setVisibility(View.INVISIBLE);
                }
                if (animate) {
                    if (canAnimate()) {
                        List<CardView> dealtCardViews = new ArrayList<>();
                        for (Card dealtCard : handCards) {
                            CardView dealtCardView = CardLayouts.findCardView(opponent.getActiveCardViews(),
                                    dealtCard);
                            dealtCardViews.add(dealtCardView);
                        }

                        for (int i = 0; i < handCards.size(); ++i) {
                            CardView dealtCardView = dealtCardViews.get(i);
                            CardAnimator.animateToHand(cardViews.get(i), dealtCardView,
                                    opponent.getView().getTranslationY());
                        }
                        // The tracker receives a fixed 400, not a value read back from the
                        // animator.
                        final long animationDuration = 400;
                        ClickTracker.getInstance().trackCardsMoved(animationDuration);
                    }
                }
                // The callback is typed as a Kotlin function returning Unit, so it has to return
                // Unit.INSTANCE.
                return Unit.INSTANCE;
            });
        }
    }

    private void playCard(CardView view) {
        if (consumeTurn()) {
            gameController.getGame().getLogger().log("handleUiPlayCard from PlayMenuFragment.onClickCard - Current player: " + gameController.getGame().getCurrentPlayer().getName() + " - Played card: " + view.getCard());
            // Sends whether the view is currently face down along with the card.
            gameController.playCard(view.getCard(), view.isFaceDown());
        }
    }

    private void fold() {
        if (consumeTurn()) {
            gameController.getGame().getLogger().log("handleUiFold from setEvents - Current player: " + gameController.getGame().getCurrentPlayer().getName());
            gameController.fold();
            ClickTracker.getInstance().trackFold();
        }
    }

    /**
     * When flipping is allowed, every other card is turned face up before this one flips, so at
     * most one card is ever face down. Returning true consumes the long press, so the click
     * listener does not also play the card.
     */
    private boolean onCardLongPress(CardView cardView) {
        if (gameController.canFlipCards()) {
            for (CardView view : cardViews) {
                if (view != cardView) {
                    view.setFaceDown(false);
                }
            }
            cardView.flip();
            VibrateManager.getInstance().cardHideVibration();
            ClickTracker.getInstance().trackCardFlip();
        } else {
            VibrateManager.getInstance().cardHideFailVibration();
        }
        return true;
    }

    private void askTruco() {
        if (consumeTurn()) {
            // As the state-machine screen's menu does, the buttons go while the truco is answered.
            hideButtons(true);
            gameController.getGame().getLogger().log("handleUiTrucoAsk from setEvents - Current player: " + gameController.getGame().getCurrentPlayer().getName());
            gameController.askTruco();
        }
    }

    // Lets a single action through per enabled turn, then blocks further input.
    private synchronized boolean consumeTurn() {
        if (canPlay) {
            setCanPlay(false);
            return true;
        }
        return false;
    }

    /**
     * Measures the button's current text and the fixed string "TRUCOOO" with the button's paint,
     * then adds the left and right padding. Both buttons get the larger of the two widths. For
     * example, text of 80 px, "TRUCOOO" of 120 px and padding of 10 px per side give 100 and 140,
     * so both buttons become 140 px wide.
     */
    private void adjustFoldButtonWidth() {
        final String ESTREMO = "TRUCOOO";
        final String PIEDRA = foldButton.getText().toString();
        float pedra = foldButton.getPaint().measureText(PIEDRA);
        int pedraWidth = (int) pedra + foldButton.getPaddingLeft() + foldButton.getPaddingRight();
        float estremo = foldButton.getPaint().measureText(ESTREMO);
        int estremoWidth = (int) estremo + foldButton.getPaddingLeft() + foldButton.getPaddingRight();
        int maxWidth = Math.max(pedraWidth, estremoWidth);
        ViewUtils2.setWidth(foldButton, maxWidth);

        ViewUtils2.setWidth(raiseButton, maxWidth);
    }

    /**
     * Each card view is sized with the width from CardLayouts and WRAP_CONTENT and given side
     * margins of 10% of that width. A 200 px card gets 20 px on the left and right.
     */
    private void resizeCards() {
        final float PERCENT = 0.1f;
        int cardHandWidth = CardLayouts.getCardWidth(getActivity());
        int margin = (int) (cardHandWidth * PERCENT);
        for (CardView view : cardViews) {
            ViewUtils2.setSize(view, ViewGroup.LayoutParams.WRAP_CONTENT, cardHandWidth);
            ViewUtils2.setMargins(view, margin, 0, margin, 0);
        }
    }

    private void setListeners() {

        // Resizing waits for the root view's layout pass instead of running while the views are
        // being set up.
        ViewUtils.runOnLayout(rootView, () ->
                resizeCards());


        for (ImageView cardView : cardViews) {
            cardView.setOnClickListener(view ->
                    playCard((CardView) view));
            // The long-press handler's return value decides whether a click follows.
            cardView.setOnLongClickListener(view -> onCardLongPress((CardView) view));
        }

        foldButton.setOnClickListener(v -> fold());

        raiseButton.setOnClickListener((v) -> askTruco());
    }

    /**
     * Starting state after inflation: buttons and cards are invisible, haptic feedback is off on
     * the cards, and no input is accepted.
     */
    private void hideAll() {
        buttonsContainer.setVisibility(View.INVISIBLE);

        for (ImageView iv : cardViews) {
            iv.setVisibility(View.INVISIBLE);
            iv.setHapticFeedbackEnabled(false);
        }
        setCanPlay(false);
    }

    private void bindViews() {
        cardsContainer = rootView.findViewById(R.id.cards_container);
        buttonsContainer = rootView.findViewById(R.id.buttons_container);
        foldButton = rootView.findViewById(R.id.fold_button);
        raiseButton = rootView.findViewById(R.id.raise_button);
        raiseImage = rootView.findViewById(R.id.raise_image);
        cardViews = new CardView[3];
        cardViews[0] = rootView.findViewById(R.id.card_1);
        cardViews[1] = rootView.findViewById(R.id.card_2);
        cardViews[2] = rootView.findViewById(R.id.card_3);
    }

    /**
     * The image and description show the next step above the hand's current level: DEFAULT shows
     * truco, TRUCO shows six, SIX shows nine and NINE shows twelve. Any other level leaves the
     * previous image and description in place.
     */
    private void updateRaiseButton(TrucoLevel handTrucoLevel) {
        switch (handTrucoLevel) {
            case DEFAULT:
                raiseImage.setImageResource(R.drawable.game_button_truco);
                raiseButton.setContentDescription(getString(R.string.truco_button_description));
                break;
            case TRUCO:
                raiseImage.setImageResource(R.drawable.game_button_six);
                raiseButton.setContentDescription(getString(R.string.six_button_description));
                break;
            case SIX:
                raiseImage.setImageResource(R.drawable.game_button_nine);
                raiseButton.setContentDescription(getString(R.string.nine_button_description));
                break;
            case NINE:
                raiseImage.setImageResource(R.drawable.game_button_twelve);
                raiseButton.setContentDescription(getString(R.string.twelve_button_description));
                break;
        }
    }

    private void showButtons(boolean animate, boolean trucoCanBeCalled,
                             TrucoLevel handTrucoLevel) {
        updateRaiseButton(handTrucoLevel);
        // GONE rather than INVISIBLE, so a hidden raise button takes up no space in the container.
        raiseButton.setVisibility(trucoCanBeCalled ? View.VISIBLE : View.GONE);

        // The raise button is refreshed on every call, but the fade-in runs only when the
        // container was not already visible, so repeated calls do not replay it.
        if (buttonsContainer.getVisibility() != View.VISIBLE) {
            buttonsContainer.setVisibility(View.VISIBLE);
            if (animate) {
                if (canAnimate()) {
                    CardAnimator.fadeIn(buttonsContainer);
                }
            }
        }
    }

    /**
     * Makes the view of every card in hand visible at once. When animate and canAnimate both hold
     * and an opponent is set, each view i animates from the opponent's active card view holding
     * the same card. Without an opponent the cards just appear.
     */
    private void showCards(boolean animate) {
        List<Card> handCards = gameController.getHandCards();
        List<CardView> cards = new ArrayList<>();
        for (Card handCard : handCards) {
            CardView card = CardLayouts.findCardView(cardViews, handCard);
            card.setVisibility(View.VISIBLE);
            cards.add(card);
        }
        if (animate) {
            if (canAnimate()) {
                if (opponent != null) {
                    List<CardView> dealtCardViews = new ArrayList<>();
                    for (Card dealtCard : handCards) {
                        CardView dealtCardView = CardLayouts.findCardView(opponent.getActiveCardViews(),
                                dealtCard);
                        dealtCardViews.add(dealtCardView);
                    }
                    for (int i = 0; i < handCards.size(); i++) {
                        CardView dealtCardView = dealtCardViews.get(i);
                        CardAnimator.animateFromHand(cards.get(i), dealtCardView);
                    }
                    final long animationDuration = 400;
                    ClickTracker.getInstance().trackCardsMoved(animationDuration);
                }
            }
        }
    }

    public View getCardsContainer() {
        return cardsContainer;
    }

    public CardView[] getCards() {
        return cardViews;
    }

    public View getRaiseButton() {
        return raiseButton;
    }

    /**
     * Buttons are hidden first, then the hand is hidden or animated, and input is blocked last.
     */
    public void hideMenu(boolean animate) {
        hideButtons(animate);
        animateCardsDeal(animate);
        setCanPlay(false);
    }

    public void hideButtons(boolean animate) {
        // The visibility check makes this a no-op when the buttons are already hidden, so a second
        // call neither repeats the fade-out nor resets anything.
        if (buttonsContainer.getVisibility() != View.INVISIBLE) {
            buttonsContainer.setVisibility(View.INVISIBLE);
            if (animate) {
                if (canAnimate()) {
                    CardAnimator.fadeOut(buttonsContainer);
                }
            }
        }
    }

    /**
     * Matches by equals against each view's card. clearAnimation drops any animation still
     * attached, so the view goes invisible at once.
     */
    public void hideCard(Card card) {
        for (CardView cardView : cardViews) {
            if (card.equals(cardView.getCard())) {
                cardView.clearAnimation();
                cardView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The listener aligns the root view to the player's view, adjusts its margins and then
     * equalises the button widths. It runs whenever the player fragment notifies its listeners.
     */
    public void attachPlayer(PlayerFragment playerFragment) {

        this.player = playerFragment;
        playerListener = () -> {
            CardLayouts.alignMenuToPlayer(getActivity(), rootView,
                    player.getView());
            CardLayouts.adjustMenuMargins(rootView,
                    player.getView());
            adjustFoldButtonWidth();
        };
        player.addListener(playerListener);
    }

    /**
     * With N cards, views 0 to N-1 get the cards but stay invisible until showCards; the remaining
     * views lose their card and become GONE. Two cards leave the third view GONE with a null card,
     * and cards beyond the third are ignored.
     */
    public void setHand(List<Card> cards) {

        for (int i = 0; i < cardViews.length; i++) {
            if (i < cards.size()) {
                cardViews[i].setCard(cards.get(i));
                cardViews[i].setVisibility(View.INVISIBLE);
            } else {
                cardViews[i].setCard((Card) null);
                cardViews[i].setVisibility(View.GONE);
            }
        }
    }

    public void setCanPlay(boolean canPlay) {
        this.canPlay = canPlay;
    }

    public void setGameController(GameController gameController) {
        // The controller is also handed to the base class, which keeps its own reference.
        super.attachGameController(gameController);
        this.gameController = gameController;
    }

    /**
     * Package-private, so only classes in this package can set the opponent used for animations.
     */
    void setOpponent(PlayerFragment opponent) {
        this.opponent = opponent;
    }

    /**
     * Buttons and cards are shown before input is enabled, so a tap cannot be accepted while the
     * menu is still hidden.
     */
    public void enableMenu(boolean animate, boolean trucoCanBeCalled,
                           TrucoLevel handTrucoLevel) {
        showButtons(animate, trucoCanBeCalled, handTrucoLevel);
        showCards(animate);
        setCanPlay(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to its
        // container.
        rootView = inflater.inflate(R.layout.fragment_play_menu, container, false);

        bindViews();
        setListeners();
        // Runs after bindViews, because it reads the card views and the button container.
        hideAll();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // player is null if attachPlayer was never called, and then there is no listener to
        // remove.
        if (player != null) {
            player.removeListener(playerListener);
        }
        super.onDestroyView();
    }

    @Override
    protected void onRestoreState() {
        // After the base state is restored, the fold button text is reset and every card is
        // returned to its default face.
        super.onRestoreState();
        foldButton.setText(R.string.button_fold);
        for (CardView cardView : cardViews) {
            cardView.resetFace();
        }
    }
}
