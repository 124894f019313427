/*
 * Static helpers that speak through a view's accessibility announcement, only when a screen reader
 * exploring by touch is on. The show methods change the view first and then announce it.
 * describeCard builds a card's spoken name from string arrays indexed by the card's enum ordinals.
 */
package br.com.zenlato.smartTruco.util;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smarttruco.gamecore.model.Card;

/**
 * Announcements and descriptions for screen readers (TalkBack).
 */
public class AccessibilityUtils {

    public static boolean isEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Touch exploration must be on as well as the manager, so a touch-exploring screen reader
        // is what counts. Other accessibility services alone trigger no announcements.
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    public static boolean isAccessibilityEnabled(Context context) {
        return isEnabled(context);
    }

    // Announces the view's content description, or its text when it has none
    public static void announce(Context context, View view) {
        CharSequence text = view.getContentDescription();
        // The text is used only when no description is set. A view that has no description and is
        // not a TextView announces nothing, since null is skipped.
        if (text == null && view instanceof TextView) {
            text = ((TextView) view).getText();
        }
        announce(context, view, text);
    }

    public static void announce(Context context, View view, CharSequence text) {
        // Nothing is spoken without text or with the service off. The view only serves as the
        // source of the announcement.
        if (text != null && isEnabled(context)) {
            view.announceForAccessibility(text);
        }
    }

    public static void announceText(Context context, View view, String text) {
        announce(context, view, text);
    }

    // Shows the text in the view and announces it
    public static void showText(Context context, TextView view, CharSequence text) {
        view.setText(text);
        // The text is also set as the description, so a later announce(context, view) speaks the
        // same words.
        view.setContentDescription(text);
        view.setVisibility(View.VISIBLE);
        announce(context, view, text);
    }

    // Makes the view visible and announces it
    public static void showView(Context context, View view) {
        view.setVisibility(View.VISIBLE);
        announce(context, view);
    }

    // The card as spoken: value and suit, e.g. "sete de copas"
    public static String describeCard(Context context, Card card) {
        // The arrays are indexed by ordinal, so they must follow the declaration order of the
        // value and suit enums. An array shorter than its enum throws
        // ArrayIndexOutOfBoundsException.
        String[] values = context.getResources().getStringArray(R.array.card_value_descriptions);
        String[] suits = context.getResources().getStringArray(R.array.card_suit_descriptions);
        // card_description takes the value word first and the suit word second.
        return context.getString(R.string.card_description,
                values[card.getValue().ordinal()], suits[card.getSuit().ordinal()]);
    }
}
