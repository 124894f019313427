/*
 * Shows a balloon by adding its inflated view to a container the caller supplies, then moving that
 * whole container so the balloon sits beside a corner of an anchor. show picks the tail drawable,
 * attaches the view at most once and defers placement with a post until layout has sized it.
 * update runs placement again and dismiss detaches the view. The anchor and position from the last
 * show persist, and placement is skipped whenever the view is detached.
 */
package br.com.zenlato.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Call balloon shown inside a container of the player's own layout (no popup window), beside one
 * corner of an anchor view. The content layout is inflated into the balloon frame once.
 */
public class NewBalloon {

	/**
	 * The side of the anchor the balloon stands on and the corner its tail points from.
	 */
	public enum Position {
		LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM
	}

	/**
	 * The balloon overlaps the anchor by 30% of its size, as Balloon does.
	 */
	private static final float OFFSET = 0.3f;

	private final ViewGroup mContainer;
	private final View mBalloonView;
	private final FrameLayout mContentFrame;
	/**
	 * Null until the first show, so isShowing is false before it.
	 */
	private View mAnchor;
	private Position mPosition;

	public NewBalloon(Context context, ViewGroup container, int contentResId) {
		mContainer = container;
		LayoutInflater inflater = LayoutInflater.from(context);
		mBalloonView = inflater.inflate(R.layout.balloon, container, false);
		mContentFrame = (FrameLayout) mBalloonView.findViewById(R.id.balloon_container);
		// The content is attached to the frame right away, so it exists before the balloon is
		// first shown.
		inflater.inflate(contentResId, mContentFrame);
	}

	public void show(View anchor, Position position) {
		mAnchor = anchor;
		mPosition = position;

		// Chooses only the tail drawable; the side also drives the offsets in place.
		switch (position) {
			case LEFT_TOP:
				mContentFrame.setBackgroundResource(R.drawable.balloon_left_top);
				break;
			case LEFT_BOTTOM:
				mContentFrame.setBackgroundResource(R.drawable.balloon_left_bottom);
				break;
			case RIGHT_TOP:
				mContentFrame.setBackgroundResource(R.drawable.balloon_right_top);
				break;
			case RIGHT_BOTTOM:
				mContentFrame.setBackgroundResource(R.drawable.balloon_right_bottom);
				break;
		}

		// A repeated show keeps the existing view instead of adding it twice. After dismiss, the
		// view is added again.
		if (mBalloonView.getParent() == null) {
			mContainer.addView(mBalloonView);
		}
		mBalloonView.setVisibility(View.VISIBLE);
		// Placed once the balloon has been measured and laid out in the container.
		mBalloonView.post(new Runnable() {
			@Override
			public void run() {
				place();
			}
		});
	}

	/**
	 * Moves the balloon to the anchor's current place, e.g. after a rotation or resize.
	 */
	public void update() {
		if (isShowing()) {
			place();
		}
	}

	public void dismiss() {
		// Removes the view from whatever parent holds it. The container's translation is left as
		// it was.
		if (mBalloonView.getParent() != null) {
			((ViewGroup) mBalloonView.getParent()).removeView(mBalloonView);
		}
	}

	public boolean isShowing() {
		// True only after a show and before a dismiss. A detached view counts as hidden even when
		// an anchor is set.
		return mAnchor != null && mBalloonView.getParent() != null;
	}

	private void place() {
		if (!isShowing()) {
			return;
		}

		// getLocationInWindow includes any translation, so the container's reading carries its
		// last shift.
		int[] anchorLocation = new int[2];
		int[] containerLocation = new int[2];
		mAnchor.getLocationInWindow(anchorLocation);
		mContainer.getLocationInWindow(containerLocation);

		// The anchor's rectangle in the container's coordinates, less the container's current shift.
		int left = anchorLocation[0] - containerLocation[0] + (int) mContainer.getTranslationX();
		// Example: anchor at window x 300 and a container whose untranslated x is 10, shifted by
		// 40 so it reads 50, gives left 300 - 50 + 40 = 290.
		int top = anchorLocation[1] - containerLocation[1] + (int) mContainer.getTranslationY();
		Rect anchorRect = new Rect(left, top, left + mAnchor.getWidth(), top + mAnchor.getHeight());

		// Both sizes are zero until the balloon has been laid out, which is why show posts place.
		int balloonWidth = mBalloonView.getWidth();
		int balloonHeight = mBalloonView.getHeight();
		int x = 0, y = 0;

		switch (mPosition) {
			case LEFT_TOP:
				// Left sides put the balloon's right edge 30% of the anchor's width inside the
				// anchor's left edge. Example: anchor left 290, width 100 and balloon width 200
				// give x 120.
				x = anchorRect.left - balloonWidth + (int) (anchorRect.width() * OFFSET);
				// Top sides put the balloon's bottom 30% of the anchor's height below the anchor's
				// top.
				y = anchorRect.top - balloonHeight + (int) (anchorRect.height() * OFFSET);
				break;
			case RIGHT_TOP:
				// Right sides start the balloon 30% of the anchor's width in from its right edge.
				x = anchorRect.right - (int) (anchorRect.width() * OFFSET);
				y = anchorRect.top - balloonHeight + (int) (anchorRect.height() * OFFSET);
				break;
			case LEFT_BOTTOM:
				x = anchorRect.left - balloonWidth + (int) (anchorRect.width() * OFFSET);
				// Bottom sides start the balloon 30% of the anchor's height above its bottom.
				y = anchorRect.bottom - (int) (anchorRect.height() * OFFSET);
				break;
			case RIGHT_BOTTOM:
				x = anchorRect.right - (int) (anchorRect.width() * OFFSET);
				y = anchorRect.bottom - (int) (anchorRect.height() * OFFSET);
				break;
		}

		// The container holds only balloons, so it is the container that moves beside the anchor.
		mContainer.setTranslationX(x);
		// Translations are offsets from the container's laid-out place, the same frame the anchor
		// rectangle was measured in.
		mContainer.setTranslationY(y);
	}
}
