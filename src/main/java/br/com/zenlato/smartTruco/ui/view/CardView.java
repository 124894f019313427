/*
 * Holds an optional gamecore card and, for engine screens, the engine card it was built from.
 * Every change goes through refresh, which always sets the back image and the content description.
 * onDraw then paints the face over that image whenever the card is face up. setHidden keeps the
 * engine card's hidden flag and the shown card's face in step, since the shown card is a separate
 * object.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smarttruco.gamecore.model.Card;

/**
 * Shows one card: its back when there is no card or the card is face down, otherwise its face
 * (value and suit drawn on a white card). The content description names the card.
 */
public class CardView extends AppCompatImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private Card card;
    /**
     * The engine card last given to setCard(model.Card); the plain setCard leaves it as it was.
     */
    private br.com.zenlato.smartTruco.model.Card modelCard;

    public CardView(Context context) {
        super(context);
        init();
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setAdjustViewBounds(true);
        setScaleType(ScaleType.FIT_CENTER);
        // Calls refresh so a new view already shows the back, with no card.
        refresh();
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
        refresh();
    }

    // region the state-machine screens' card (model.Card)
    /**
     * Shows the engine's card; it is face down while the card is hidden.
     */
    public void setCard(br.com.zenlato.smartTruco.model.Card modelCard) {
        this.modelCard = modelCard;
        // Suits and values are mapped by ordinal, so the engine's enums must list their constants
        // in the same order as the gamecore Card's. A new Card object is built on each call.
        setCard(modelCard == null ? null : new Card(Card.Suit.values()[modelCard.getSuit().ordinal()],
                Card.Value.values()[modelCard.getValue().ordinal()], modelCard.isHidden()));
    }

    /**
     * The engine's card last shown with setCard(model.Card).
     */
    public br.com.zenlato.smartTruco.model.Card getModelCard() {
        return modelCard;
    }

    public boolean getHidden() {
        // When an engine card is set, its flag decides; otherwise the shown card's face does.
        return modelCard != null ? modelCard.isHidden() : isFaceDown();
    }

    public void setHidden(boolean hidden) {
        if (modelCard != null) {
            // Updates both the engine card's flag and, through setFaceDown, the separate shown
            // card.
            modelCard.setHidden(hidden);
        }
        setFaceDown(hidden);
    }

    public void flipCard() {
        setHidden(!getHidden());
    }

    /**
     * The view's bounds in its parent.
     */
    public Rect getRect() {
        return new Rect(getLeft(), getTop(), getRight(), getBottom());
    }

    /**
     * The name of the shown card's drawable, "<suit>_<value>" of the engine's card (e.g.
     * "gameplay_card_heart_j").
     */
    public String getDrawableResourceText() {
        // Joins the string forms of the two enums with an underscore; null when there is no engine
        // card.
        return modelCard == null ? null : modelCard.getSuit() + "_" + modelCard.getValue();
    }
    // endregion

    public boolean isFaceDown() {
        // No card counts as face up here, even though only the back is shown.
        return card != null && card.isFaceDown();
    }

    public void setFaceDown(boolean faceDown) {
        // With no card, only the view is refreshed. The flag is stored on the card object itself,
        // so every holder of that card sees the change.
        if (card != null) {
            card.setFaceDown(faceDown);
        }
        refresh();
    }

    /**
     * Turns the card over.
     */
    public void flip() {
        setFaceDown(!isFaceDown());
    }

    /**
     * Shows the card's face again.
     */
    public void resetFace() {
        setFaceDown(false);
    }

    /**
     * Face up, no running animation, no transform left from one.
     */
    public void resetToDefault() {
        clearAnimation();
        setTranslationX(0);
        setTranslationY(0);
        setRotation(0);
        setAlpha(1f);
        resetFace();
    }

    /**
     * Redraws the card and its description from the current card and face.
     */
    public void refresh() {
        // The back is always the image. A face-up card is painted over it in onDraw, which the
        // invalidate below triggers.
        setImageResource(R.drawable.game_card_back);
        if (card == null) {
            setContentDescription(null);
        } else if (card.isFaceDown()) {
            setContentDescription(getContext().getString(R.string.card_face_down_description));
        } else {
            // A face-up description is the value and the suit in their string forms, joined by a
            // space.
            setContentDescription(card.getValue() + " " + card.getSuit());
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no card or a face-down card, only the back image drawn by super shows.
        if (card == null || card.isFaceDown()) {
            return;
        }
        bounds.set(0, 0, getWidth(), getHeight());
        // The corner radius is 8% of the width: 143 pixels wide gives about 11.4.
        float radius = getWidth() * 0.08f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(bounds, radius, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        canvas.drawRoundRect(bounds, radius, radius, paint);

        // Diamonds and hearts are red; every other suit is black.
        boolean red = card.getSuit() == Card.Suit.DIAMOND || card.getSuit() == Card.Suit.HEART;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(red ? Color.RED : Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getHeight() * 0.3f);
        // Value and suit use the same size, 30% of the height, centered horizontally. At 200
        // pixels high that is 60, with baselines at 90 and 170.
        canvas.drawText(card.getValue().toString().toUpperCase(), getWidth() / 2f, getHeight() * 0.45f, paint);
        paint.setTextSize(getHeight() * 0.3f);
        canvas.drawText(suitSymbol(card.getSuit()), getWidth() / 2f, getHeight() * 0.85f, paint);
    }

    private static String suitSymbol(Card.Suit suit) {
        switch (suit) {
            case DIAMOND:
                return "\u2666";
            case SPADE:
                return "\u2660";
            case HEART:
                return "\u2665";
            default:
                // Any suit not listed above gets this last symbol.
                return "\u2663";
        }
    }
}
