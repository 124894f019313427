/*
 * Lobby filter panel that lets the user narrow rooms by number of players, number of matches and
 * deck type, and clear the choice. The constructor inflates the layout, wires each button to a
 * toggle method and syncs the buttons to a default FilterState. Each toggle records a click
 * through stringRefresher, changes one field of the shared filter, redraws only that group's
 * buttons and then hands the filter to the listener if one is set. Every view lookup goes through
 * findView, which caches views by id.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.model.FilterState;
import br.com.zenlato.smartTruco.util.analytics.ClickTracker;
import br.com.zenlato.smarttruco.gamecore.enums.DeckType;
import br.com.zenlato.smarttruco.gamecore.enums.NumberOfMatches;
import br.com.zenlato.smarttruco.gamecore.enums.NumberOfPlayers;

import java.util.HashMap;

public final class LobbyFilterView extends FrameLayout {

	/**
	 * ClickTracker instance obtained through its Companion; trackClick runs once at the start of
	 * every toggle and of resetFilter.
	 */
	private final ClickTracker stringRefresher = ClickTracker.Companion.getInstance();

	/**
	 * Optional: every notification checks it for null, so the view works with no listener set.
	 */
	private OnFilterChangedListener listener;

	/**
	 * The single filter this view edits in place. Listeners receive this same instance, so later
	 * toggles change what they hold until resetFilter swaps in a new object.
	 */
	private FilterState filter = new FilterState();

	/**
	 * Replaces the whole filter with a fresh default instance instead of clearing its fields, then
	 * redraws all three button groups before notifying.
	 */
	private void resetFilter() {
		stringRefresher.trackClick();

		this.filter = new FilterState();

		updateAllButtons();

		if (listener != null) {
			listener.onFilterChanged(filter);
		}
	}

	private void toggleDeck(DeckType deckType) {
		stringRefresher.trackClick();

		// Tapping the deck already chosen clears it to null, so neither deck button stays checked;
		// tapping the other deck switches to it. For example, DIRTY then DIRTY gives null, and
		// DIRTY then CLEAN gives CLEAN.
		filter.setDeckType(filter.getDeckType() == deckType ? null : deckType);

		updateDeckButtons();

		if (listener != null) {
			listener.onFilterChanged(filter);
		}
	}

	private void toggleMatches(NumberOfMatches numbers) {
		stringRefresher.trackClick();

		// Same toggle rule, but the cleared state is NumberOfMatches.NONE rather than null: ONE
		// then ONE gives NONE, which leaves all three match buttons unselected.
		filter.setNumberOfMatches(filter.getNumberOfMatches() == numbers ? NumberOfMatches.NONE : numbers);

		updateMatchButtons();

		if (listener != null) {
			listener.onFilterChanged(filter);
		}
	}

	private void togglePlayers(NumberOfPlayers number) {
		stringRefresher.trackClick();

		// Players toggle: TWO then TWO gives NumberOfPlayers.NONE, and TWO then SIX gives SIX.
		// Only the player buttons are redrawn.
		filter.setNumberOfPlayers(filter.getNumberOfPlayers() == number ? NumberOfPlayers.NONE : number);

		updatePlayerButtons();

		if (listener != null) {
			listener.onFilterChanged(filter);
		}
	}

	/**
	 * Check state is derived from the filter on each call, so at most one deck button is checked,
	 * and both are unchecked when the deck type is null.
	 */
	private void updateDeckButtons() {
		CustomRadioButton dirtyDeckButton = (CustomRadioButton) findView(R.id.dirtyDeckButton);
		dirtyDeckButton.setChecked(filter.getDeckType() == DeckType.DIRTY);

		CustomRadioButton cleanDeckButton = (CustomRadioButton) findView(R.id.cleanDeckButton);
		cleanDeckButton.setChecked(filter.getDeckType() == DeckType.CLEAN);
	}

	private void updateAllButtons() {
		updatePlayerButtons();
		updateMatchButtons();
		updateDeckButtons();
	}

	/**
	 * Called after every toggle and after a reset, with the filter as it stands after the change.
	 */
	public interface OnFilterChangedListener {

		void onFilterChanged(FilterState filter);
	}

	public LobbyFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Inflation must come first, because bindClickListeners and updateAllButtons find their
		// buttons through findView among the inflated children.
		LayoutInflater.from(context).inflate(R.layout.view_lobby_filter, this);
		bindClickListeners();
		// Brings the buttons in line with the default FilterState created by the field
		// initializer.
		updateAllButtons();
	}

	public LobbyFilterView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Maps each of the eight option buttons to its toggle with a fixed enum value, and the clear
	 * button to resetFilter. The casts require each layout id to be an ImageView, CustomTextView,
	 * CustomRadioButton or CustomButton exactly as written here.
	 */
	private void bindClickListeners() {
		ImageView twoPlayersButton = (ImageView) findView(R.id.twoPlayersButton);
		twoPlayersButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePlayers(NumberOfPlayers.TWO);
			}
		});
		ImageView fourPlayersButton = (ImageView) findView(R.id.fourPlayersButton);
		fourPlayersButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePlayers(NumberOfPlayers.FOUR);
			}
		});
		ImageView sixPlayersButton = (ImageView) findView(R.id.sixPlayersButton);
		sixPlayersButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePlayers(NumberOfPlayers.SIX);
			}
		});
		CustomTextView oneGameButton = (CustomTextView) findView(R.id.oneMatchButton);
		oneGameButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMatches(NumberOfMatches.ONE);
			}
		});
		CustomTextView threeGamesButton = (CustomTextView) findView(R.id.threeMatchButton);
		threeGamesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMatches(NumberOfMatches.THREE);
			}
		});
		CustomTextView fiveGamesButton = (CustomTextView) findView(R.id.fiveMatchButton);
		fiveGamesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMatches(NumberOfMatches.FIVE);
			}
		});
		CustomRadioButton dirtyDeckButton = (CustomRadioButton) findView(R.id.dirtyDeckButton);
		dirtyDeckButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleDeck(DeckType.DIRTY);
			}
		});
		CustomRadioButton cleanDeckButton = (CustomRadioButton) findView(R.id.cleanDeckButton);
		cleanDeckButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleDeck(DeckType.CLEAN);
			}
		});
		CustomButton clear = (CustomButton) findView(R.id.clearButton);
		clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resetFilter();
			}
		});
	}

	/**
	 * Match buttons use setSelected rather than a checked state. A NONE value leaves every match
	 * button unselected.
	 */
	private void updateMatchButtons() {
		TextView oneGameButton = (CustomTextView) findView(R.id.oneMatchButton);
		oneGameButton.setSelected(filter.getNumberOfMatches() == NumberOfMatches.ONE);

		TextView threeGamesButton = (CustomTextView) findView(R.id.threeMatchButton);
		threeGamesButton.setSelected(filter.getNumberOfMatches() == NumberOfMatches.THREE);

		TextView fiveGamesButton = (CustomTextView) findView(R.id.fiveMatchButton);
		fiveGamesButton.setSelected(filter.getNumberOfMatches() == NumberOfMatches.FIVE);
	}

	private void updatePlayerButtons() {
		ImageView twoPlayersButton = (ImageView) findView(R.id.twoPlayersButton);
		twoPlayersButton.setSelected(filter.getNumberOfPlayers() == NumberOfPlayers.TWO);

		ImageView fourPlayersButton = (ImageView) findView(R.id.fourPlayersButton);
		fourPlayersButton.setSelected(filter.getNumberOfPlayers() == NumberOfPlayers.FOUR);

		ImageView sixPlayersButton = (ImageView) findView(R.id.sixPlayersButton);
		sixPlayersButton.setSelected(filter.getNumberOfPlayers() == NumberOfPlayers.SIX);
	}

	/**
	 * Re-reads every label and accessibility description from the string resources through
	 * getContext, so each call picks up whatever strings the context now resolves.
	 */
	public void updateLabels() {
		TextView textView = (CustomTextView) findView(R.id.playersTitle);
		textView.setText(getContext().getString(R.string.lobby_filter_players));
		textView = (CustomTextView) findView(R.id.deckTitle);
		textView.setText(getContext().getString(R.string.lobby_filter_deck));
		textView = (CustomRadioButton) findView(R.id.dirtyDeckButton);
		textView.setText(getContext().getString(R.string.dirty_deck));
		textView = (CustomRadioButton) findView(R.id.cleanDeckButton);
		textView.setText(getContext().getString(R.string.clean_deck));
		textView = (CustomTextView) findView(R.id.matchTitle);
		textView.setText(getContext().getString(R.string.lobby_filter_matches));
		textView = (CustomButton) findView(R.id.clearButton);
		textView.setText(getContext().getString(R.string.lobby_filter_clear));

		findView(R.id.twoPlayersButton).setContentDescription(getContext().getString(R.string.lobby_filter_two_players_description));
		findView(R.id.fourPlayersButton).setContentDescription(getContext().getString(R.string.lobby_filter_four_players_description));
		findView(R.id.sixPlayersButton).setContentDescription(getContext().getString(R.string.lobby_filter_six_players_description));
		findView(R.id.dirtyDeckButton).setContentDescription(getContext().getString(R.string.lobby_filter_dirty_deck_description));
		findView(R.id.cleanDeckButton).setContentDescription(getContext().getString(R.string.lobby_filter_clean_deck_description));
		findView(R.id.oneMatchButton).setContentDescription(getContext().getString(R.string.lobby_filter_one_match_description));
		findView(R.id.threeMatchButton).setContentDescription(getContext().getString(R.string.lobby_filter_three_matches_description));
		findView(R.id.fiveMatchButton).setContentDescription(getContext().getString(R.string.lobby_filter_five_matches_description));
	}

	public OnFilterChangedListener getListener() {
		return listener;
	}

	public void setListener(OnFilterChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Raw map from boxed view id to the view found for it. It is created lazily on the first
	 * findView call.
	 */
	private HashMap viewCache;

	/**
	 * Returns the cached view for id, or looks it up with findViewById on a miss. A lookup that
	 * returns null is stored as null, and because get then returns null again, that id is looked
	 * up afresh on every call instead of being cached.
	 */
	public View findView(int id) {
		if (this.viewCache == null) {
			this.viewCache = new HashMap();
		}

		Object view = this.viewCache.get(id);
		if (view == null) {
			view = this.findViewById(id);
			this.viewCache.put(id, view);
		}

		return (View) view;
	}
}
