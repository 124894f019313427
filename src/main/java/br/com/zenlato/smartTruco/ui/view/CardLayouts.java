/*
 * Static helpers for the game screen: card size from the screen's shorter side, lookup of the view
 * showing a card, and two ways of lining a menu up with the user's player view. The vertical shift
 * uses translation and the horizontal start uses the left margin. The menu helpers read laid-out
 * positions and sizes, so they give useful results only after layout.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import br.com.zenlato.smarttruco.gamecore.model.Card;

/**
 * Card sizes of the game screen and the placing of the menus beside the user's player view.
 */
public final class CardLayouts {

    /** Card height over card width. */
    public static final float CARD_PROPORTION = 1.397f;
    /** A card on the table is this part of the screen's height. */
    private static final float CARD_HEIGHT_PERCENT = 0.2f;

    private CardLayouts() {
    }

    /**
     * The view showing the given card, or null when none shows it.
     */
    public static CardView findCardView(CardView[] cardViews, Card card) {
        for (CardView cardView : cardViews) {
            // Compared with equals, so an equal card held in another instance still matches; a
            // null card matches nothing.
            if (card != null && card.equals(cardView.getCard())) {
                return cardView;
            }
        }
        return null;
    }

    public static int getCardHeight(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Using the shorter side keeps cards the same size in both orientations. For example, 1080
        // by 1920 pixels gives 1080*0.2 = 216 high and 216/1.397 = 154 wide after truncation.
        return (int) (Math.min(metrics.heightPixels, metrics.widthPixels) * CARD_HEIGHT_PERCENT);
    }

    public static int getCardWidth(Activity activity) {
        return (int) (getCardHeight(activity) / CARD_PROPORTION);
    }

    /**
     * Moves the menu so that its bottom lines up with the bottom of the player's view.
     */
    public static void alignMenuToPlayer(Activity activity, View menuRoot, View playerView) {
        if (activity == null || menuRoot == null || playerView == null) {
            return;
        }
        int[] menuPos = new int[2];
        int[] playerPos = new int[2];
        menuRoot.getLocationInWindow(menuPos);
        playerView.getLocationInWindow(playerPos);
        // The current translation is taken out to get the menu's untranslated bottom, so repeated
        // calls give the same result instead of adding up. Example: a menu top at 500 with
        // translation 20 and height 100 is 580 untranslated; a player bottom at 600 sets
        // translation 20 again.
        float menuBottom = menuPos[1] - menuRoot.getTranslationY() + menuRoot.getHeight();
        float playerBottom = playerPos[1] + playerView.getHeight();
        menuRoot.setTranslationY(playerBottom - menuBottom);
    }

    /**
     * Starts the menu's content just right of the player's view: the menus' layouts put them at
     * their parent's left, so this left margin is where they start.
     */
    public static void adjustMenuMargins(View menuRoot, View playerView) {
        if (menuRoot == null || playerView == null
                || !(menuRoot.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) menuRoot.getLayoutParams();
        int left = (int) (playerView.getX() + playerView.getWidth());
        // The params are only set on a change, since setting them asks for a new layout.
        if (params.leftMargin != left) {
            params.leftMargin = left;
            menuRoot.setLayoutParams(params);
        }
    }
}
