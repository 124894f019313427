/*
 * Shows the mão de onze decision overlay: the user's three cards face up beside the cards of one
 * or two partners, with accept and fold buttons whose presses go to a MaoDeOnzeController. The
 * click handlers read controller and the layout callback reads playerFragment, so setController
 * and attachPlayerFragment must run before those events arrive. layoutCards and layoutHands size
 * and place the hands, and showCards fills them and opens the buttons for a response. A responding
 * flag, cleared by the first press, lets one response through for each showCards. Whenever the
 * player fragment fires, the overlay is realigned to it and the two buttons are given a shared
 * width.
 */
package br.com.zenlato.smartTruco.ui.fragments.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.controller.game.MaoDeOnzeController;
import br.com.zenlato.smartTruco.animation.common.CardAnimator;
import br.com.zenlato.smartTruco.model.Anchor;
import br.com.zenlato.smartTruco.ui.view.CardLayouts;
import br.com.zenlato.smartTruco.ui.view.CardView;
import br.com.zenlato.smartTruco.util.ViewUtils;
import br.com.zenlato.smartTruco.util.ViewUtils2;
import br.com.zenlato.smartTruco.util.analytics.ClickTracker;
import br.com.zenlato.smarttruco.gamecore.enums.MaoDeOnzeResponse;
import br.com.zenlato.smarttruco.gamecore.model.Card;

import java.util.List;

public class MaoDeOnzeMenuFragment extends BaseFragment {
  /**
   * Receives the responses and the hide request. setController also hands it to the base class.
   */
  private MaoDeOnzeController controller;

  // part of the hierarchy
  private View rootView;

  // whether the buttons currently accept a response
  private boolean responding;

  // the views for the partners and button
  private CardView[] userPlayerCards;
  private CardView[] partnerOneCards;
  private CardView[] partnerTwoCards;
  private View userPlayerHand;
  private View partnerOneHand;
  private View partnerTwoHandLayout;
  private TextView acceptButton;
  private TextView foldButton;

  private PlayerFragment playerFragment;
  private PlayerFragment.Listener playerFragmentListener;

  public void setVisible(boolean visible) {
    if (visible) {
      hideView(rootView);
    } else {
      rootView.setVisibility(View.INVISIBLE);
      rootView.setAnimation(null);
    }
  }

  /**
   * Clearing responding first means a press made during the buttons' fade-out is ignored.
   */
  public void reset() {
    // don't reset controller
    setResponding(false);
    hideView(acceptButton);
    hideView(foldButton);
  }

  public void attachPlayerFragment(PlayerFragment fragment) {
    this.playerFragment = fragment;
    // The listener is kept in a field so onDestroy can remove this same instance from the player
    // fragment.
    this.playerFragmentListener =
        () -> {
          // Position the overlay layer relative to the player layer
          CardLayouts.alignMenuToPlayer(getActivity(), rootView, playerFragment.getView());

          // Align the overlay layer to the player layer
          CardLayouts.adjustMenuMargins(rootView, playerFragment.getView());

          // This runs after the realignment, each time the player fragment calls back.
          adjustButtonWidths();
        };
    this.playerFragment.addListener(playerFragmentListener);
  }

  public void layoutCards() {
    // Every card in the three hands gets the same size from the one card width.
    final int cardWidth = CardLayouts.getCardWidth(getActivity());
    for (CardView card : userPlayerCards) {
      ViewUtils2.setLayoutSize(card, ViewGroup.LayoutParams.WRAP_CONTENT, cardWidth);
    }

    for (CardView card : partnerOneCards) {
      ViewUtils2.setLayoutSize(card, ViewGroup.LayoutParams.WRAP_CONTENT, cardWidth);
    }

    for (CardView card : partnerTwoCards) {
      ViewUtils2.setLayoutSize(card, ViewGroup.LayoutParams.WRAP_CONTENT, cardWidth);
    }

    // Example: a card width of 120 gives an overlap of -60, so each card after the first overlaps
    // half of its left neighbour. The loop uses the user array's length for all three arrays, and
    // each of them has three entries.
    final int overlap = (int) (cardWidth * -.5f);
    for (int i = 1; i < userPlayerCards.length; i++) {
      ViewUtils2.setMargins(userPlayerCards[i], overlap, 0, 0, 0);
      ViewUtils2.setMargins(partnerOneCards[i], overlap, 0, 0, 0);
      ViewUtils2.setMargins(partnerTwoCards[i], overlap, 0, 0, 0);
    }
  }

  public void layoutHands(int numberOfPlayers) {
    // calculate hand positions
    final Anchor parent = new Anchor(rootView.getWidth(), rootView.getHeight());
    if (ViewUtils.isTabletLayout()) {
      ViewUtils2.placeAt(userPlayerHand, parent, 0.5f, 0.75f);

      // Player counts other than 4 and 6 place only the user's hand. With 4 players the second
      // partner's layout is left where it was.
      if (numberOfPlayers == 4) {
        ViewUtils2.placeAt(partnerOneHand, parent, 0.5f, 0.27f);
      } else if (numberOfPlayers == 6) {
        ViewUtils2.placeAt(partnerOneHand, parent, 0.64f, 0.35f);
        ViewUtils2.placeAt(partnerTwoHandLayout, parent, 0.36f, 0.35f);
      }
    } else {
      ViewUtils2.placeAt(userPlayerHand, parent, 0.5f, 0.7f);

      if (numberOfPlayers == 4) {
        ViewUtils2.placeAt(partnerOneHand, parent, 0.5f, 0.3f);
      } else if (numberOfPlayers == 6) {
        ViewUtils2.placeAt(partnerOneHand, parent, 0.8f, 0.38f);
        ViewUtils2.placeAt(partnerTwoHandLayout, parent, 0.2f, 0.38f);
      }
    }
  }

  public void setController(MaoDeOnzeController controller) {
    super.attachGameController(controller);
    this.controller = controller;
  }

  /**
   * hands[0] belongs to the user, and hands[1] and hands[2] to the partners when present. Each
   * hand given must hold at least three cards. Example: with two hands, partner two's cards are
   * made INVISIBLE.
   */
  public void showCards(List<List<Card>> hands, boolean animate) {
    rootView.setVisibility(View.VISIBLE);
    acceptButton.setVisibility(View.VISIBLE);
    foldButton.setVisibility(View.VISIBLE);

    // enable all buttons
    setResponding(true);

    // show all cards
    List<Card> userPlayerHand = hands.get(0);
    List<Card> partnerOneHand = hands.size() >= 2 ? hands.get(1) : null;
    List<Card> partnerTwoHand = hands.size() >= 3 ? hands.get(2) : null;

    for (int i = 0; i < 3; i++) {
      userPlayerCards[i].setVisibility(View.VISIBLE);
      userPlayerCards[i].setCard(userPlayerHand.get(i));
      userPlayerCards[i].setFaceDown(false);

      if (partnerOneHand != null) {
        partnerOneCards[i].setVisibility(View.VISIBLE);
        partnerOneCards[i].setCard(partnerOneHand.get(i));
        partnerOneCards[i].setFaceDown(false);
      } else {
        partnerOneCards[i].setVisibility(View.INVISIBLE);
      }

      if (partnerTwoHand != null) {
        partnerTwoCards[i].setVisibility(View.VISIBLE);
        partnerTwoCards[i].setCard(partnerTwoHand.get(i));
        partnerTwoCards[i].setFaceDown(false);
      } else {
        partnerTwoCards[i].setVisibility(View.INVISIBLE);
      }
    }

    if (animate) {
      CardAnimator.fadeIn(rootView);
    }
  }

  @Override
  protected void onRestoreState() {
    super.onRestoreState();

    // texts to default
    acceptButton.setText(R.string.button_accept);
    // The button texts and every card return to their defaults after the base restore runs.
    foldButton.setText(R.string.button_fold);

    // cards to default
    for (CardView card : userPlayerCards) {
      card.resetToDefault();
    }

    for (CardView card : partnerOneCards) {
      card.resetToDefault();
    }

    for (CardView card : partnerTwoCards) {
      card.resetToDefault();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The root is inflated without being attached and stays INVISIBLE until showCards.
    rootView = inflater.inflate(R.layout.fragment_mao_de_onze, container, false);
    rootView.setVisibility(View.INVISIBLE);

    bindViews();
    setupListeners();
    // responding starts false, so a press before the first showCards does nothing.
    setResponding(false);

    return rootView;
  }

  @Override
  public void onDestroy() {
    // This removes the instance added in attachPlayerFragment, so the player fragment stops
    // calling into this fragment.
    if (playerFragment != null) {
      playerFragment.removeListener(playerFragmentListener);
    }
    super.onDestroy();
  }

  // returns whether a response is allowed and, if so, blocks further responses
  private synchronized boolean consumeResponding() {
    // Being synchronized, two calls cannot both see true, so only one response goes out per
    // showCards.
    if (responding) {
      setResponding(false);
      return true;
    } else {
      return false;
    }
  }

  private void adjustButtonWidths() {
    // Each button needs its text's measured width, truncated to an int, plus its left and right
    // padding. Example: text 80.6 px wide with 16 px padding on each side needs 112. Both buttons
    // take the larger of the two widths.
    int acceptMinWidth =
        (int) acceptButton.getPaint().measureText(acceptButton.getText().toString())
            + acceptButton.getPaddingLeft()
            + acceptButton.getPaddingRight();

    int foldMinWidth =
        (int) foldButton.getPaint().measureText(foldButton.getText().toString())
            + foldButton.getPaddingLeft()
            + foldButton.getPaddingRight();

    int maxWidth = Math.max(acceptMinWidth, foldMinWidth);

    ViewUtils2.setWidth(acceptButton, maxWidth);
    ViewUtils2.setWidth(foldButton, maxWidth);
  }

  // used to enable/disable buttons. When disabled, pressing them doesn't do anything.
  private void setResponding(boolean responding) {
    this.responding = responding;
  }

  private void setupListeners() {
    // A tap anywhere on the overlay outside the buttons asks the controller to hide it.
    ViewUtils.setClickAction(rootView, () -> controller.hide());

    // Buttons
    bindResponseButton(acceptButton, MaoDeOnzeResponse.ACCEPT);
    bindResponseButton(foldButton, MaoDeOnzeResponse.FOLD);
  }

  private void bindResponseButton(final TextView button, final MaoDeOnzeResponse response) {
    button.setOnClickListener(
        view -> {
          // Example: the first tap passes, clears responding, sends the response and records the
          // click. A second tap before the next showCards fails the check and does nothing.
          if (consumeResponding()) {
            controller.respond(response);
            ClickTracker.getInstance().trackClick();
          }
        });
  }

  private void bindViews() {
    // part of the hierarchy
    this.userPlayerHand = rootView.findViewById(R.id.user_player_hand);
    this.partnerOneHand = rootView.findViewById(R.id.partner_one_hand);
    this.partnerTwoHandLayout = rootView.findViewById(R.id.partner_two_hand_layout);
    this.acceptButton = rootView.findViewById(R.id.accept_button);
    this.foldButton = rootView.findViewById(R.id.fold_button);

    // cards
    this.userPlayerCards = new CardView[3];
    // Positions 0, 1 and 2 hold the left, middle and right cards, and layoutCards and showCards
    // rely on exactly three entries.
    this.userPlayerCards[0] = rootView.findViewById(R.id.user_player_left_card);
    this.userPlayerCards[1] = rootView.findViewById(R.id.user_player_middle_card);
    this.userPlayerCards[2] = rootView.findViewById(R.id.user_player_right_card);

    this.partnerOneCards = new CardView[3];
    this.partnerOneCards[0] = rootView.findViewById(R.id.partner_one_left_card);
    this.partnerOneCards[1] = rootView.findViewById(R.id.partner_one_middle_card);
    this.partnerOneCards[2] = rootView.findViewById(R.id.partner_one_right_card);

    this.partnerTwoCards = new CardView[3];
    this.partnerTwoCards[0] = rootView.findViewById(R.id.partner_two_left_card);
    this.partnerTwoCards[1] = rootView.findViewById(R.id.partner_two_middle_card);
    this.partnerTwoCards[2] = rootView.findViewById(R.id.partner_two_right_card);
  }

  private void hideView(final View view) {
    // When canAnimate allows it, the view fades out and becomes INVISIBLE only when the fade ends.
    // Otherwise it becomes INVISIBLE at once. Either way its animation is cleared afterwards.
    if (canAnimate()) {
      CardAnimator.fadeOut(
          view,
          new CardAnimator.AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
              view.setVisibility(View.INVISIBLE);
              view.setAnimation(null);
            }
          });
    } else {
      view.setVisibility(View.INVISIBLE);
      view.setAnimation(null);
    }
  }
}
