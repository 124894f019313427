/*
 * Shows the outcome of one round on a scoreboard: a team-coloured image for a YELLOW or RED
 * winner, or two diagonal lines for any other value, null included. The constructor inflates the
 * layout and keeps the image and both DiagonalLineView children. setRoundWinner draws a marker.
 * clearMarker removes it, and when it animates it waits 500 ms before hiding so the exit
 * animations can play first.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.animation.common.CardAnimator;
import br.com.zenlato.smarttruco.gamecore.enums.TeamColor;

public class RoundMarkerView extends FrameLayout {

    /**
     * Always two lines, filled in by the constructor after this array exists; every method treats
     * them as a pair.
     */
    private DiagonalLineView[] diagonalLines = new DiagonalLineView[2];
    private ImageView winnerImage;

    public RoundMarkerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Hides everything whatever the current state; runs either at once or 500 ms after an animated
     * clear.
     */
    private void resetMarker() {
        for (DiagonalLineView diagonalLine : diagonalLines) {
            diagonalLine.reset();
        }
        winnerImage.setVisibility(GONE);
    }

    private void showMarker(int resId, boolean shouldAnimate) {
        winnerImage.setVisibility(VISIBLE);
        winnerImage.setBackgroundResource(resId);
        if (shouldAnimate) {
            Animation anim = CardAnimator.createAnimation(false);
            winnerImage.startAnimation(anim);
        }
    }

    private void drawDiagonals(boolean shouldAnimate) {
        if (shouldAnimate) {
            // When animated, the second line starts only once the first line's sweep calls back,
            // so the two draw in sequence; the second line needs no callback of its own.
            diagonalLines[0].startSweepWithCallback(() -> diagonalLines[1].startSweepWithCallback(null));
        } else {
            diagonalLines[0].startSweep();
            diagonalLines[1].startSweep();
        }
    }

    public void clearMarker(boolean shouldAnimate) {
        // Only the first line is checked, since both lines are always shown and hidden together.
        boolean hasCrossedLines = diagonalLines[0].getVisibility() == VISIBLE;
        boolean hasWinnerImage = winnerImage.getVisibility() == VISIBLE;
        boolean hasMarker = hasCrossedLines || hasWinnerImage;
        // Nothing to animate out means an immediate reset: for example shouldAnimate true with
        // nothing visible goes straight to resetMarker.
        boolean actuallyShouldAnimate = shouldAnimate && hasMarker;
        if (actuallyShouldAnimate) {
            if (hasWinnerImage) {
                winnerImage.startAnimation(CardAnimator.createAnimation(true));
            }
            if (hasCrossedLines) {
                for (DiagonalLineView diagonalLine : diagonalLines) {
                    diagonalLine.startAnimation(CardAnimator.createAnimation(true));
                }
            }
            // The Handler posts to the calling thread's Looper. A marker set within these 500 ms
            // is also hidden when this reset runs.
            new Handler().postDelayed(this::resetMarker, 500);
        } else {
            resetMarker();
        }
    }

    public void setRoundWinner(TeamColor color, boolean animate) {
        if (color == TeamColor.YELLOW) {
            showMarker(R.drawable.scoreboard_yellow_round, animate);
        } else if (color == TeamColor.RED) {
            showMarker(R.drawable.scoreboard_red_round, animate);
        } else {
            // Any color other than YELLOW or RED lands here, including null, since == comparison
            // on an enum never throws.
            drawDiagonals(animate);
        }
    }

    public RoundMarkerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_scoreboard_round_marker, this);
        winnerImage = (ImageView) view.findViewById(R.id.round_winner);
        diagonalLines[0] = (DiagonalLineView) view.findViewById(R.id.draw_line_1);
        diagonalLines[1] = (DiagonalLineView) view.findViewById(R.id.draw_line_2);
    }
}
