/*
 * A single-player AnimationController that also registers as an animation listener. It passes
 * screen size, density, context and the AI game controller to its superclass. For the mão de onze,
 * it shows and hides the player's decision panel when getFirstPlayingRoundsScore() is 11, and the
 * AI-decision animation otherwise.
 */
package br.com.zenlato.smartTruco.animation;

import android.content.Context;
import android.view.animation.Animation;

import br.com.zenlato.smartTruco.core.ai.SinglePlayerAIGameController;

public class SinglePlayerAnimationController extends AnimationController
		implements Animation.AnimationListener {

	public SinglePlayerAnimationController(int screenWidth, int screenHeight,
			int screenDensity, Context contextToSet,
			SinglePlayerAIGameController singlePlayerAIGameController) {
		super(screenWidth, screenHeight, screenDensity, contextToSet,
				singlePlayerAIGameController);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void animateHideMaoOnze() {
		if (mController.getScore().getFirstPlayingRoundsScore() == 11) {
			animateHideMaoOnzePlayerDecision();
		} else {
			animateHideMaoOnzeAIDecision();
		}
	}

	@Override
	public void animateShowMaoOnze() {
		if (mController.getScore().getFirstPlayingRoundsScore() == 11) {
			animateShowMaoOnzePlayerDecision();
		} else {
			animateShowMaoOnzeAIDecision();
		}
	}

}
