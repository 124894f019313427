/*
 * Shows a collapsible panel of quick Truco rules. A button fades in a menu of topics, and each
 * topic swaps the menu for a card that explains one rule for the current variant. The truco type
 * and deck type from setGameInfo decide which buttons, texts, images and spoken descriptions
 * appear. The open flag and the id of the shown card (0 for the menu) survive a configuration
 * change, when the view is rebuilt from scratch and the same state is restored. Registered
 * listeners hear onOpening before the opening fade and onOpened after it, and onClosed after the
 * closing fade.
 */
package br.com.zenlato.smartTruco.ui.fragments.game;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.animation.common.CardAnimator;
import br.com.zenlato.smartTruco.ui.fragments.BaseFragment;
import br.com.zenlato.smartTruco.ui.view.CustomTextView;
import br.com.zenlato.smartTruco.ui.view.HelpCardsButton;
import br.com.zenlato.smartTruco.util.AccessibilityUtils;
import br.com.zenlato.smartTruco.util.Tracker.EventLogger;
import br.com.zenlato.smarttruco.gamecore.enums.DeckType;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType;

import java.util.ArrayList;
import java.util.List;

/** Fragment that shows quick rules for Truco. */
public class HelpCardsFragment extends BaseFragment {
  /** Represents an object listening for Help Cards events. */
  public interface HelpCardsListener {
    /**
     * Called when the fragment has opened completely, that is, the help cards content is fully
     * visible.
     */
    void onOpened();

    /**
     * Called when the fragment is starting to open, that is, before animating the help cards
     * content in.
     */
    void onOpening();

    /**
     * Called when the fragment has closed completely, that is, the help cards content is fully
     * hidden.
     */
    void onClosed();
  }

  /**
   * Holds what inflate returned with a container attached, which is the container itself: either
   * the FrameLayout from onCreateView or the fragment's view after a configuration change.
   */
  private View rootView;
  /**
   * Topic cards are inflated into this view; showLayout(0) removes whatever sits at index 1 and
   * keeps index 0.
   */
  private FrameLayout helpCardsContainer;
  private View contentView;
  private Button openButton;
  private View helpCardsMenu;
  private HelpCardsButton maoDeDezButton;
  private HelpCardsButton maoDeOnzeButton;
  private HelpCardsButton maoDeFerroButton;
  private HelpCardsButton manilhaButton;
  private HelpCardsButton callTrucoButton;
  private HelpCardsButton highestCardButton;

  /**
   * Set before the fades start, so isOpen already reports the new state while an animation runs.
   */
  private boolean open;
  private List<HelpCardsListener> listeners;
  private TrucoType trucoType;
  private DeckType deckType;
  /**
   * 0 means the topic menu; any other value is the layout resource of the card being shown, kept
   * so setupView can show it again after a rebuild.
   */
  private int currentLayout;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The list is created here, so addListener works only after onCreate.
    listeners = new ArrayList<>();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The layout goes into a frame of its own, which is the fragment's view; the fragment manager
    // puts that frame into the container.
    setupView(new FrameLayout(inflater.getContext()));
    return rootView;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // When isViewPrepared reports false, the rebuild is skipped and an event is logged with the
    // class name and the added and not-detached flags, for example "HelpCardsFragment,true,true".
    if (!isViewPrepared()) {
      EventLogger.logEvent(
          "view_not_prepared_in_config_changed",
          String.format(
              "%s,%b,%b",
              HelpCardsFragment.class.getSimpleName(), isAdded(), !isDetached()));

      return;
    }

    // The fragment's view is the FrameLayout made in onCreateView. Clearing it and inflating again
    // picks up the layout for the new configuration, while the open and currentLayout fields keep
    // their values.
    final ViewGroup container = (ViewGroup) getView();
    container.removeAllViews();

    setupView(container);
  }

  /**
   * Adds a {@link HelpCardsListener} to be called when events of this class happen.
   *
   *
   * @param listener The listener to be called.
   */
  public void addListener(HelpCardsListener listener) {
    // No duplicate check is made, so a listener added twice is notified twice for each event.
    listeners.add(listener);
  }

  /** Closes the Help Cards menu, if it is opened. If it is closed already, does nothing. */
  public void close() {
    // don't do anything if we're already closed
    if (!open) {
      return;
    }

    // The flag and the final visibilities change right away, before the fades start.
    open = false;
    updateOpenState();

    // Both fades last 100 ms. onClosed and the closed announcement are sent only from the end
    // callback of the content fade.
    final long animationTime = 100L;
    openButton.startAnimation(CardAnimator.fade(false, animationTime, true));
    contentView.startAnimation(
        CardAnimator.fadeWithListener(
            true,
            animationTime,
            true,
            new CardAnimator.AnimationEndListener() {
              @Override
              public void onAnimationEnd(Animation animation) {
                notifyClosed();
              }
            }));
  }

  /** @return The button that opens this fragment. */
  public View getOpenButton() {
    return openButton;
  }

  /** @return Whether this fragment is opened or closed. */
  public boolean isOpen() {
    return open;
  }

  /**
   * Configures the fragment with the information from the game.
   *
   *
   * @param gameInfo An object representing the game.
   */
  public void setGameInfo(br.com.zenlato.smarttruco.gamecore.model.GameConfig gameInfo) {
    // Both values stay null until this call. A null never equals PAULISTA or DIRTY, so every
    // choice below then falls to the mineiro and clean resources.
    trucoType = gameInfo.getTrucoType();
    deckType = gameInfo.getDeckType();
    updateButtonVisibility();
    // This returns to the menu and drops any open card, whose texts were filled in for the
    // previous configuration.
    showLayout(0);
  }

  private void setupView(ViewGroup container) {
    // With a non-null container the inflater attaches the layout and returns the container, not
    // the layout's own root.
    rootView = getLayoutInflater().inflate(R.layout.fragment_help_cards, container);

    // The views must be bound before the listener and visibility calls use them, and
    // showLayout(currentLayout) then restores the card shown before the rebuild.
    bindViews();
    setupListeners();
    updateOpenState();
    updateButtonVisibility();

    showLayout(currentLayout);

    helpCardsContainer.setContentDescription(getString(R.string.help_cards_quick_rules));
  }

  private void updateButtonVisibility() {
    // Exactly one of the two buttons is visible: paulista shows mão de onze, and every other type,
    // including an unset one, shows mão de dez. Both open the same card.
    maoDeDezButton.setVisibility(trucoType == TrucoType.PAULISTA ? View.GONE : View.VISIBLE);
    maoDeOnzeButton.setVisibility(trucoType == TrucoType.PAULISTA ? View.VISIBLE : View.GONE);
  }

  private void setupListeners() {
    openButton.setOnClickListener(
        v -> {
          // Resetting to the menu first makes the panel always open on the topic list rather than
          // on the last card viewed.
          showLayout(0);
          open();
        });

    // One layout serves both hands; fillMaoDeOnzeHelp picks the paulista or the other texts when
    // it fills the layout.
    final View.OnClickListener maoDeDezOrOnzeListener =
        v -> showLayout(R.layout.help_card_mao_de_onze_or_dez);
    maoDeDezButton.setOnClickListener(maoDeDezOrOnzeListener);
    maoDeOnzeButton.setOnClickListener(maoDeDezOrOnzeListener);

    maoDeFerroButton.setOnClickListener(v -> showLayout(R.layout.help_card_mao_de_ferro));
    manilhaButton.setOnClickListener(v -> showLayout(R.layout.help_card_manilha));
    callTrucoButton.setOnClickListener(v -> showLayout(R.layout.help_card_call_truco));
    highestCardButton.setOnClickListener(v -> showLayout(R.layout.help_card_highest_card));
  }

  /**
   * The buttons are disabled whenever a card replaces the menu and are enabled again when the menu
   * returns.
   */
  private void setButtonsEnabled(boolean enableButtons) {
    maoDeDezButton.setEnabled(enableButtons);
    maoDeOnzeButton.setEnabled(enableButtons);
    maoDeFerroButton.setEnabled(enableButtons);
    manilhaButton.setEnabled(enableButtons);
    callTrucoButton.setEnabled(enableButtons);
    highestCardButton.setEnabled(enableButtons);
  }

  private void bindViews() {
    openButton = rootView.findViewById(R.id.open_help_cards_button);
    helpCardsContainer = rootView.findViewById(R.id.help_cards_container);
    contentView = rootView.findViewById(R.id.content);
    helpCardsMenu = rootView.findViewById(R.id.help_cards_menu);
    maoDeDezButton = rootView.findViewById(R.id.mao_de_dez_button);
    maoDeOnzeButton = rootView.findViewById(R.id.mao_de_onze_button);
    maoDeFerroButton = rootView.findViewById(R.id.mao_de_ferro_button);
    manilhaButton = rootView.findViewById(R.id.manilha_button);
    callTrucoButton = rootView.findViewById(R.id.call_truco_button);
    highestCardButton = rootView.findViewById(R.id.highest_card_button);
  }

  private void updateOpenState() {
    if (open) {
      openButton.setClickable(false);
      openButton.setVisibility(View.GONE);
      contentView.setVisibility(View.VISIBLE);
    } else {
      openButton.setClickable(true);
      openButton.setVisibility(View.VISIBLE);
      contentView.setVisibility(View.GONE);
    }
  }

  /**
   * Only the open button's click leads here.
   */
  private void open() {
    // don't do anything if we're already open
    if (open) {
      return;
    }

    open = true;
    updateOpenState();
    // onOpening is sent synchronously before the fades start; onOpened follows when the content
    // fade ends, 100 ms later.
    notifyOpening();

    final long animationTime = 100L;

    openButton.startAnimation(CardAnimator.fade(true, animationTime, true));
    contentView.startAnimation(
        CardAnimator.fadeWithListener(
            false,
            animationTime,
            true,
            new CardAnimator.AnimationEndListener() {
              @Override
              public void onAnimationEnd(Animation animation) {
                notifyOpened();
              }
            }));
  }

  private void notifyOpened() {
    for (HelpCardsListener listener : listeners) {
      listener.onOpened();
    }

    // The accessibility announcement comes after every listener has been called, and it uses
    // rootView as its source.
    AccessibilityUtils.announce(getContext(), rootView, getString(R.string.help_cards_opened_description));
  }

  private void notifyOpening() {
    for (HelpCardsListener listener : listeners) {
      listener.onOpening();
    }
  }

  private void notifyClosed() {
    for (HelpCardsListener listener : listeners) {
      listener.onClosed();
    }

    AccessibilityUtils.announce(getContext(), rootView, getString(R.string.help_cards_closed_description));
  }

  /**
   * The layout is recorded first so that a rebuild restores it. Example: tapping manilha stores
   * R.layout.help_card_manilha, hides the menu, disables the buttons and inflates the card. A
   * later showLayout(0) shows the menu, re-enables the buttons and removes the card at index 1.
   */
  private void showLayout(int layoutId) {
    currentLayout = layoutId;
    if (layoutId == 0) {
      helpCardsMenu.setVisibility(View.VISIBLE);

      setButtonsEnabled(true);

      // With a single child there is no card to remove.
      if (helpCardsContainer.getChildCount() > 1) {
        helpCardsContainer.removeViewAt(1);
      }
    } else {
      helpCardsMenu.setVisibility(View.GONE);

      setButtonsEnabled(false);

      showHelpLayout(layoutId);
    }
  }

  private void showHelpLayout(int layoutId) {
    // With attachToRoot true the call returns helpCardsContainer itself, so the fill methods look
    // their ids up across the whole container, not just the new card.
    final View layout = getLayoutInflater().inflate(layoutId, helpCardsContainer, true);

    // A layout id that matches none of these cases is inflated with nothing filled in.
    switch (layoutId) {
      case R.layout.help_card_mao_de_onze_or_dez:
        fillMaoDeOnzeHelp(layout);
        break;
      case R.layout.help_card_mao_de_ferro:
        fillMaoDeFerroHelp(layout);
        break;
      case R.layout.help_card_manilha:
        fillManilhaHelp(layout);
        break;
      case R.layout.help_card_call_truco:
        fillCallTrucoHelp(layout);
        break;
      case R.layout.help_card_highest_card:
        fillHighestCardHelp(layout);
        break;
    }
  }

  private void fillMaoDeOnzeHelp(View parent) {
    final TextView title = parent.findViewById(R.id.title);
    final TextView text1 = parent.findViewById(R.id.text_1);
    final TextView text2 = parent.findViewById(R.id.text_2);
    final ImageView scoreboard = parent.findViewById(R.id.scoreboard_image);

    // Example: for paulista the title takes the mão de onze string and text1 takes 11. Any other
    // type takes mão de dez and 10.
    title.setText(
        getString(
            R.string.help_cards_mao_de_onze_title,
            getString(
                trucoType == TrucoType.PAULISTA
                    ? R.string.help_cards_mao_de_onze
                    : R.string.help_cards_mao_de_dez)));

    text1.setText(
        getString(
            R.string.help_cards_mao_de_onze_text_1, trucoType == TrucoType.PAULISTA ? 11 : 10));

    text2.setText(
        trucoType == TrucoType.PAULISTA
            ? R.string.help_cards_mao_de_onze_text_2
            : R.string.help_cards_mao_de_dez_text_2);

    scoreboard.setImageResource(
        trucoType == TrucoType.PAULISTA
            ? R.drawable.help_cards_mao_de_onze_score
            : R.drawable.help_cards_mao_de_dez_score);

    helpCardsContainer.setContentDescription(helpCardsMenu.getContentDescription());
  }

  private void fillMaoDeFerroHelp(View parent) {
    final CustomTextView text1 = parent.findViewById(R.id.text_1);
    final ImageView scoreboard = parent.findViewById(R.id.scoreboard_image);

    scoreboard.setImageResource(
        trucoType == TrucoType.PAULISTA
            ? R.drawable.help_cards_mao_de_ferro_paulista_scoreboard
            : R.drawable.help_cards_mao_de_ferro_mineiro_scoreboard);
    // The score threshold is 11 for paulista and 10 otherwise, and it goes into both the shown
    // text and the spoken description.
    text1.setText(
        getString(
            R.string.help_cards_mao_de_ferro_text_1,
            trucoType == TrucoType.PAULISTA ? 11 : 10));
    helpCardsContainer.setContentDescription(
        getString(
            R.string.help_cards_mao_de_ferro_description,
            trucoType == TrucoType.PAULISTA ? 11 : 10));
  }

  private void fillManilhaHelp(View parent) {
    // the vira views are only shown for paulista
    final View viraHeader = parent.findViewById(R.id.vira);
    final TextView text2 = parent.findViewById(R.id.text_2);
    final View viraMargin = parent.findViewById(R.id.vira_margin);

    final ImageView manilhaValueSequence = parent.findViewById(R.id.value_sequence);
    final ImageView viraImage = parent.findViewById(R.id.vira_image);

    // The vira header and margin follow only the truco type, while the vira image below follows
    // the deck type, so the image is set even when the header is hidden.
    viraHeader.setVisibility(trucoType == TrucoType.PAULISTA ? View.VISIBLE : View.GONE);
    viraMargin.setVisibility(trucoType == TrucoType.PAULISTA ? View.VISIBLE : View.GONE);
    text2.setText(
        trucoType == TrucoType.PAULISTA
            ? R.string.help_cards_manilha_paulista_text_2
            : R.string.help_cards_manilha_mineiro_text_2);
    // Paulista with a dirty deck uses the manilha sequence. Paulista with any other deck uses the
    // highest-card clean-deck sequence. Every other type uses the mineiro sequence whatever the
    // deck.
    manilhaValueSequence.setImageResource(
        trucoType == TrucoType.PAULISTA
            ? deckType == DeckType.DIRTY
                ? R.drawable.help_cards_manilha_cards_paulista_sequence
                : R.drawable.help_cards_highest_card_paulista_clean_deck_sequence
            : R.drawable.help_cards_manilha_cards_mineiro_sequence);

    viraImage.setImageResource(
        deckType == DeckType.DIRTY
            ? R.drawable.help_cards_manilha_vira
            : R.drawable.help_cards_manilha_vira_clean_deck);

    final int description =
        trucoType == TrucoType.PAULISTA
            ? R.string.help_cards_manilha_paulista_description
            : R.string.help_cards_manilha_mineiro_description;
    helpCardsContainer.setContentDescription(getString(description));
  }

  private void fillCallTrucoHelp(View parent) {
    final TextView callTrucoValueText = parent.findViewById(R.id.call_truco_values);
    final int valuesText =
        trucoType == TrucoType.PAULISTA
            ? R.string.help_cards_call_truco_paulista_values
            : R.string.help_cards_call_truco_mineiro_values;
    callTrucoValueText.setText(valuesText);

    final int descriptionType =
        trucoType == TrucoType.PAULISTA
            ? R.string.help_cards_call_truco_paulista_values_description
            : R.string.help_cards_call_truco_mineiro_values_description;
    // The variant-specific values description is passed as the argument of the shared call-truco
    // sentence.
    final String description =
        getString(R.string.help_cards_call_truco_description, getString(descriptionType));

    helpCardsContainer.setContentDescription(description);
  }

  private void fillHighestCardHelp(View parent) {
    final ImageView valueSequence = parent.findViewById(R.id.value_sequence);

    final String truco =
        getString(trucoType == TrucoType.PAULISTA ? R.string.truco_paulista : R.string.truco_mineiro);
    final String deckTypeText =
        getString(deckType == DeckType.DIRTY ? R.string.dirty_deck : R.string.clean_deck);
    // Example: paulista with a clean deck formats text1 with the truco_paulista and clean_deck
    // strings.
    final String text1 = getString(R.string.help_cards_highest_card_text_1, truco, deckTypeText);
    final TextView text1View = parent.findViewById(R.id.text_1);
    text1View.setText(text1);

    final TextView text2 = parent.findViewById(R.id.text_2);
    // The second paragraph appears only for paulista.
    text2.setVisibility(trucoType == TrucoType.PAULISTA ? View.VISIBLE : View.GONE);

    // Four images cover the four pairs of truco type and deck type, in the same nesting as
    // getHighestCardDescription.
    final int resourceId =
        trucoType == TrucoType.PAULISTA
            ? deckType == DeckType.DIRTY
                ? R.drawable.help_cards_highest_card_paulista_sequence
                : R.drawable.help_cards_highest_card_paulista_clean_deck_sequence
            : deckType == DeckType.DIRTY
                ? R.drawable.help_cards_highest_card_mineiro_sequence
                : R.drawable.help_cards_highest_card_mineiro_clean_deck_sequence;

    valueSequence.setImageResource(resourceId);
    helpCardsContainer.setContentDescription(getHighestCardDescription());
  }

  private String getHighestCardDescription() {
    // Each of the four type and deck pairs picks its own text; like the images, every type other
    // than paulista uses the mineiro text and every deck other than dirty uses the clean text.
    int description =
        trucoType == TrucoType.PAULISTA
            ? deckType == DeckType.DIRTY
                ? R.string.help_cards_highest_card_paulista_dirty_description
                : R.string.help_cards_highest_card_paulista_clean_description
            : deckType == DeckType.DIRTY
                ? R.string.help_cards_highest_card_mineiro_dirty_description
                : R.string.help_cards_highest_card_mineiro_clean_description;

    return getString(description);
  }
}
