/*
 * Displays the deck and the turned card on the game table. showTurnedCard and hideTurnedCard
 * animate the turned card after a start delay, and showing also plays a slide sound at the same
 * offset. setTurnedCard chooses which card it shows. All methods use the views bound in
 * onCreateView, so they work only after the view exists.
 */
package br.com.zenlato.smartTruco.ui.fragments.game;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.animation.NewAnimationController;
import br.com.zenlato.smartTruco.model.Card;
import br.com.zenlato.smartTruco.state_machine.view.DeckView;
import br.com.zenlato.smartTruco.ui.view.CardView;
import br.com.zenlato.smartTruco.util.multimedia.SoundManager;

public class DeckFragment extends Fragment implements DeckView {

	private CardView mDeckCard;
	private CardView mTurnedCard;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_deck, container, false);

		mDeckCard = (CardView) view.findViewById(R.id.deck_view);
		mTurnedCard = (CardView) view.findViewById(R.id.turned_card);

		// Starts hidden so the card appears only through showTurnedCard's animation.
		mTurnedCard.setVisibility(View.INVISIBLE);

		return view;
	}

	public void showTurnedCard(long startOffset) {
		SoundManager.getInstance().playSlideFromSide(startOffset);
		NewAnimationController.animateTurnedCard(mTurnedCard, true, startOffset);

	}

	public void hideTurnedCard(long startOffset) {
		NewAnimationController.animateTurnedCard(mTurnedCard, false,
				startOffset);
	}

	public void setTurnedCard(Card card) {
		mTurnedCard.setCard(card);
	}

	public CardView getDeckCard() {
		return mDeckCard;
	}
}
