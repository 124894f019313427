/*
 * Static factory for ready-to-start AnimationSet objects used by the game views: plain fades,
 * fades combined with sideways slides, a move from one view's position to another's, card dealing
 * and return to the deck, side slides, repeating turn indicators, a blink and a bounce shake. Each
 * call builds new Animation objects, so sets from separate calls share no state. Sets created with
 * shareInterpolator true drive every child with the set's interpolator. The fill flags decide
 * whether a view keeps the last frame after the set ends or snaps back to its layout state.
 */
package br.com.zenlato.smartTruco.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class NewAnimationBuilder
{

    /**
     * Passing true for disappear runs alpha from 1 to 0, and false runs it from 0 to 1. Fill-after
     * keeps the final alpha, so a faded-out view stays invisible until its animation is cleared,
     * although its visibility property never changes.
     */
    public static AnimationSet buildFade( long duration, long startOffset, boolean disappear )
    {
        AlphaAnimation alpha = null;

        if ( disappear )
        {
            alpha = new AlphaAnimation( 1, 0 );
        }
        else
        {
            alpha = new AlphaAnimation( 0, 1 );
        }

        // Duration and offset go on the child; the set still imposes its linear interpolator on it
        // because the interpolator is shared.
        alpha.setDuration( duration );
        alpha.setStartOffset( startOffset );

        AnimationSet anim = new AnimationSet( true );// true = shareInterp
        anim.setInterpolator( new LinearInterpolator() );
        anim.addAnimation( alpha );

        anim.setFillEnabled( true );
        anim.setFillBefore( false );
        anim.setFillAfter( true );

        return anim;
    }

    /**
     * The X translation goes from 0 to minus one times the view's own width while the view fades.
     * A 200 px wide view ends 200 px left of its layout position and, through fill-after, stays
     * drawn there.
     */
    public static AnimationSet buildFadeLeft( long duration, long startOffset, boolean disappear )
    {
        AnimationSet anim = null;

        // Fade
        AlphaAnimation alpha = null;

        if ( disappear )
        {
            alpha = new AlphaAnimation( 1, 0 );
        }
        else
        {
            alpha = new AlphaAnimation( 0, 1 );
        }

        alpha.setDuration( duration );
        alpha.setStartOffset( startOffset );

        // Translate
        TranslateAnimation translate = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f );
        translate.setDuration( duration );
        translate.setStartOffset( startOffset );

        anim = new AnimationSet( true ); // true = shareInterp
        anim.setInterpolator( new DecelerateInterpolator() );

        // Fade
        anim.addAnimation( alpha );
        // Translate
        anim.addAnimation( translate );

        anim.setFillEnabled( true );
        anim.setFillBefore( false );
        anim.setFillAfter( true );

        return anim;
    }

    /**
     * Mirror of buildFadeLeft: the view starts one width to the left and ends at its layout
     * position. No fill flags are set here, so when the set ends the transformation is dropped.
     * Position is unaffected because the translate already ends at 0, but a disappearing fade
     * reverts to the view's own alpha.
     */
    public static AnimationSet buildFadeReturnLeft( long duration, long startOffset, boolean disappear )
    {
        AnimationSet anim = null;

        // Fade
        AlphaAnimation alpha = null;

        if ( disappear )
        {
            alpha = new AlphaAnimation( 1, 0 );
        }
        else
        {
            alpha = new AlphaAnimation( 0, 1 );
        }

        alpha.setDuration( duration );
        alpha.setStartOffset( startOffset );

        // Translate
        TranslateAnimation translate = new TranslateAnimation( Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f );
        translate.setDuration( duration );
        translate.setStartOffset( startOffset );

        anim = new AnimationSet( true ); // true = shareInterp
        anim.setInterpolator( new DecelerateInterpolator() );

        // Fade
        anim.addAnimation( alpha );
        // Translate
        anim.addAnimation( translate );

        return anim;
    }

    /**
     * Like buildFadeLeft but toward the right: X ends at plus one own width, and fill-after holds
     * that final offset and alpha.
     */
    public static AnimationSet buildFadeRight( long duration, long startOffset, boolean disappear )
    {
        AnimationSet anim = null;

        // Fade
        AlphaAnimation alpha = null;

        if ( disappear )
        {
            alpha = new AlphaAnimation( 1, 0 );
        }
        else
        {
            alpha = new AlphaAnimation( 0, 1 );
        }

        alpha.setDuration( duration );
        alpha.setStartOffset( startOffset );

        // Translate
        TranslateAnimation translate = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f );
        translate.setDuration( duration );
        translate.setStartOffset( startOffset );

        anim = new AnimationSet( true ); // true = shareInterp
        anim.setInterpolator( new DecelerateInterpolator() );

        // Fade
        anim.addAnimation( alpha );
        // Translate
        anim.addAnimation( translate );

        anim.setFillEnabled( true );
        anim.setFillBefore( false );
        anim.setFillAfter( true );

        return anim;
    }

    /**
     * Starts one own width to the right and returns to the layout position. As in
     * buildFadeReturnLeft, nothing is filled after the end, so a fade-out snaps back to the view's
     * own alpha.
     */
    public static AnimationSet buildFadeReturnRight( long duration, long startOffset, boolean disappear )
    {
        AnimationSet anim = null;

        // Fade
        AlphaAnimation alpha = null;

        if ( disappear )
        {
            alpha = new AlphaAnimation( 1, 0 );
        }
        else
        {
            alpha = new AlphaAnimation( 0, 1 );
        }

        alpha.setDuration( duration );
        alpha.setStartOffset( startOffset );

        // Translate
        TranslateAnimation translate = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f );
        translate.setDuration( duration );
        translate.setStartOffset( startOffset );

        anim = new AnimationSet( true ); // true = shareInterp
        anim.setInterpolator( new DecelerateInterpolator() );

        // Fade
        anim.addAnimation( alpha );
        // Translate
        anim.addAnimation( translate );

        return anim;
    }

    /**
     * The offsets are differences of the views' left and top, which are pixel positions inside
     * each view's parent. They are meaningful only when both views are laid out and share a
     * coordinate space. Example: a left of 100 for viewFrom and 340 for viewTo moves the view 240
     * px right.
     */
    public static AnimationSet buildTranslateAnimationSet( View viewFrom, View viewTo, long duration )
    {
        float toXValue = viewTo.getLeft() - viewFrom.getLeft();
        float toYValue = viewTo.getTop() - viewFrom.getTop();

        // Define Translate Animation
        TranslateAnimation translate = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, toXValue, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE,
                toYValue );
        translate.setDuration( duration );
        // With fill disabled, the view is drawn at its own layout position again as soon as the
        // move ends.
        translate.setFillEnabled( false );

        // Create AnimationSet
        AnimationSet setPlayerTurn = new AnimationSet( true );
        setPlayerTurn.setInterpolator( new DecelerateInterpolator() );

        // Add Animations to AnimationSet
        setPlayerTurn.addAnimation( translate );

        return setPlayerTurn;
    }

    /**
     * The card starts fromXTranslate/fromYTranslate pixels away and slides to its layout position.
     * Over the same duration it scales from the given factors up to 1, pivoting on its bottom-left
     * corner, and rotates from 0 to the given rotation about its centre. Fill-after keeps the
     * final rotation, so a rotation of 90 leaves the card drawn turned 90 degrees.
     */
    public static AnimationSet buildDistributeCards( float fromXTranslate, float fromYTranslate, float fromXScale,
            float fromYScale, long duration, float rotation )
    {
        // rotate
        RotateAnimation rotate = new RotateAnimation( 0f, rotation, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f );
        rotate.setDuration( duration );

        // fade
        AlphaAnimation alpha = new AlphaAnimation( 0, 1 );
        // The fade is fixed at 100 ms, independent of duration. With a duration of 400 ms, the
        // card is fully opaque after a quarter of its travel.
        alpha.setDuration( 100 );

        // translate
        TranslateAnimation translate = new TranslateAnimation( Animation.ABSOLUTE, fromXTranslate,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, fromYTranslate, Animation.RELATIVE_TO_SELF,
                0.0f );
        translate.setDuration( duration );

        // scale
        ScaleAnimation scale = new ScaleAnimation( fromXScale, 1f, fromYScale, 1f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1f );
        scale.setDuration( duration );

        // Animation Set
        AnimationSet cardsAnimation = new AnimationSet( true );
        cardsAnimation.setFillAfter( true );
        cardsAnimation.setFillEnabled( true );
        cardsAnimation.setInterpolator( new DecelerateInterpolator() );

        // Add Animations to AnimationSet
        cardsAnimation.addAnimation( scale );
        cardsAnimation.addAnimation( rotate );
        cardsAnimation.addAnimation( translate );
        cardsAnimation.addAnimation( alpha );

        return cardsAnimation;
    }

    /**
     * Moves the view by an absolute pixel offset while fading it out. The fade lasts four fifths
     * of the move; with a duration of 500 the card is invisible for the last 100 ms. Integer
     * division rounds down, so a duration of 7 gives a fade of 5.
     */
    public static AnimationSet buildReturnToCardDeck( float toXTranslate, float toYTranslate, long duration )
    {
        // translate
        TranslateAnimation translate = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE,
                toXTranslate, Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, toYTranslate );
        translate.setDuration( duration );

        // fade
        AlphaAnimation alpha = new AlphaAnimation( 1, 0 );
        alpha.setDuration( ( duration * 4 ) / 5 );

        // Animation Set
        AnimationSet returnToDeck = new AnimationSet( true );
        returnToDeck.setInterpolator( new DecelerateInterpolator() );

        // Add Animations to AnimationSet
        returnToDeck.addAnimation( translate );
        returnToDeck.addAnimation( alpha );

        returnToDeck.setFillEnabled( true );
        returnToDeck.setFillBefore( false );
        // Fill-after keeps the card at the deck offset and fully transparent after the set ends.
        returnToDeck.setFillAfter( true );

        return returnToDeck;

    }

    /**
     * Both X values are fractions of the view's own width; for example, -1 to 0 slides a view in
     * from one full width to the left. No fill flags are set, so the view ends at its layout
     * position when toXValue is not 0.
     */
    public static AnimationSet buildSlideFromSide( float fromXValue, float toXValue, boolean overshootInterpolator,
            long duration )
    {
        // translate
        TranslateAnimation translate = new TranslateAnimation( Animation.RELATIVE_TO_SELF, fromXValue,
                Animation.RELATIVE_TO_SELF, toXValue, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f );
        translate.setDuration( duration );

        // Animation Set
        AnimationSet slideIn = new AnimationSet( true );
        if ( overshootInterpolator )
        {
            // An overshoot tension of 3.0 carries the view past its target before settling back;
            // otherwise it only decelerates.
            slideIn.setInterpolator( new OvershootInterpolator( 3.0f ) );
        }
        else
        {
            slideIn.setInterpolator( new DecelerateInterpolator() );
        }

        // Add Animations to AnimationSet
        slideIn.addAnimation( translate );

        return slideIn;

    }

    /**
     * Y runs from 0 to minus the view's own height, so the view moves toward the top of the
     * screen. At the end of each cycle it restarts from 0, and it repeats until the animation is
     * cancelled or cleared.
     */
    public static AnimationSet buildTurnIndicatorDown( long duration, long startOffset )
    {
        // translate
        TranslateAnimation translate = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f );
        translate.setStartOffset( startOffset );
        translate.setDuration( duration );
        translate.setRepeatCount( Animation.INFINITE );
        translate.setRepeatMode( Animation.RESTART );
        translate.setInterpolator( new DecelerateInterpolator() );

        // Add Animations to AnimationSet
        AnimationSet anim = new AnimationSet( false );
        anim.addAnimation( translate );

        return anim;
    }

    /**
     * Y runs from 0 to plus the view's own height, so the view moves toward the bottom of the
     * screen. It restarts from 0 after each cycle and repeats without end.
     */
    public static AnimationSet buildTurnIndicatorUp( long duration, long startOffset )
    {
        // translate
        TranslateAnimation translate = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f );
        translate.setStartOffset( startOffset );
        translate.setDuration( duration );
        translate.setRepeatCount( Animation.INFINITE );
        translate.setRepeatMode( Animation.RESTART );
        translate.setInterpolator( new DecelerateInterpolator() );

        // Add Animations to AnimationSet
        AnimationSet anim = new AnimationSet( true );
        anim.addAnimation( translate );

        return anim;
    }

    /**
     * The alpha goes 0 to 1 over 700 ms, then reverses back to 0, forever, so one full blink takes
     * 1400 ms. The set does not share an interpolator, so the child's decelerate interpolator
     * applies.
     */
    public static AnimationSet buildBlink( int startOffset )
    {
        AnimationSet anim = new AnimationSet( false );

        // alpha
        AlphaAnimation alphaBlink = new AlphaAnimation( 0, 1 );
        alphaBlink.setInterpolator( new DecelerateInterpolator() );
        alphaBlink.setStartOffset( startOffset );
        alphaBlink.setDuration( 700 );
        alphaBlink.setRepeatCount( Animation.INFINITE );
        alphaBlink.setRepeatMode( Animation.REVERSE );

        anim.addAnimation( alphaBlink );

        return anim;
    }

    /**
     * Y moves from the layout position to 0.18 of the parent's height, downward when isVertical is
     * true and upward otherwise. With a 1000 px tall parent, that is 180 px. The bounce
     * interpolator makes the view rebound at the end, and fill-after holds the displaced position.
     */
    public static AnimationSet buildShakeIn( long duration, long startOffset, boolean isVertical )
    {
        float toYValue = 0.18f;

        if ( !isVertical )
        {
            toYValue = -0.18f;
        }
        // translate
        TranslateAnimation translate = new TranslateAnimation( Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, toYValue );
        translate.setDuration( duration );
        translate.setStartOffset( startOffset );

        AnimationSet anim = new AnimationSet( true );// true = shareInterp
        anim.setInterpolator( new BounceInterpolator() );
        anim.addAnimation( translate );

        anim.setFillEnabled( true );
        anim.setFillBefore( false );
        anim.setFillAfter( true );

        return anim;
    }

    /**
     * Reverse of buildShakeIn: the view starts 0.18 of the parent's height away and returns to its
     * layout position, decelerating. It needs the same isVertical value to start where
     * buildShakeIn left the view.
     */
    public static AnimationSet buildShakeOut( long duration, long startOffset, boolean isVertical )
    {
        float fromYValue = 0.18f;

        if ( !isVertical )
        {
            fromYValue = -0.18f;
        }

        // translate
        TranslateAnimation translate = new TranslateAnimation( Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_PARENT, fromYValue, Animation.RELATIVE_TO_SELF, 0f );
        translate.setDuration( duration );
        translate.setStartOffset( startOffset );

        AnimationSet anim = new AnimationSet( true );// true = shareInterp
        anim.setInterpolator( new DecelerateInterpolator() );
        anim.addAnimation( translate );

        return anim;
    }

}
