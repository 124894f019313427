/*
 * Builds Android view animations as ready-to-run AnimationSet or Animation objects: fades, slides,
 * scale pops, rotations, repeating position indicators, and moves from one rectangle or view
 * position to another. Every builder is static, creates fresh objects on each call and keeps no
 * state between calls, so the caller attaches the result to a view and starts it. The calculate
 * methods turn two Rects, or two left/top values, into signed pixel deltas, and the
 * rectangle-based and view-based builders pass these as ABSOLUTE translate endpoints. The two
 * turn-indicator dispatchers choose a builder by player position and return null for any position
 * they do not handle. Fractions given in RELATIVE_TO_SELF or RELATIVE_TO_PARENT mode are
 * multiplied by the view's own size or its parent's size when the animation is initialized.
 */
package br.com.zenlato.smartTruco.animation;

import android.graphics.Rect;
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

/**
 * Every member is static, and the only fields are the public constants, so the class is used
 * without an instance and nothing is carried from one builder call to the next.
 */
public class AnimationBuilder {
	
	/************************* Constantes Animation SET Get Player Turn Layout ******************************************/
	
	public static final long SET_PLAYER_TURN_LAYOUT_DURATION = 300;
	
	/************************* Constantes Animation SET End Playing Round ******************************************/
	
	public static final long END_PLAYING_ROUND_START_OFFSET = 300; 
	/**
	 * Together with the 300 start offset above, these end-of-round values are plain longs exposed
	 * for callers: a 100 step with a 50 gap between steps.
	 */
	public static final long END_PLAYING_ROUND_DURATION = 100;
	public static final long END_PLAYING_ROUND_IN_BETWEEN = 50;
	
	/************************* Constantes Animation SET Distribute Cards ******************************************/
	
	public static final long DISTRIBUTE_CARDS_START_OFFSET = 500;
	/**
	 * The three distribution durations grow by 200 at each step (500, 700, 900), and the
	 * in-between value of 150 is a separate, smaller gap.
	 */
	public static final long DISTRIBUTE_CARDS_FIRST_DURATION = 500;
	public static final long DISTRIBUTE_CARDS_SECOND_DURATION = 700;
	public static final long DISTRIBUTE_CARDS_THIRD_DURATION = 900;
	public static final long DISTRIBUTE_CARDS_IN_BETWEEN = 150;

	/************************************* Animation ****************************************/

	// ************************************************************************************
	// ************************************************************************************
	// ************************************************************************************

	public static AnimationSet buildShowTrucoLayout_LowerLeft_TableCard( final long duration ) {

		/* create the animation set */
		AnimationSet m_anim = new AnimationSet( true );

		// The set is built with shared interpolation (true), so this bounce shapes the child
		// translate: the view lands at its end point and rebounds a few times before settling.
		m_anim.setInterpolator( new BounceInterpolator() );

		/* Set effects */
		m_anim.setFillEnabled( true );
		// Fill before applies the first frame (0.40 of the parent height above the layout
		// position) before the animation starts, and fill after keeps the last frame once it ends,
		// so the view never shows its plain layout position.
		m_anim.setFillBefore( true );
		m_anim.setFillAfter( true );

		/* Translate */
        int _fromXType = TranslateAnimation.RELATIVE_TO_SELF;
        float _toXValue = 0f;
        float _fromXValue = 0f;
        int _toXType = TranslateAnimation.RELATIVE_TO_SELF;

        int _fromYType = TranslateAnimation.RELATIVE_TO_PARENT;
        // Both Y values are fractions of the parent height measured from the laid-out top. With a
        // 1000 px tall parent the view starts 400 px up and ends 150 px up, so it drops 250 px
        // while X stays put.
        float _fromYValue = -0.40f;
        float _toYValue = -0.15f;
        int _toYType = TranslateAnimation.RELATIVE_TO_PARENT;

        /* Translate animation */
        TranslateAnimation _trans = new TranslateAnimation( _fromXType, _fromXValue, 
        													_toXType, _toXValue, 
        													_fromYType, _fromYValue,
        													_toYType, _toYValue ); 
        // No delay is applied, so movement begins as soon as the set starts, and it lasts for the
        // duration the caller passes.
        _trans.setStartOffset(0);
        _trans.setDuration( duration );
        m_anim.addAnimation( _trans );
        
		// *******************************
		return m_anim;
	}

	// ************************************************************************************
	// ************************************************************************************
	// ************************************************************************************
	
	public static AnimationSet buildHideTrucoLayout_LowerLeft_TableCard( final long duration ) {

		/* create the animation set */
		AnimationSet m_anim = new AnimationSet( true );

		// This mirrors the show variant above. The same bounce interpolator is used here, so the
		// view bounces at the higher end position instead of easing into it.
		m_anim.setInterpolator( new BounceInterpolator() );

		/* Set effects */
		m_anim.setFillEnabled( true );
		// As in the show variant, the view is pinned to its first frame before the start and to
		// its last frame after the end.
		m_anim.setFillBefore( true );
		m_anim.setFillAfter( true );

		/* Translate */
        int _fromXType = TranslateAnimation.RELATIVE_TO_SELF;
        float _toXValue = 0f;
        float _fromXValue = 0f;
        int _toXType = TranslateAnimation.RELATIVE_TO_SELF;

        int _fromYType = TranslateAnimation.RELATIVE_TO_PARENT;
        // These are the show variant's endpoints swapped. With a 1000 px parent the view rises
        // from 150 px up to 400 px up, back to where the show variant begins.
        float _fromYValue = -0.15f;
        float _toYValue = -0.40f;
        int _toYType = TranslateAnimation.RELATIVE_TO_PARENT;

        /* Translate animation */
        TranslateAnimation _trans = new TranslateAnimation( _fromXType, _fromXValue, 
        													_toXType, _toXValue, 
        													_fromYType, _fromYValue,
        													_toYType, _toYValue ); 
        _trans.setStartOffset(0);
        _trans.setDuration( duration );
        m_anim.addAnimation( _trans );
        
		// *******************************
		return m_anim;
	}

	// ********************************************************************************************
	// ********************************************************************************************
	// ********************************************************************************************
	// Scale Up Down
	public static AnimationSet buildShowTrucoFrameAnimation( final long duration ) {

		/* create the animation set */
		AnimationSet anim = new AnimationSet( true );

		// The overshoot interpolator makes the scale pass beyond 1 and then settle back to 1,
		// which gives a pop effect.
		anim.setInterpolator( new OvershootInterpolator() );

		/* Scale Animation */
		int _fromXtype = ScaleAnimation.RELATIVE_TO_SELF;
		float _fromXvalue = 0f;
		float _toXvalue = 1f;

		int _fromYtype = ScaleAnimation.RELATIVE_TO_SELF;
		float _fromYvalue = 0f;
		float _toYvalue = 1f;

		// Pivot fractions of 0.5 in self-relative mode put the pivot at the view's own center, so
		// it grows evenly in all directions from the middle.
		float _anchorX = 0.5f;
		float _anchorY = 0.5f;

		// ScaleAnimation takes the four scale values first and the pivot type and value pairs
		// after them, so the _fromXtype and _fromYtype variables are passed here as the pivot
		// types, not as scale types.
		ScaleAnimation scaleAnimation = new ScaleAnimation( _fromXvalue, _toXvalue, _fromYvalue, _toYvalue, _fromXtype,_anchorX,_fromYtype, _anchorY );
		
		scaleAnimation.setDuration( duration );
		
		anim.addAnimation( scaleAnimation );
		
		anim.setFillEnabled( true );
		// With fill before off, nothing is applied before the start, and fill after keeps the view
		// at full scale once the pop finishes.
		anim.setFillBefore( false );
		anim.setFillAfter( true );

		// ******************************
		return anim;
	}

	// ********************************************************************************************
	// ********************************************************************************************
	// ********************************************************************************************
	
	public static AnimationSet buildHideTrucoFrameAnimation( final long duration ) {

		/* create the animation set */
		AnimationSet anim = new AnimationSet( true );

		// Deceleration makes the shrink fast at first and slow near zero scale, which is the
		// mirror of the show pop without any overshoot.
		anim.setInterpolator( new DecelerateInterpolator() );

		/* Scale Animation */
		int _fromXtype = ScaleAnimation.RELATIVE_TO_SELF;
		// The view goes from full size (1) down to zero on both axes around its center, so it ends
		// up as a point in the middle.
		float _fromXvalue = 1f;
		float _toXvalue = 0f;

		int _fromYtype = ScaleAnimation.RELATIVE_TO_SELF;
		float _fromYvalue = 1f;
		float _toYvalue = 0f;

		float _anchorX = 0.5f;
		float _anchorY = 0.5f;

		ScaleAnimation scaleAnimation = new ScaleAnimation( _fromXvalue, _toXvalue, _fromYvalue, _toYvalue, _fromXtype,_anchorX,_fromYtype, _anchorY );
		
		scaleAnimation.setDuration( duration );
		// The fill flags are set on the set before the child is added. They belong to the set, so
		// the view stays at zero scale after the end.
		anim.setFillAfter( true );
		anim.setFillBefore( false );
		
		anim.setFillAfter( true );
		
		anim.addAnimation( scaleAnimation );
		

		// ******************************************
		return anim;
	}

	// ********************************************************************************************
	// ********************************************************************************************
	// ********************************************************************************************
	
	public static AnimationSet buildShowTrucoFromPlayerFrameAnimation( final long duration, final long startOffset ) {

		/* create the animation set */
		AnimationSet anim = new AnimationSet( true );

		// This works the same as buildShowTrucoFrameAnimation, but it takes a start offset so that
		// several pops can be staggered.
		anim.setInterpolator( new OvershootInterpolator() );

		/* Scale Animation */
		int _fromXtype = ScaleAnimation.RELATIVE_TO_SELF;
		float _fromXvalue = 0f;
		float _toXvalue = 1f;

		int _fromYtype = ScaleAnimation.RELATIVE_TO_SELF;
		float _fromYvalue = 0f;
		float _toYvalue = 1f;

		float _anchorX = 0.5f;
		float _anchorY = 0.5f;

		ScaleAnimation scaleAnimation = new ScaleAnimation( _fromXvalue, _toXvalue, _fromYvalue, _toYvalue, _fromXtype,_anchorX,_fromYtype, _anchorY );
		
		scaleAnimation.setDuration( duration );
		
		anim.addAnimation( scaleAnimation );
		
		// Here the delay is set on the whole set, not on the scale child, so the entire set waits
		// startOffset before the zero-to-one growth begins.
		anim.setStartOffset( startOffset );
		anim.setFillEnabled( true );
		anim.setFillBefore( false );
		anim.setFillAfter( true );

		// ***********************************************************
		return anim;
	}

	// ********************************************************************************************
	// ********************************************************************************************
	// ********************************************************************************************

	public static AnimationSet buildHideTrucoFromPlayerFrameAnimation( final long duration, final long startOffset ) {

		/* create the animation set */
		AnimationSet anim = new AnimationSet( true );

		// Deceleration slows the shrink near zero scale; there is no overshoot on the way out.
		anim.setInterpolator( new DecelerateInterpolator() );

		/* Scale Animation */
		int _fromXtype = ScaleAnimation.RELATIVE_TO_SELF;
		float _fromXvalue = 1f;
		float _toXvalue = 0f;

		int _fromYtype = ScaleAnimation.RELATIVE_TO_SELF;
		float _fromYvalue = 1f;
		float _toYvalue = 0f;

		float _anchorX = 0.5f;
		float _anchorY = 0.5f;

		ScaleAnimation scaleAnimation = new ScaleAnimation( _fromXvalue, _toXvalue, _fromYvalue, _toYvalue, _fromXtype,_anchorX,_fromYtype, _anchorY );
		
		scaleAnimation.setDuration( duration );

		// Unlike the show counterpart, the delay is placed on the scale child rather than on the
		// set.
		scaleAnimation.setStartOffset( startOffset );
		
		anim.setFillAfter( true );
		anim.setFillBefore( false );
		anim.setFillAfter( true );
		
		anim.addAnimation( scaleAnimation );
		

		// ******************************************
		return anim;
	}
	
	// ********************************************************************************************
	
	public static AnimationSet buildHideTrucoAnyOtherElement( final long duration, final long startOffset ) {

		/* create the animation set */
		AnimationSet anim = new AnimationSet( true );

		// The shared decelerate interpolator slows the return as the view nears its laid-out
		// position.
		anim.setInterpolator( new DecelerateInterpolator() );

		/* Translate */
        int _fromXtype = TranslateAnimation.ABSOLUTE;
		// X uses ABSOLUTE zero at both ends, so there is no horizontal movement whatever the
		// view's size.
		float _fromXvalue = 0.0f;

		float _toXvalue = 0.0f;
		int _toXtype = TranslateAnimation.ABSOLUTE;


        int _fromYtype = TranslateAnimation.RELATIVE_TO_PARENT;

        // The start is 0.25 of the parent height below the layout position, and the end is zero
        // self-relative offset. With a 1000 px parent the view rises 250 px back into place, which
        // is where buildShowTrucoAnyOtherElement leaves it.
        float _fromYvalue = 0.25f;
        float _toYvalue = 0.0f;
        int _toYtype = TranslateAnimation.RELATIVE_TO_SELF;

        /*Translate animation */
        TranslateAnimation trans = new TranslateAnimation( _fromXtype, _fromXvalue, _toXtype, _toXvalue, _fromYtype, _fromYvalue,_toYtype, _toYvalue );

        // Duration and delay go on the translate child; no fill is configured, so the view is
        // drawn at its layout position once the animation ends.
        trans.setDuration( duration );
        trans.setStartOffset(startOffset);

        anim.addAnimation( trans );
        
        // ******************************************************************************************
        return anim;
	}
	
	// ********************************************************************************************
	
	public static AnimationSet buildShowTrucoFromPlayerAnyOtherElement( final long duration, final long startOffset ) {

		/* create the animation set */
		AnimationSet anim = new AnimationSet( true );

		// Bounce shapes the move, so the view bounces when it reaches the raised position.
		anim.setInterpolator( new BounceInterpolator() );

		/* Translate */
        int _fromXtype = TranslateAnimation.ABSOLUTE;
		float _fromXvalue = 0.0f;

		float _toXvalue = 0.0f;
		int _toXtype = TranslateAnimation.ABSOLUTE;


        int _fromYtype = TranslateAnimation.RELATIVE_TO_SELF;

        float _fromYvalue = 0.0f;
        // The end is 0.18 of the parent height above the layout position. With a parent 1000 px
        // tall the view climbs 180 px.
        float _toYvalue = -0.18f;
        int _toYtype = TranslateAnimation.RELATIVE_TO_PARENT;

        /*Translate animation */
        TranslateAnimation trans = new TranslateAnimation( _fromXtype, _fromXvalue, _toXtype, _toXvalue, _fromYtype, _fromYvalue,_toYtype, _toYvalue );

        trans.setDuration( duration );
        trans.setStartOffset( startOffset );

		anim.addAnimation( trans );
		

		// *******************************************************
		anim.setFillEnabled( true );
		// Fill after holds the view at the raised position until another animation or a clear
		// replaces it; buildHideTrucoFromPlayerAnyOtherElement starts from that same spot.
		anim.setFillBefore( false );
		anim.setFillAfter( true );
		return anim;
	}
	
	// ********************************************************************************************
	
	public static AnimationSet buildHideTrucoFromPlayerAnyOtherElement( final long duration, final long startOffset ) {

		/* create the animation set */
		AnimationSet anim = new AnimationSet( true );

		// Decelerate eases the view down as it returns to its laid-out position.
		anim.setInterpolator( new DecelerateInterpolator() );

		/* Translate */
        int _fromXtype = TranslateAnimation.ABSOLUTE;
		float _fromXvalue = 0.0f;

		float _toXvalue = 0.0f;
		int _toXtype = TranslateAnimation.ABSOLUTE;


        int _fromYtype = TranslateAnimation.RELATIVE_TO_PARENT;

        // The start matches where the show-from-player builder stops, -0.18 of the parent height.
        // With a 1000 px parent the view moves 180 px down back to offset zero.
        float _fromYvalue = -0.18f;
        float _toYvalue = 0.0f;
        int _toYtype = TranslateAnimation.RELATIVE_TO_SELF;

        /*Translate animation */
        TranslateAnimation trans = new TranslateAnimation( _fromXtype, _fromXvalue, _toXtype, _toXvalue, _fromYtype, _fromYvalue,_toYtype, _toYvalue );

        trans.setDuration( duration );
        // No fill is set, so after the end the view is drawn at its layout position, which is also
        // the translate's end point.
        trans.setStartOffset( startOffset );
        
		anim.addAnimation( trans );

        // ******************************************************************************************
        return anim;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************
	// Animation show Text turn

	public static AnimationSet buildTurnIndicator(long duration, long startOffset, int playerPos) {
		// This stays null unless one of the cases below assigns it, so callers must check for null
		// before they start the animation.
		AnimationSet retVal = null;

		// Positions 1 and 4 get the upward-moving builder and positions 2 and 3 get the downward
		// one. Any other value, including 0 or a negative number, falls to default and returns
		// null.
		switch (playerPos) {
		case 1:
		case 4:
			retVal = buildTurnIndicatorDown(duration, startOffset,playerPos);
			break;
		case 2:
		case 3:
			retVal = buildTurnIndicatorUp(duration, startOffset,playerPos);
			break;
		default:
			break;
		}

		return retVal;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************
	// Animation show Text turn
	private static AnimationSet buildTurnIndicatorDown(long duration, long startOffset, int playerPos) {
		/* create the animation set */
		AnimationSet anim = new AnimationSet(false);

		/* translate */
		// relative to self.
		int _viewFromType = Animation.RELATIVE_TO_SELF;
		// Every X value is zero in self-relative mode, so the indicator never moves sideways.
		float _viewFromValue = 0.0f;

		int _viewToType = Animation.RELATIVE_TO_SELF;
		float _viewToValue = 0.0f;

		int _viewFromYType = Animation.RELATIVE_TO_SELF;
		float _viewFromYValue = 0.0f;

		int _viewToYType = Animation.RELATIVE_TO_SELF;
		// A Y end of -1.0 self-relative moves the view up by its own height. For a label 40 px
		// tall, each cycle carries it from its layout position to 40 px above it.
		float _viewToYValue = -1.0f;

		// Translate
		TranslateAnimation trans = new TranslateAnimation( _viewFromType, _viewFromValue, 
														   _viewToType, _viewToValue,
														   _viewFromYType, _viewFromYValue,
														   _viewToYType, _viewToYValue);

		trans.setStartOffset(startOffset);
		trans.setDuration(duration);
		// An INFINITE repeat with RESTART makes the view jump back to its start at the end of each
		// cycle. It runs until the animation is cancelled or cleared from the view.
		trans.setRepeatCount(Animation.INFINITE);
		trans.setRepeatMode(Animation.RESTART);
		// The set was created without shared interpolation (false), so this child keeps its own
		// decelerate interpolator: each cycle starts fast and slows near the top.
		trans.setInterpolator(new DecelerateInterpolator());

		anim.addAnimation(trans);
		return anim;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************
	// Animation show Text turn
	private static AnimationSet buildTurnIndicatorUp(long duration,long startOffset, int playerPos) {
		/* create the animation set */
		AnimationSet anim = new AnimationSet(true);

		// This is the downward counterpart of buildTurnIndicatorDown, with no sideways motion.
		int _viewFromType = Animation.RELATIVE_TO_SELF;
		float _viewFromValue = 0.0f;

		int _viewToType = Animation.RELATIVE_TO_SELF;
		float _viewToValue = 0.0f;

		/* translate */
		int _viewFromYType = Animation.RELATIVE_TO_SELF;
		float _viewFromYValue = 0.0f;

		int _viewToYType = Animation.RELATIVE_TO_SELF;
		// A Y end of +1.0 self-relative moves the view down by its own height. A label 40 px tall
		// travels 40 px below its layout position on each cycle.
		float _viewToYValue = 1.0f;

		// Translate
		TranslateAnimation trans = new TranslateAnimation( _viewFromType, _viewFromValue, 
														   _viewToType, _viewToValue,
														   _viewFromYType, _viewFromYValue,
														   _viewToYType, _viewToYValue);

		trans.setStartOffset(startOffset);
		trans.setDuration(duration);
		// Like the upward variant, it repeats without end and restarts from the layout position
		// after each cycle.
		trans.setRepeatCount(Animation.INFINITE);
		trans.setRepeatMode(Animation.RESTART);
		trans.setInterpolator(new DecelerateInterpolator());

		anim.addAnimation(trans);
		return anim;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	public static AnimationSet buildTurnTrucoIndicator(long duration, long startOffset, int playerPos) {

		// This stays null for position 0, for any value above 4 and for negative values, because
		// only cases 1 to 4 assign a builder.
		AnimationSet retVal = null;

		switch (playerPos) {
		// Position 0 is listed on its own, but it leaves the result null, just as the default case
		// does.
		case 0:
			break;
		case 1:
		case 4:
			retVal = buildTurnTrucoIndicatorDown(duration, startOffset,playerPos);
			break;
		case 2:
		case 3:
			retVal = buildTurnTrucoIndicatorUp(duration, startOffset, playerPos);
			break;
		default:
			break;
		}

		return retVal;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	private static AnimationSet buildTurnTrucoIndicatorDown(long duration, long startOffset, int playerPos) {
		/* create the animation set */
		AnimationSet anim = new AnimationSet(false);

		int _viewFromType = Animation.RELATIVE_TO_SELF;
		float _viewFromValue = 0.0f;

		int _viewToType = Animation.RELATIVE_TO_SELF;
		float _viewToValue = 0.0f;

		/* translate */
		int _viewFromYType = Animation.RELATIVE_TO_PARENT;
		// Both Y values are fractions of the parent height measured from the view's layout
		// position. With a 1000 px parent each cycle moves the view from 180 px up to 230 px up, a
		// 50 px stroke upward.
		float _viewFromYValue = -0.18f;

		int _viewToYType = Animation.RELATIVE_TO_PARENT;
		float _viewToYValue = -0.23f;

		// Translate
		TranslateAnimation trans = new TranslateAnimation(_viewFromType, _viewFromValue, _viewToType, _viewToValue,
				_viewFromYType, _viewFromYValue, _viewToYType, _viewToYValue);

		trans.setStartOffset(startOffset);
		trans.setDuration(duration);
		// The stroke restarts without end from the -0.18 point, so the view never returns to its
		// laid-out position while the animation runs.
		trans.setRepeatCount(Animation.INFINITE);
		trans.setRepeatMode(Animation.RESTART);
		trans.setInterpolator(new DecelerateInterpolator());

		anim.addAnimation(trans);
		return anim;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************
	
	private static AnimationSet buildTurnTrucoIndicatorUp(long duration, long startOffset, int playerPos) {
		/* create the animation set */
		AnimationSet anim = new AnimationSet(true);

		int _viewFromType = Animation.RELATIVE_TO_SELF;
		float _viewFromValue = 0.0f;

		int _viewToType = Animation.RELATIVE_TO_SELF;
		float _viewToValue = 0.0f;

		/* translate */
		int _viewFromYType = Animation.RELATIVE_TO_PARENT;
		// These two values are left unassigned at declaration; the branch below sets both on every
		// path.
		float _viewFromYValue;

		int _viewToYType = Animation.RELATIVE_TO_PARENT;
		float _viewToYValue;

		// Player 2 and every other position that reaches this method both get the same band, from
		// 0.25 to 0.30 of the parent height below the layout position. With a 1000 px parent that
		// is a 50 px downward stroke from 250 to 300 px.
		if (playerPos == 2) // Upper left player
		{
			_viewFromYValue = 0.25f;
			_viewToYValue = 0.30f;
		} else { // Upper right player
			_viewFromYValue = 0.25f;
			_viewToYValue = 0.30f;
		}

		// Translate
		TranslateAnimation trans = new TranslateAnimation(_viewFromType, _viewFromValue, _viewToType, _viewToValue,
				_viewFromYType, _viewFromYValue, _viewToYType, _viewToYValue);

		trans.setStartOffset(startOffset);
		trans.setDuration(duration);
		// It repeats forever with RESTART, jumping back to the 0.25 point at the start of each
		// cycle.
		trans.setRepeatCount(Animation.INFINITE);
		trans.setRepeatMode(Animation.RESTART);
		trans.setInterpolator(new DecelerateInterpolator());

		anim.addAnimation(trans);
		return anim;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	// Animation show Scores
	public static AnimationSet buildSetScoreDownShow(){

		/* create the animation set */
		AnimationSet m_animSetScoreDownShow = new AnimationSet( true );

		/* magic interpolator */
		m_animSetScoreDownShow.setInterpolator( new DecelerateInterpolator() );

		/* Translation Up Down */
		// Completely relative movement
		int _fromXtype = TranslateAnimation.RELATIVE_TO_SELF;
		// X stays at zero, so the score panel moves only vertically.
		float _fromXvalue = 0.0f;

		float _toXvalue = 0.0f;
		int _toXtype = TranslateAnimation.RELATIVE_TO_SELF;


		int _fromYtype = TranslateAnimation.RELATIVE_TO_SELF;
		float _fromYvalue = 0.0f;

		// 0.45 of the view's own height: a panel 200 px tall slides 90 px down.
		float _toYvalue = 0.45f; 
		int _toYtype = TranslateAnimation.RELATIVE_TO_SELF;

		/* Translate */
		TranslateAnimation trans = new TranslateAnimation( _fromXtype, _fromXvalue, 
				_toXtype, _toXvalue, 
				_fromYtype, _fromYvalue,
				_toYtype, _toYvalue );

		/* Set start offset */
		trans.setStartOffset( 1000 );
		// The translate is delayed by the 1000 offset just above and then runs for 300, so it ends
		// 1300 after the set starts.
		trans.setDuration( 300 );

		/* Fade In Animation */
		AlphaAnimation alpha = new AlphaAnimation( 0.0f , 1.0f );
		// The fade-in shares the translate's delay but lasts only 200, so the panel is fully
		// opaque by 1200, while the slide continues until 1300.
		alpha.setStartOffset( 1000 );
		alpha.setDuration( 200 );

		/* add animations aggregate */
		m_animSetScoreDownShow.addAnimation( trans );
		// There is no fill after, so at the end the panel is drawn at its layout position and
		// opacity again.
		m_animSetScoreDownShow.addAnimation( alpha );

		// **********************************************************************
		return m_animSetScoreDownShow;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	// Animation hide Scores
	public static AnimationSet buildSetScoreDownHide(){
		/* create the animation set */
		AnimationSet m_animSetScoreDownHide = new AnimationSet( true );

		/* magic interpolator */
		m_animSetScoreDownHide.setInterpolator( new DecelerateInterpolator() );

		/* Translation Up Down */
		// Completely relative movement
		int _fromXtype = TranslateAnimation.RELATIVE_TO_SELF;
		float _fromXvalue = 0f;

		float _toXvalue = 0f;
		int _toXtype = TranslateAnimation.RELATIVE_TO_SELF;


		int _fromYtype = TranslateAnimation.RELATIVE_TO_SELF;
		float _fromYvalue = 0.0f;

		// This travels further than the show variant: 0.80 of the view's own height, or 160 px for
		// a panel 200 px tall.
		float _toYvalue = 0.80f;
		int _toYtype = TranslateAnimation.RELATIVE_TO_SELF;

		/* translate */
		TranslateAnimation trans = new TranslateAnimation( _fromXtype, _fromXvalue, 
				_toXtype, _toXvalue, 
				_fromYtype, _fromYvalue,
				_toYtype, _toYvalue );

		/* Set start offset */
		trans.setStartOffset( 1000 );
		// As in the show variant, the 300 slide and the 200 fade both wait 1000 before starting.
		trans.setDuration( 300 );

		/* Fade Out Animation */
		AlphaAnimation alpha = new AlphaAnimation( 1.0f , 0.0f );
		// The fade runs from opaque to invisible over 200, so the panel has vanished 100 before
		// the slide finishes.
		alpha.setStartOffset( 1000 );
		alpha.setDuration( 200 );

		/* add animations aggregate */
		m_animSetScoreDownHide.addAnimation( trans );
		m_animSetScoreDownHide.addAnimation( alpha );

		// **********************************************************************
		return m_animSetScoreDownHide;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	public static AnimationSet buildShowTrucoAnyOtherElement(long duration, long startOffset) {

		/* create the animation set */
		AnimationSet anim = new AnimationSet( true );

		// Bounce makes the view rebound when it reaches its lowered end point.
		anim.setInterpolator( new BounceInterpolator() );

		/* Translate */
		int _fromXtype = TranslateAnimation.ABSOLUTE;
		float _fromXvalue = 0.0f;

		float _toXvalue = 0.0f;
		int _toXtype = TranslateAnimation.ABSOLUTE;


		int _fromYtype = TranslateAnimation.RELATIVE_TO_SELF;

		float _fromYvalue = 0.0f;
		// 0.25 of the parent height below the layout position: 250 px for a 1000 px parent.
		// buildHideTrucoAnyOtherElement starts from this offset.
		float _toYvalue = 0.25f;
		int _toYtype = TranslateAnimation.RELATIVE_TO_PARENT;

		/* Translate animation */
		TranslateAnimation trans = new TranslateAnimation( _fromXtype, _fromXvalue, 
				_toXtype, _toXvalue, 
				_fromYtype, _fromYvalue,
				_toYtype, _toYvalue ); 

		trans.setDuration( duration );
		trans.setStartOffset( startOffset );

		anim.addAnimation( trans );


		// *******************************************************
		anim.setFillEnabled( true );
		// Fill after keeps the view at the lowered position after the bounce ends.
		anim.setFillBefore( false );
		anim.setFillAfter( true );

		return anim;
	}


	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	// Animation List of BTs ---> SHOW BTs
	public static AnimationSet buildShowBTList( int startOffset, int duration ){

		/* create the animation set */
		AnimationSet anim = new AnimationSet( false );

		/* Scale animation */
		ScaleAnimation scale = new ScaleAnimation( 0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f ); 
		// The set was created with false, so each child keeps its own interpolator. The scale
		// overshoots past full size and the fade decelerates, which the shared mode would not
		// allow.
		scale.setInterpolator( new OvershootInterpolator() );
		scale.setDuration( duration );
		scale.setStartOffset( 0 );

		/* Fade In Animation */
		AlphaAnimation alpha = new AlphaAnimation( 0.0f, 1.0f );
		// Both children begin at the same moment and share the same duration, so the view grows
		// and fades in together.
		alpha.setInterpolator( new DecelerateInterpolator() );
		alpha.setDuration( duration );
		alpha.setStartOffset( 0 );

		// The order of addition matters only for how the children's transformations are composed;
		// scale and alpha act on separate properties, so neither one hides the other.
		anim.addAnimation( scale );
		anim.addAnimation( alpha );

		// ************************************
		return anim;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	// Animation List of BTs ---> HIDE BTs
	public static AnimationSet buildHideBTList( int startOffset, int duration ) {

		/* create the animation set */
		AnimationSet anim = new AnimationSet( true );

		// This shrinks from full size to zero around the view's center while fading out over the
		// same duration.
		ScaleAnimation scale = new ScaleAnimation( 1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );
		scale.setDuration( duration );
		scale.setStartOffset( 0 );

		/* Fade Out Animation */
		AlphaAnimation alpha = new AlphaAnimation( 1.0f, 0.0f );
		alpha.setDuration( duration );
		alpha.setStartOffset( 0 );

		anim.addAnimation( scale );
		anim.addAnimation( alpha );

		// The interpolator is set after the children are added. Because the set was created with
		// shared interpolation, the decelerate still governs both children when the set runs.
		anim.setInterpolator( new DecelerateInterpolator() );

		// **********************************

		return anim;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	// Plain fade in / fade out
	public static AnimationSet buildFade(long duration, long startOffset, boolean disappear) {

		/* create the animation set */
		AnimationSet anim = new AnimationSet( true );

		// Linear interpolation changes alpha at a constant rate, for example halfway through the
		// duration the view is half transparent.
		anim.setInterpolator( new LinearInterpolator() );

		/* alpha animation */
		AlphaAnimation alpha = null;

		// When disappear is true the fade goes from opaque to invisible; when it is false it goes
		// the other way.
		if ( disappear ){
			alpha = new AlphaAnimation( 1.0f, 0.0f );
		}else{
			alpha = new AlphaAnimation( 0.0f, 1.0f );
		}

		alpha.setDuration( duration );
		alpha.setStartOffset( startOffset );

		anim.addAnimation( alpha );

		// Fill after keeps the final alpha, so a view that faded out stays invisible and one that
		// faded in stays opaque after the end.
		anim.setFillEnabled(true);
		anim.setFillBefore(false);
		anim.setFillAfter(true);

		// ***************************************************************
		return anim;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	public static AnimationSet buildFadeDown(long duration, long startOffset, boolean disappear) {

		/* create the animation set */
		AnimationSet anim = new AnimationSet( true );

		/* magic interpolator */
		anim.setInterpolator( new DecelerateInterpolator() );

		/* alpha animation */
		AlphaAnimation alpha = null;

		// Hide
		if ( disappear ){
			// The alpha direction follows disappear, while the slide below always moves downward
			// whichever way the fade goes.
			alpha = new AlphaAnimation( 1.0f, 0.0f );
		}else{
			alpha = new AlphaAnimation( 0.0f, 1.0f );
		}

		alpha.setDuration( duration );
		alpha.setStartOffset( startOffset );

		/* transform */
		int _fromX_type = Animation.RELATIVE_TO_SELF;
		float _fromX_value = 0.0f;

		int _toX_type = Animation.RELATIVE_TO_SELF;
		float _toX_value = 0.0f;

		int _fromY_type = Animation.RELATIVE_TO_SELF;
		float _fromY_value = 0.0f;

		int _toY_type = Animation.RELATIVE_TO_SELF;
		// A Y end of 1.0 self-relative moves the view down by its own height, so a 50 px tall
		// element drops 50 px while it fades.
		float _toY_value = 1.0f; 

		/* translate animation */
		TranslateAnimation translate = new TranslateAnimation( _fromX_type, _fromX_value,
				_toX_type, _toX_value,
				_fromY_type, _fromY_value,
				_toY_type, _toY_value );

		translate.setDuration( duration );
		translate.setStartOffset( startOffset );

		// Alpha and translate share the same duration and offset, so the fade and the drop start
		// and end together.
		anim.addAnimation( alpha );
		anim.addAnimation( translate );

		// Fill after leaves the view shifted down by its height, with the final alpha, after the
		// set ends.
		anim.setFillEnabled(true);
		anim.setFillBefore(false);
		anim.setFillAfter(true);

		// ***************************************************************
		return anim;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	public static AnimationSet buildSetPlayerTurnLayout_FadePlayerNames( final long duration ) {

		// create the animation set
		AnimationSet m_setPlayerTurn = new AnimationSet( true );

		// Decelerate drives both children, so the fade and the drop slow down as they approach
		// their ends.
		m_setPlayerTurn.setInterpolator( new DecelerateInterpolator() );

		// ********************************************************************************
		// Fade out.
		AlphaAnimation alpha = new AlphaAnimation( 1.0f , 0.0f );
		// The fade-out has no start offset, so it begins as soon as the set starts.
		alpha.setDuration( duration );

		// ********************************************************************************
		// Translate Down
		/* transform */
		int _fromX_type = Animation.RELATIVE_TO_SELF;
		float _fromX_value = 0.0f;

		int _toX_type = Animation.RELATIVE_TO_SELF;
		float _toX_value = 0.0f;

		int _fromY_type = Animation.RELATIVE_TO_SELF;
		float _fromY_value = 0.0f;

		int _toY_type = Animation.RELATIVE_TO_SELF;
		// The names move down by their own height while fading out over the same duration.
		float _toY_value = 1.0f;

		TranslateAnimation translate = new TranslateAnimation( _fromX_type, _fromX_value,
				_toX_type, _toX_value,
				_fromY_type, _fromY_value,
				_toY_type, _toY_value );

		translate.setDuration( duration );
		// ********************************************************************************

		// **********************************************************
		m_setPlayerTurn.addAnimation( alpha );
		m_setPlayerTurn.addAnimation( translate );
		// **********************************************************
		m_setPlayerTurn.setFillEnabled( true );
		// Fill after keeps the names invisible and lowered after the end; one of the return or
		// show builders that follow brings them back.
		m_setPlayerTurn.setFillBefore( false );
		m_setPlayerTurn.setFillAfter( true );

		// *************************************************
		return m_setPlayerTurn;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	public static AnimationSet buildSetPlayerTurnLayout_Return_FadePlayerNames( boolean fromLeft, final long duration ) {

		// create the animation set
		AnimationSet m_setPlayerTurn = new AnimationSet( true );

		// Decelerate shapes both the fade-out and the sideways slide.
		m_setPlayerTurn.setInterpolator( new DecelerateInterpolator() );

		// ********************************************************************************
		// Fade Out.
		AlphaAnimation alpha = new AlphaAnimation( 1.0f , 0.0f );
		alpha.setDuration( duration );

		// ********************************************************************************
		// Translate out to the side
		/* transform */
		int _fromX_type = Animation.RELATIVE_TO_SELF;
		float _fromX_value = 0.0f;

		int _toX_type = Animation.RELATIVE_TO_SELF;
		// The end value is left unassigned here, and the fromLeft branch below always sets it.
		float _toX_value;

		/* Translate from center to the side. */
		if ( fromLeft ){
			// With fromLeft the names exit to the left by 0.7 of their width, 210 px for a 300 px
			// label; otherwise they exit the same distance to the right.
			_toX_value = -0.7f;
		}else{
			_toX_value = 0.7f;
		}

		int _fromY_type = Animation.RELATIVE_TO_SELF;
		float _fromY_value = 0.0f;

		int _toY_type = Animation.RELATIVE_TO_SELF;
		float _toY_value = 0.0f;

		TranslateAnimation translate = new TranslateAnimation( _fromX_type, _fromX_value,
				_toX_type, _toX_value,
				_fromY_type, _fromY_value,
				_toY_type, _toY_value );

		translate.setDuration( duration );
		// ********************************************************************************

		// **********************************************************
		m_setPlayerTurn.addAnimation( alpha );
		// No fill is configured, so after the fade and slide end the view is drawn at its layout
		// position with full opacity.
		m_setPlayerTurn.addAnimation( translate );

		// *************************************************
		return m_setPlayerTurn;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	public static AnimationSet buildSetPlayerTurnLayout_Return_ShowPlayerNames( final long duration ) {
		/* create the animation set */
		AnimationSet m_setPlayerTurn = new AnimationSet( true );

		/* Magic interpolator */
		m_setPlayerTurn.setInterpolator( new OvershootInterpolator( 3.0f ) );

		/* Fade In Animation */
		AlphaAnimation alpha = new AlphaAnimation( 0.0f , 1.0f );
		// An overshoot tension of 3.0, above the default of 2.0, makes the names travel further
		// past their target before settling; the fade-in uses the same curve.
		alpha.setDuration( duration );

		/* transform */
		int _fromX_type = Animation.RELATIVE_TO_SELF;
		float _fromX_value = 0.0f;

		int _toX_type = Animation.RELATIVE_TO_SELF;
		float _toX_value = 0.0f;


		int _fromY_type = Animation.RELATIVE_TO_SELF;

		// The start is 1.0 self-relative, one full height below the layout position, so the names
		// rise back into place.
		float _fromY_value = 1.0f;
		float _toY_value = 0.0f;
		int _toY_type = Animation.RELATIVE_TO_SELF;

		/* translate animation */
		TranslateAnimation translate = new TranslateAnimation( _fromX_type, _fromX_value,
				_toX_type, _toX_value,
				_fromY_type, _fromY_value,
				_toY_type, _toY_value );

		translate.setDuration( duration );

		// No fill is set on this set, so once it ends the view simply stays at its layout
		// position, which is also where the slide ends.
		m_setPlayerTurn.addAnimation( alpha );
		m_setPlayerTurn.addAnimation( translate );

		// *******************************************************
		return m_setPlayerTurn;

	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	public static AnimationSet buildSetPlayerTurnLayout_ShowPlayerNames( boolean fromLeft, final long duration ) {

		/* create the animation set */
		AnimationSet m_setPlayerTurn = new AnimationSet( true );

		/* magic interpolator */
		m_setPlayerTurn.setInterpolator( new OvershootInterpolator( 3.0f ) );

		// ********************************************************************************
		// Fade In.
		AlphaAnimation alpha = new AlphaAnimation( 0.0f , 1.0f );
		alpha.setDuration( duration );

		// ********************************************************************************
		// Translate from the side to center.
		/* transform */
		int _fromX_type = Animation.RELATIVE_TO_SELF;
		// The initial 0.7 is replaced by the fromLeft branch just below, which assigns it on both
		// paths.
		float _fromX_value = 0.7f;

		/* Translate from the side to center. */
		if ( fromLeft ){
			// With fromLeft the names start 0.7 of their width to the left, for example 210 px for
			// a 300 px label, and slide right to center; otherwise they come in from the right.
			_fromX_value = -0.7f;
		}else{
			_fromX_value = 0.7f;
		}

		int _toX_type = Animation.RELATIVE_TO_SELF;
		float _toX_value = 0.0f;

		int _fromY_type = Animation.RELATIVE_TO_SELF;
		float _fromY_value = 0.0f;

		int _toY_type = Animation.RELATIVE_TO_SELF;
		float _toY_value = 0.0f;

		TranslateAnimation translate = new TranslateAnimation( _fromX_type, _fromX_value,
				_toX_type, _toX_value,
				_fromY_type, _fromY_value,
				_toY_type, _toY_value );

		translate.setDuration( duration );
		// ********************************************************************************

		// **********************************************************
		m_setPlayerTurn.addAnimation( alpha );
		m_setPlayerTurn.addAnimation( translate );
		// **********************************************************
		m_setPlayerTurn.setFillEnabled( true );
		// Fill after holds the centered, opaque state after the overshoot settles.
		m_setPlayerTurn.setFillBefore( false );
		m_setPlayerTurn.setFillAfter( true );

		// *************************************************
		return m_setPlayerTurn;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************
	
	public static AnimationSet buildSetPlayerTurnLayout_TableCards( final long duration ){
			// create the animation set
			AnimationSet m_setPlayerTurn = new AnimationSet( true );

			// Decelerate slows the cards as they near the raised target.
			m_setPlayerTurn.setInterpolator( new DecelerateInterpolator() );
			
			// **********************************************************
			m_setPlayerTurn.setFillEnabled( true );
			// Fill before is off and fill after is on, so the cards stay raised after the end
			// rather than dropping back to their layout position.
			m_setPlayerTurn.setFillBefore( false );
			m_setPlayerTurn.setFillAfter( true );

			// ********************************************************************************
			// Translate Up
			/* transform */
			int _fromX_type = Animation.RELATIVE_TO_SELF;
			float _fromX_value = 0.0f;

			int _toX_type = Animation.RELATIVE_TO_SELF;
			float _toX_value = 0.0f;

			int _fromY_type = Animation.RELATIVE_TO_SELF;
			float _fromY_value = 0.0f;

			int _toY_type =  Animation.RELATIVE_TO_PARENT;
			// The end is in parent units while the start is in self units; the start is zero
			// either way. With a 1000 px parent the cards rise 400 px.
			float _toY_value = -0.40f;

			TranslateAnimation translate = new TranslateAnimation( _fromX_type, _fromX_value,
					_toX_type, _toX_value,
					_fromY_type, _fromY_value,
					_toY_type, _toY_value );

			translate.setDuration( duration );
			// ********************************************************************************

			// **********************************************************
			m_setPlayerTurn.addAnimation( translate );
			// **********************************************************

			// *************************************************
			return m_setPlayerTurn;
	}
	
	/**
	 * The start offset lets callers delay this step until other steps have finished, and the set
	 * applies no fill.
	 */
	public static AnimationSet buildSetPlayerTurnLayout_Return_TableCards( final long duration, final long startOffset ){
		// create the animation set
		AnimationSet m_setPlayerTurn = new AnimationSet( true );

		m_setPlayerTurn.setInterpolator( new DecelerateInterpolator() );

		// ********************************************************************************
		// Translate from base to origin.
		/* transform */
		int _fromX_type = Animation.RELATIVE_TO_SELF;
		float _fromX_value = 0.0f;

		int _toX_type = Animation.RELATIVE_TO_SELF;
		float _toX_value = 0.0f;

		int _fromY_type =  Animation.RELATIVE_TO_PARENT;
		float _fromY_value = 0.0f;

		int _toY_type = Animation.RELATIVE_TO_SELF;
		float _toY_value = 0.0f;

		TranslateAnimation translate = new TranslateAnimation( _fromX_type, _fromX_value,
				_toX_type, _toX_value,
				_fromY_type, _fromY_value,
				_toY_type, _toY_value );

		
		// The child is delayed by startOffset and then runs for duration; the set itself has no
		// offset.
		translate.setStartOffset( startOffset );
		translate.setDuration( duration );
		// ********************************************************************************

		// **********************************************************
		m_setPlayerTurn.addAnimation( translate );
		// **********************************************************

		// *************************************************
		return m_setPlayerTurn;
}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	public static AnimationSet getPlayerTurnAnimationSet( View viewFrom, View viewTo, int time ){

		/* create the animation set */
		AnimationSet m_setPlayerTurn = new AnimationSet( true );

		/* Magic interpolator */
		m_setPlayerTurn.setInterpolator( new DecelerateInterpolator() );

		/* Translation from the position of viewFrom to the position of viewTo */
		int _viewFromType = TranslateAnimation.RELATIVE_TO_SELF;
		// The start is zero in self units, meaning the view's own layout position.
		float _viewFromValue = 0.0f;

		float _viewToValue = 0.0f;
		// The end points use ABSOLUTE mode because the calculate helpers return raw pixel
		// differences between the two views.
		int _viewToType = TranslateAnimation.ABSOLUTE;

		int _viewFromYType = TranslateAnimation.RELATIVE_TO_SELF;
		float _viewFromYValue = 0.0f;

		float _viewToYValue = 0.0f;
		int _viewToYType = TranslateAnimation.ABSOLUTE;

		/* Calculate values */
		_viewToValue = calculateViewToX( viewFrom.getLeft(), viewTo.getLeft() );
		// getLeft and getTop are measured relative to each view's parent, so the delta is a true
		// on-screen offset only when both views share a parent. Example: viewFrom at left 40, top
		// 300 and viewTo at left 200, top 100 give +160 on X and -200 on Y.
		_viewToYValue = calculateViewToY( viewFrom.getTop(), viewTo.getTop() );


		/* Translate */
		TranslateAnimation trans = new TranslateAnimation( _viewFromType, _viewFromValue, 
				_viewToType, _viewToValue,
				_viewFromYType, _viewFromYValue,
				_viewToYType, _viewToYValue);

		// time is an int widened to the long that setDuration takes; the move completes in that
		// many milliseconds.
		trans.setDuration( time );

		// Fill after is set on the child translate, not on the set.
		trans.setFillAfter( true );
		trans.setFillEnabled( true );

		m_setPlayerTurn.addAnimation( trans );


		// *******************************************************
		return m_setPlayerTurn;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	public static AnimationSet getPlayerReturnAnimationSet( View viewFrom, View viewTo, int time ){

		/* create the animation set */
		AnimationSet m_setPlayerTurn = new AnimationSet( true );

		/* Magic interpolator */
		m_setPlayerTurn.setInterpolator( new DecelerateInterpolator() );

		/* Calculate values */
		float _viewToValue = calculateViewToX( viewFrom.getLeft(), viewTo.getLeft() );
		// The deltas are computed exactly as in getPlayerTurnAnimationSet, from viewFrom toward
		// viewTo.
		float _viewToYValue = calculateViewToY( viewFrom.getTop(), viewTo.getTop() );

		/* Translate */
		TranslateAnimation trans = new TranslateAnimation( TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
				TranslateAnimation.ABSOLUTE, _viewToValue,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.ABSOLUTE, _viewToYValue);

		// No fill is set on the child or the set, so at the end the view is drawn at its own
		// layout position again.
		trans.setDuration( time );

		m_setPlayerTurn.addAnimation( trans );

		// *******************************************************
		return m_setPlayerTurn;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	public static AnimationSet buildMultiplayerSendCard( final long duration, final long startOffset ) {

		/* create the animation set */
		AnimationSet anim = new AnimationSet( true );

		// Decelerate slows the card as it nears the end of its upward exit.
		anim.setInterpolator( new DecelerateInterpolator() );

		/* translate up, out of the parent */
		TranslateAnimation translate = new TranslateAnimation( 
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f );

		// The move is one full parent height upward from the layout position; for a 1000 px parent
		// the card ends 1000 px above where it started.
		translate.setDuration( duration );
		translate.setStartOffset( startOffset );

		anim.addAnimation( translate );

		// ****************************************************************
		return anim;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	public static AnimationSet buildReturnToCardDeck( Rect rFrom, Rect rTo, final long duration, final long startOffset ) {

		/* create the animation set */
		AnimationSet m_ReturnToDeck = new AnimationSet( true );

		/* magic interpolator */
		m_ReturnToDeck.setInterpolator( new DecelerateInterpolator() );

		/* transform */
		// calculate to X Translate
		float _toXValue = calculateToX_Translate( rFrom, rTo );
		// The X end is the signed pixel gap rTo.left - rFrom.left, so the view moves from its
		// current slot to the deck's left edge.
		int _toXtype = Animation.ABSOLUTE;

		// calculate to Y Translate
		float _toYValue = calculateToY_Translate( rFrom, rTo );
		int _toYtype = Animation.ABSOLUTE;

		/* translate from current position to the deck position */
		TranslateAnimation translate = new TranslateAnimation( 
				Animation.RELATIVE_TO_SELF, 0.0f,
				_toXtype, _toXValue,
				Animation.RELATIVE_TO_SELF, 0.0f,
				_toYtype, _toYValue );

		/* set translate follows */
		translate.setDuration( duration );
		// The translate runs for the full duration after startOffset.
		translate.setStartOffset( startOffset );

		
		
		/* alpha animation */
		AlphaAnimation alpha = null;

		alpha = new AlphaAnimation( 1.0f, 0.0f );
		
		// The fade takes four fifths of the move, using integer division on long values: a
		// duration of 500 gives 400, and a duration of 7 gives 28/5 = 5. The card is fully
		// transparent before it reaches the deck.
		alpha.setDuration( (4*duration) / 5 );


		// The fade shares the translate's delay, so both start together and the fade ends first.
		alpha.setStartOffset( startOffset );

		/* add alpha and translate */
		m_ReturnToDeck.addAnimation( translate );
		// Both children use the shared decelerate interpolator, so the fade and the move ease out
		// on the same curve.
		m_ReturnToDeck.addAnimation( alpha );

		/* step 1: set fill */
		m_ReturnToDeck.setFillEnabled( true );

		/* step 2: set not fill before */
		m_ReturnToDeck.setFillBefore( false );

		/* step 3: set fill after */
		m_ReturnToDeck.setFillAfter( true );

		// ****************************************************************
		return m_ReturnToDeck;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	public static AnimationSet buildSetPlayerTurnLayout_PlayerCards( Rect rFrom, Rect rTo, final long duration ) {

		/* create the animation set */
		AnimationSet m_setPlayerTurn = new AnimationSet( true );

		/* magic interpolator */
		m_setPlayerTurn.setInterpolator( new DecelerateInterpolator() );

		/* Translation from the current position to the target position */
		float _fromXValue = 0.0f;
		// The start is the view's own layout position in self units, with a value of zero.
		int _fromXType = Animation.RELATIVE_TO_SELF;

		// rFrom.left 100 and rTo.left 40 give -60, a 60 px move to the left.
		float _toXValue = calculateToX_Translate( rFrom, rTo );
		int _toXType = Animation.ABSOLUTE;

		float _fromYValue = 0.0f;
		int _fromYType = Animation.RELATIVE_TO_SELF;

		// rFrom.top 500 and rTo.top 120 give -380, a 380 px move up.
		float _toYValue = calculateToY_Translate( rFrom, rTo );
		int _toYType = Animation.ABSOLUTE;

		/* translate animation */
		TranslateAnimation translate = new TranslateAnimation( _fromXType, _fromXValue,
				_toXType, _toXValue, 
				_fromYType, _fromYValue,
				_toYType, _toYValue );

		// No fill is set, so once the move ends the card is drawn back at rFrom's position unless
		// the caller relayouts it.
		translate.setDuration( duration );
		m_setPlayerTurn.addAnimation( translate );

		// **********************************************************************
		return m_setPlayerTurn;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	public static AnimationSet buildSetPlayerTurnLayout_Return_PlayerCards( Rect rFrom, Rect rTo, final long duration ) {

		/* create the animation set */
		AnimationSet m_setPlayerTurn = new AnimationSet( true );

		/* magic interpolator */
		m_setPlayerTurn.setInterpolator( new DecelerateInterpolator() );

		/*Translation */
		// From the offset position back to the original one.
		float _fromXValue = calculateFromX_Translate( rFrom, rTo );
		// calculateFromX_Translate gives rFrom.left - rTo.left, the opposite sign of what
		// calculateToX_Translate gives for the same rects. For rFrom.left 100 and rTo.left 40 the
		// start is +60.
		int _fromXType = Animation.ABSOLUTE;

		float _toXValue = 0.0f;
		int _toXType = Animation.RELATIVE_TO_SELF;

		// The vertical start offset is rFrom.top - rTo.top, for example +380 for tops 500 and 120.
		float _fromYValue = calculateFromY_Translate( rFrom, rTo );
		int _fromYType = Animation.ABSOLUTE;

		float _toYValue = 0.0f;
		int _toYType = Animation.RELATIVE_TO_SELF;

		/* translate animation */
		TranslateAnimation translate = new TranslateAnimation( _fromXType, _fromXValue,
				_toXType, _toXValue, 
				_fromYType, _fromYValue,
				_toYType, _toYValue );

		// The view moves from that pixel offset back to its own layout position, zero in self
		// units, over duration.
		translate.setDuration( duration );
		m_setPlayerTurn.addAnimation( translate );

		// **********************************************************************
		return m_setPlayerTurn;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	// Animation Fade Return Up
	public static AnimationSet buildFadeReturnUp( final long duration, final long startOffset, final boolean disappear ) {
		/* create the animation set */
		AnimationSet anim = new AnimationSet( true );

		/* magic interpolator */
		anim.setInterpolator( new DecelerateInterpolator() );

		/* alpha animation */
		AlphaAnimation alpha = null;

		// The alpha direction comes from disappear, while the slide always comes down from above.
		if ( disappear ){
			alpha = new AlphaAnimation( 1.0f, 0.0f );
		}else{
			alpha = new AlphaAnimation( 0.0f, 1.0f );
		}

		alpha.setDuration( duration );
		alpha.setStartOffset( startOffset );

		/* transform */
		int _fromX_type = Animation.RELATIVE_TO_SELF;
		float _fromX_value = 0.0f;

		int _toX_type = Animation.RELATIVE_TO_SELF;
		float _toX_value = 0.0f;

		int _fromY_type = Animation.RELATIVE_TO_SELF;
		// Starting one own height above means a 60 px tall view begins 60 px up and drops into
		// place.
		float _fromY_value = -1.0f; // from up position.

		int _toY_type = Animation.RELATIVE_TO_SELF;
		float _toY_value = 0.0f;

		TranslateAnimation translate = new TranslateAnimation( _fromX_type, _fromX_value,
				_toX_type, _toX_value,
				_fromY_type, _fromY_value,
				_toY_type, _toY_value );

		translate.setDuration( duration );
		translate.setStartOffset( startOffset );

		// No fill is set, so after a fade-out the view shows at full opacity again at its layout
		// position.
		anim.addAnimation( alpha );
		anim.addAnimation( translate );

		// ***************************************************************
		return anim;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	// Animation Fade Left
	public static AnimationSet buildFadeLeft(final long duration, final long startOffset, final boolean disappear ){
		// create the animation set
		AnimationSet anim = new AnimationSet( true );

		/* magic interpolator */
		anim.setInterpolator( new DecelerateInterpolator() );

		/* Fade In / Out Animation */
		AlphaAnimation alpha = null;

		// disappear true fades out and false fades in, while the slide direction stays fixed to
		// the left.
		if (disappear) {
			alpha = new AlphaAnimation(1.0f, 0.0f);
		}else{
			alpha = new AlphaAnimation(0.0f, 1.0f);
		}

		alpha.setDuration( duration );
		alpha.setStartOffset( startOffset );

		/* transform: from center to left position. */
		int _fromX_type = Animation.RELATIVE_TO_SELF;
		float _fromX_value = 0.0f;

		int _toX_type = Animation.RELATIVE_TO_SELF;
		// The view slides left by its full width, 200 px for a 200 px wide view.
		float _toX_value = -1.0f;

		int _fromY_type = Animation.RELATIVE_TO_SELF;
		float _fromY_value = 0.0f;

		int _toY_type = Animation.RELATIVE_TO_SELF;
		float _toY_value = 0.0f;

		TranslateAnimation translate = new TranslateAnimation( _fromX_type, _fromX_value,
				_toX_type, _toX_value,
				_fromY_type, _fromY_value,
				_toY_type, _toY_value );

		translate.setDuration( duration );
		translate.setStartOffset( startOffset );

		anim.addAnimation( alpha );
		anim.addAnimation( translate );

		// Fill effects *************************************
		anim.setFillEnabled(true);
		// Fill after keeps the view shifted one width to the left, with its final alpha.
		anim.setFillBefore(false);
		anim.setFillAfter(true);
		// **************************************************

		return anim;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	// Animation Fade RIGHT
	public static AnimationSet buildFadeRight(final long duration, final long startOffset, final boolean disappear ){

		// create the animation set
		AnimationSet anim = new AnimationSet( true );

		/* magic interpolator */
		anim.setInterpolator( new DecelerateInterpolator() );

		/* Fade In / Out Animation */
		AlphaAnimation alpha = null;

		// As in buildFadeLeft, disappear chooses the alpha direction only.
		if ( disappear ){
			alpha = new AlphaAnimation( 1.0f, 0.0f );
		}else{
			alpha = new AlphaAnimation( 0.0f, 1.0f );
		}

		alpha.setDuration( duration );
		alpha.setStartOffset( startOffset );

		/* transform: from center to right position. */
		int _fromX_type = Animation.RELATIVE_TO_SELF;
		float _fromX_value = 0.0f;

		int _toX_type = Animation.RELATIVE_TO_SELF;
		// It moves right by its own full width.
		float _toX_value = 1.0f; // to right position

		int _fromY_type = Animation.RELATIVE_TO_SELF;
		float _fromY_value = 0.0f;

		int _toY_type = Animation.RELATIVE_TO_SELF;
		float _toY_value = 0.0f;

		TranslateAnimation translate = new TranslateAnimation( _fromX_type, _fromX_value,
				_toX_type, _toX_value,
				_fromY_type, _fromY_value,
				_toY_type, _toY_value );

		translate.setDuration( duration );
		translate.setStartOffset( startOffset );

		anim.addAnimation( alpha );
		anim.addAnimation( translate );

		// Fill effects *************************************
		anim.setFillEnabled(true);
		// The view is held one width to the right after the end.
		anim.setFillBefore(false);
		anim.setFillAfter(true);
		// **************************************************

		return anim;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	// Animation Fade UP
	public static AnimationSet buildFadeUp(final long duration, final long startOffset, final boolean disappear ){
		// create the animation set
		AnimationSet anim = new AnimationSet( true );

		/* magic interpolator */
		anim.setInterpolator( new DecelerateInterpolator() );

		/* Fade In / Out Animation */
		AlphaAnimation alpha = null;

		// disappear again picks the fade direction; the movement is always upward.
		if ( disappear ){
			alpha = new AlphaAnimation( 1.0f, 0.0f );
		}else{
			alpha = new AlphaAnimation( 0.0f, 1.0f );
		}

		alpha.setDuration( duration );
		alpha.setStartOffset( startOffset );

		/* transform: from center to up position. */
		int _fromX_type = Animation.RELATIVE_TO_SELF;
		float _fromX_value = 0.0f;

		int _toX_type = Animation.RELATIVE_TO_SELF;
		float _toX_value = 0.0f;

		int _fromY_type = Animation.RELATIVE_TO_SELF;
		float _fromY_value = 0.0f;

		int _toY_type = Animation.RELATIVE_TO_SELF;
		// It moves up by its own height, for example 80 px for a view 80 px tall.
		float _toY_value = -1.0f;

		TranslateAnimation translate = new TranslateAnimation( _fromX_type, _fromX_value,
				_toX_type, _toX_value,
				_fromY_type, _fromY_value,
				_toY_type, _toY_value );

		translate.setDuration( duration );
		translate.setStartOffset( startOffset );

		anim.addAnimation( alpha );
		anim.addAnimation( translate );

		// Fill effects *************************************
		anim.setFillEnabled(true);
		// Fill after holds the view one height above its layout position.
		anim.setFillBefore(false);
		anim.setFillAfter(true);
		// **************************************************

		return anim;
	}


	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	// Animation Distribute Cards
	public static AnimationSet buildDistributeCards( final float fromXValue, final float fromYValue, final float fromXScaleValue,
													 final float fromYScaleValue, long duration){

		// One set combines scale, spin, move and fade-in to deal a card from the deck position
		// into its slot.
		AnimationSet m_distributeLowerCards = new AnimationSet( true );

		// The shared decelerate applies to all four children, so each starts fast and slows near
		// its end.
		m_distributeLowerCards.setInterpolator(new DecelerateInterpolator());

		// The fade-in lasts a fixed 100 whatever duration is passed, so with a duration of 900 the
		// card is opaque after the first 100 while it is still moving.
		AlphaAnimation alpha = new AlphaAnimation( 0.f ,1.f );
		alpha.setDuration(100);

		/* build rotation animation - full turn */
		RotateAnimation rotate = new RotateAnimation( 0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f );
		// The card makes one full turn of 360 degrees about its own center during the move.
		rotate.setDuration(duration);

		/* create translation animation from card stack position */
		TranslateAnimation translate = null;
		ScaleAnimation scale = null;

		// The start is an ABSOLUTE pixel offset from the card's layout position, and the end is
		// zero in self units, the slot itself. fromXValue -250 with fromYValue 400 starts the card
		// 250 px left and 400 px below its slot.
		translate = new TranslateAnimation( Animation.ABSOLUTE, fromXValue, 
											Animation.RELATIVE_TO_SELF, 0.0f,
											Animation.ABSOLUTE, fromYValue,
											Animation.RELATIVE_TO_SELF, 0.0f );

		translate.setDuration(duration);


		// The pivot is at 0 of the width and 1 of the height, the bottom-left corner, so a start
		// scale of 0.5 has the card grow rightward and upward from that corner up to full size.
		scale = new ScaleAnimation( fromXScaleValue, 1.0f,
									fromYScaleValue, 1.0f,
									Animation.RELATIVE_TO_SELF, 0.0f,
									Animation.RELATIVE_TO_SELF, 1.0f );

		scale.setDuration(duration);

		// An AnimationSet composes its children's matrices in a fixed order, so changing the order
		// of these additions changes the path the card draws, because rotation and scale affect
		// how the translation appears.
		m_distributeLowerCards.addAnimation(scale);
		m_distributeLowerCards.addAnimation(rotate);
		m_distributeLowerCards.addAnimation(translate);
		m_distributeLowerCards.addAnimation(alpha);

		// *****************************************
		return m_distributeLowerCards;

	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	// Animation fade in / fade out with slide (from left or right side.)
	public static AnimationSet buildFadeFromSide( boolean fromLeft, boolean fadeIn, boolean isOvershoot, long duration) {

		// The set fades and slides together from one side toward the view's layout position.
		AnimationSet m_FadeIn = new AnimationSet( true );

		// isOvershoot picks between an overshoot with tension 3.0, which passes the center and
		// settles back, and a plain decelerate.
		if (isOvershoot)
		{
			m_FadeIn.setInterpolator( new OvershootInterpolator(3.0f) );
		}
		else
		{
			m_FadeIn.setInterpolator( new DecelerateInterpolator() );
		}

		AlphaAnimation alpha;
		if (fadeIn)
		{
			// fadeIn only picks the alpha direction; the slide always ends at center.
			alpha = new AlphaAnimation(0.0f, 1f);
		}
		else
		{
			alpha = new AlphaAnimation(1.0f, 0f);
		}

		alpha.setDuration( duration );

		// The default 0.7 of the view's own width is negated below for the left side. A view 200
		// px wide therefore starts 140 px to the right, or 140 px to the left.
		float fromXValue = 0.7f;

		if ( fromLeft ){
			fromXValue = -1 *fromXValue;
		}

		float toXValue = 0.0f;
		// The move runs from the side offset to zero on X, with Y fixed, for the same duration as
		// the fade.
		TranslateAnimation translate =  new TranslateAnimation( Animation.RELATIVE_TO_SELF, fromXValue,
				Animation.RELATIVE_TO_SELF, toXValue, 
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f );
		translate.setDuration( duration );


		m_FadeIn.addAnimation( alpha );
		m_FadeIn.addAnimation( translate );

		//************************************
		return m_FadeIn;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	// Animation slide in from left or right side.
	public static AnimationSet buildSlideFromSide( boolean fromLeft, boolean isOvershoot, long duration ) {

		// The set slides in without fading, using the same interpolator choice as
		// buildFadeFromSide.
		AnimationSet m_SlideIn = new AnimationSet( true );

		if ( isOvershoot ){
			m_SlideIn.setInterpolator( new OvershootInterpolator( 3.0f ) );
		}else{
			m_SlideIn.setInterpolator( new DecelerateInterpolator() );
		}

		// The shorter 0.45 offset means a 200 px wide view starts 90 px off center.
		float fromXValue = 0.45f;

		if ( fromLeft ){
			fromXValue = -1 *fromXValue;
		}

		float toXValue = 0.0f;
		TranslateAnimation translate = new TranslateAnimation( Animation.RELATIVE_TO_SELF, fromXValue, 
				Animation.RELATIVE_TO_SELF, toXValue, 
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f );

		// No fill is set, and the view ends at its layout position anyway, which is where the
		// slide stops.
		translate.setDuration( duration );

		m_SlideIn.addAnimation( translate );

		// *****************************
		return m_SlideIn;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	// Animation fade with slide up from below
	public static AnimationSet buildFadeReturnDown( final long duration, final long startOffset, boolean disappear ){
		// create the animation set
		AnimationSet anim = new AnimationSet( true );

		// Decelerate makes the rise slow down as the view reaches its place.
		anim.setInterpolator( new DecelerateInterpolator() );

		/* Fade In / Out Animation */
		AlphaAnimation alpha = null;

		if ( disappear ){
			alpha = new AlphaAnimation( 1.0f, 0.0f );
		}else{
			// When disappear is false the view fades in while rising, and when it is true it fades
			// out on the same path.
			alpha = new AlphaAnimation( 0.0f, 1.0f );
		}

		alpha.setDuration( duration );
		alpha.setStartOffset( startOffset );

		/* transform */
		int _fromX_type = Animation.RELATIVE_TO_SELF;
		float _fromX_value = 0.0f;

		int _toX_type = Animation.RELATIVE_TO_SELF;
		float _toX_value = 0.0f;

		int _fromY_type = Animation.RELATIVE_TO_SELF;
		float _fromY_value = 1.0f; // From down to up.

		int _toY_type = Animation.RELATIVE_TO_SELF;
		float _toY_value = 0.0f;

		TranslateAnimation translate = new TranslateAnimation( _fromX_type, _fromX_value,
				_toX_type, _toX_value,
				_fromY_type, _fromY_value,
				_toY_type, _toY_value );

		translate.setDuration( duration );
		translate.setStartOffset( startOffset );

		// There is no fill, so after a fade-out the view reappears at its layout position at full
		// opacity.
		anim.addAnimation( alpha );
		anim.addAnimation( translate );
		return anim;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	// Animation fade with slide back from the right
	public static AnimationSet buildFadeReturnRight( final long duration, final long startOffset, boolean disappear ){
		// create the animation set
		AnimationSet anim = new AnimationSet( true );

		// Decelerate eases the view into place as it comes in from the right.
		anim.setInterpolator( new DecelerateInterpolator() );

		/* Fade In / Out Animation */
		AlphaAnimation alpha = null;

		if ( disappear ){
			alpha = new AlphaAnimation( 1.0f, 0.0f );// from opaque -> invisible
		}else{
			alpha = new AlphaAnimation( 0.0f, 1.0f );// from invisible -> to opaque
		}

		// The fade and the slide share the same duration and delay, so they begin and end
		// together.
		alpha.setDuration( duration );
		alpha.setStartOffset( startOffset );

		/* transform */
		int _fromX_type = Animation.RELATIVE_TO_SELF;
		float _fromX_value = 1.0f; // From right to center.

		int _toX_type = Animation.RELATIVE_TO_SELF;
		float _toX_value = 0.0f;

		int _fromY_type = Animation.RELATIVE_TO_SELF;
		float _fromY_value = 0.0f;

		int _toY_type = Animation.RELATIVE_TO_SELF;
		float _toY_value = 0.0f;

		TranslateAnimation translate = new TranslateAnimation( _fromX_type, _fromX_value,
				_toX_type, _toX_value,
				_fromY_type, _fromY_value,
				_toY_type, _toY_value );

		translate.setDuration( duration );
		translate.setStartOffset( startOffset );

		// The set has no fill, so after a fade-out the view is drawn opaque at its layout
		// position.
		anim.addAnimation( alpha );
		anim.addAnimation( translate );

		return anim;
	}


	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	// Animation fade with slide back from the left
	public static AnimationSet buildFadeReturnLeft( final long duration, final long startOffset, boolean disappear ){
		// create the animation set
		AnimationSet anim = new AnimationSet( true );

		// This is the left-hand mirror of buildFadeReturnRight.
		anim.setInterpolator(new DecelerateInterpolator());

		/* Fade In / Out Animation */
		AlphaAnimation alpha = null;

		if ( disappear ){
			alpha = new AlphaAnimation( 1.0f, 0.0f );// from opaque -> invisible
		}else{
			alpha = new AlphaAnimation( 0.0f, 1.0f );// from invisible -> to opaque
		}

		alpha.setDuration( duration );
		alpha.setStartOffset( startOffset );

		/* transform */
		int _fromX_type = Animation.RELATIVE_TO_SELF;
		// The start is one full width to the left, 150 px for a view 150 px wide, and the view
		// slides right to its layout position.
		float _fromX_value = -1.0f; // From left to center.

		int _toX_type = Animation.RELATIVE_TO_SELF;
		float _toX_value = 0.0f;

		int _fromY_type = Animation.RELATIVE_TO_SELF;
		float _fromY_value = 0.0f;

		int _toY_type = Animation.RELATIVE_TO_SELF;
		float _toY_value = 0.0f;

		TranslateAnimation translate = new TranslateAnimation( _fromX_type, _fromX_value,
				_toX_type, _toX_value,
				_fromY_type, _fromY_value,
				_toY_type, _toY_value );

		translate.setDuration( duration );
		translate.setStartOffset( startOffset );

		anim.addAnimation( alpha );
		anim.addAnimation( translate );

		return anim;
	}


	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	// No animation ...
	public static AnimationSet buildNoAnimation(final int startOffset){
		// create the animation set
		AnimationSet anim = new AnimationSet( false );

		/* Constant alpha Animation */
		AlphaAnimation alpha = null;

		// Alpha stays at 1 at both ends, so each frame draws the view fully opaque and unchanged.
		alpha = new AlphaAnimation( 1f, 1f );

		alpha.setInterpolator( new DecelerateInterpolator() );
		alpha.setStartOffset(startOffset);
		alpha.setDuration( 700 );
		// It repeats forever in 700 cycles until it is cancelled or cleared, holding the view as
		// it is during that time.
		alpha.setRepeatCount(Animation.INFINITE);
		alpha.setRepeatMode(Animation.REVERSE);

		anim.addAnimation( alpha );

		return anim;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	// Animation blink
	public static AnimationSet buildBlink(final int startOffset){
		// create the animation set
		AnimationSet anim = new AnimationSet( false );

		/* Fade In / Out Animation */
		AlphaAnimation alpha = null;

		// The view fades from invisible to opaque over 700 and then, because of REVERSE, back
		// again, so one full blink takes 1400.
		alpha = new AlphaAnimation( 0f, 1f );

		alpha.setInterpolator( new DecelerateInterpolator() );
		alpha.setStartOffset(startOffset);
		alpha.setDuration( 700 );
		// With INFINITE repeats the blinking continues until the animation is cancelled or cleared
		// from the view.
		alpha.setRepeatCount(Animation.INFINITE);
		alpha.setRepeatMode(Animation.REVERSE);

		anim.addAnimation( alpha );

		return anim;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	// Animation rotation animation.
	public static Animation buildRotationAnim( float value, long duration, long offset )
	{
		// The rotation runs from 0 to value degrees about the view's center; a negative value
		// turns counter-clockwise.
		Animation anim = new RotateAnimation( 0.0f, value,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f );
		// offset delays the start, and duration sets how long the turn takes.
		anim.setStartOffset(offset);
		anim.setDuration(duration);

		/* keep the final rotation */
		anim.setFillAfter( true );
		// Fill enabled with fill after keeps the view at the final angle once the rotation ends.
		anim.setFillEnabled(true);

		return anim;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	/************************************** CALCULATIONS ******************************************/

	// ******************************************************
	public static float calculateFromX_Scale( Rect rFrom, Rect rTo ){
		// The result is a width ratio that can serve as a start scale, such as the scale values
		// buildDistributeCards takes.
		int initialWidth = rFrom.width();
		int finalWidth = rTo.width();

		// rFrom 60 px wide and rTo 120 px wide give 0.5. If rTo has zero width the float division
		// yields Infinity, or NaN when both widths are zero.
		return  (float) initialWidth / (float)finalWidth;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	public static float calculateFromX_Translate( Rect rFrom, Rect rTo ){

		// The result always equals rFrom.left - rTo.left: the offset at which a view laid out at
		// rTo must start to appear at rFrom.
		float xFromRel = 0.0f;

		// When the lefts are equal, 0 is returned, so there is no horizontal move.
		if ( rFrom.left == rTo.left ){
			xFromRel = 0.0f;
		}else{
			float letf = 0.0f;
			if ( rFrom.left < rTo.left ){				
				letf = -1.0f;
			}else{
				letf = 1.0f;
			}

			// rFrom.left 100 and rTo.left 40 give +60, and the reverse gives -60. The subtraction
			// runs in int before widening, so only coordinates more than about 2.1 billion apart
			// could wrap.
			xFromRel = letf * Math.abs( rFrom.left - rTo.left );  
		}

		return  xFromRel;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	public static float calculateFromY_Scale( Rect rFrom, Rect rTo ){
		// This is the height counterpart of calculateFromX_Scale, with the same division rules for
		// zero heights.
		int initialHeight = rFrom.height();
		int finalHeight = rTo.height();

		// rFrom 90 px tall and rTo 180 px tall give 0.5.
		return (float) initialHeight / (float)finalHeight;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	public static float calculateFromY_Translate( Rect rFrom, Rect rTo ){

		// The result always equals rFrom.top - rTo.top.
		float yFromRel = 0.0f;

		// When the tops are equal, 0 is returned, so there is no vertical move.
		if ( rFrom.top == rTo.top ){
			yFromRel = 0.0f;
		}else{
			float top = 0.0f;
			if ( rFrom.top > rTo.top ){				
				top = 1.0f;
			}else{
				top = -1.0f;
			}

			// rFrom.top 500 and rTo.top 120 give +380, and the reverse gives -380.
			yFromRel = top * Math.abs( rFrom.top - rTo.top );  
		}

		return  yFromRel;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	public static float calculateToX_Translate( Rect rFrom, Rect rTo ){

		// Caution here! Move from Left to Right is Positive. Move from Right to Left is Negative.
		float xFromRel = 0.0f;

		// When the lefts are equal, 0 is returned, so there is no horizontal move.
		if ( rTo.left == rFrom.left ){
			// Equal lefts give 0, and otherwise the result equals rTo.left - rFrom.left, the
			// signed move from rFrom to rTo.
			xFromRel = 0.0f;
		}else{
			float left = 0.0f;
			if ( rTo.left < rFrom.left ){				
				left = -1.0f;
			}else{
				left = 1.0f;
			}

			// rFrom.left 100 and rTo.left 40 give -60, meaning move 60 px to the left.
			xFromRel = left * Math.abs( rTo.left - rFrom.left );  
		}

		return  xFromRel;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	public static float calculateToY_Translate( Rect rFrom, Rect rTo ){

		// Caution here! Move from Top to Bottom is Positive. Move from Bottom to Top is Negative.
		float yFromRel = 0.0f;

		// When the tops are equal, 0 is returned, so there is no vertical move.
		if ( rTo.top == rFrom.top ){
			// Equal tops give 0, and otherwise the result equals rTo.top - rFrom.top.
			yFromRel = 0.0f;
		}else{
			float top = 0.0f;
			if ( rTo.top > rFrom.top ){				
				top = 1.0f;
			}else{
				top = -1.0f;
			}

			// rFrom.top 500 and rTo.top 120 give -380, meaning move 380 px up.
			yFromRel = top * Math.abs( rTo.top - rFrom.top );  
		}

		return  yFromRel;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	public static float calculateViewToX( int viewFromLeft, int viewToLeft ){
		// The result always equals viewToLeft - viewFromLeft, the signed horizontal move from one
		// view to the other.
		float viewToXVal;

		if ( viewToLeft == viewFromLeft ){
			viewToXVal = 0;
		}
		else if (viewToLeft < viewFromLeft ){
			// viewFromLeft 200 and viewToLeft 40 give -160, a move to the left.
			viewToXVal = -1 * Math.abs( viewToLeft - viewFromLeft ); 
		}
		else{
			// viewFromLeft 40 and viewToLeft 200 give +160, a move to the right.
			viewToXVal = Math.abs( viewToLeft - viewFromLeft ); 
		}

		return viewToXVal;
	}

	// **************************************************************************************
	// **************************************************************************************
	// **************************************************************************************

	public static float calculateViewToY( int viewFromTop, int viewToTop ){
		// The result always equals viewToTop - viewFromTop, positive for a move down.
		float viewToYVal;

		if ( viewToTop==viewFromTop ){
			viewToYVal = 0;
		}
		else if (viewToTop>viewFromTop){
			// viewFromTop 100 and viewToTop 300 give +200, and swapping them gives -200.
			viewToYVal = Math.abs(viewToTop-viewFromTop);
		}
		else{
			viewToYVal = -1*Math.abs(viewToTop-viewFromTop);
		}

		return viewToYVal;
	}
}
