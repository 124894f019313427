/*
 * Shows a popup balloon at one corner of an anchor view, putting a content layout inside a shared
 * frame with a corner-specific background. The two-argument show stores anchor and corner so
 * update, hideBalloon and returnBalloon can show it again later.
 */
package br.com.zenlato.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public class Balloon {

	public static final int TOP_LEFT = 0;
	public static final int TOP_RIGHT = 1;
	public static final int BOTTOM_LEFT = 2;
	public static final int BOTTOM_RIGHT = 3;
	
	private Context mContext;
	private PopupWindow mPopup;
	private View mAnchor;
	private int mBalloonType;
	private boolean mHideBalloon;
	/**
	 * -1 means no content layout, and the two-argument show then does nothing.
	 */
	private int mContentResID = -1;
	
	public Balloon(Context context, int contentResId) {
		mContext = context;
		mContentResID = contentResId;
		mPopup = new PopupWindow(context);
		mHideBalloon = false;
	}

	public void show(View anchor, int positionType) {

		// Any exception while showing is swallowed, leaving the balloon unshown without notice.
		try{
			if(mContentResID != -1){
				mAnchor = anchor;
				mBalloonType = positionType;
				show(anchor, mContentResID, positionType);
			}
		}catch(Exception e){

		}
	}

	/**
	 * Called directly, this overload stores no anchor or corner, so isShowing, update and
	 * returnBalloon ignore it unless an earlier two-argument call stored them, in which case they
	 * use those older values.
	 */
	public void show(View anchor, int contentResId, int positionType) {
		int offsetX = 0, offsetY = 0;

		// get the position of the view on the screen
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);

		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.balloon, null);

		FrameLayout mContainerLayout = (FrameLayout) view.findViewById(R.id.balloon_container);
		inflater.inflate(contentResId, mContainerLayout);

		// create a rectangle of the view's area on the screen
		Rect anchorRect = new Rect(location[0], location[1],
				location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

		view.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int balloonHeight = view.getMeasuredHeight();
		int balloonWidth = view.getMeasuredWidth();

		mPopup.setContentView(view);

		mPopup.setWidth(balloonWidth);
		mPopup.setHeight(balloonHeight);

		mPopup.setFocusable(false);

		// Each corner overlaps the anchor by 30% of its width and height. Example: anchor at (300,
		// 400) sized 100x50, balloon 200x120: TOP_LEFT gives x = 300 - 200 + 30 = 130, y = 400 -
		// 120 + 15 = 295; BOTTOM_RIGHT gives x = 400 - 30 = 370, y = 450 - 15 = 435. Any other
		// positionType keeps the default background and shows at (0, 0).
		final float offset = 0.3f;
		switch (positionType) {

		case TOP_LEFT:
			mContainerLayout.setBackgroundResource(R.drawable.balloon_left_top);
			offsetX = anchorRect.left - balloonWidth + (int)(anchorRect.width() * offset);
			offsetY = anchorRect.top - balloonHeight + (int)(anchorRect.height() * offset);
			break;
		case TOP_RIGHT:
			mContainerLayout.setBackgroundResource(R.drawable.balloon_right_top);
			offsetX = (anchorRect.right) - (int)(anchorRect.width() * offset);
			offsetY = anchorRect.top - balloonHeight + (int)(anchorRect.height() * offset);
			break;
		case BOTTOM_LEFT:
			mContainerLayout.setBackgroundResource(R.drawable.balloon_left_bottom);
			offsetX = anchorRect.left - balloonWidth + (int)(anchorRect.width() * offset);
			offsetY = (anchorRect.bottom) - (int)(anchorRect.height() * offset);
			break;
		case BOTTOM_RIGHT:
			mContainerLayout.setBackgroundResource(R.drawable.balloon_right_bottom);
			offsetX = (anchorRect.right) - (int)(anchorRect.width() * offset);
			offsetY = (anchorRect.bottom) - (int)(anchorRect.height() * offset);
			break;
		}
		
		mPopup.setBackgroundDrawable(new BitmapDrawable());
		mPopup.setAnimationStyle(R.style.PopupAnimation);
		mPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, offsetX, offsetY);
	}

	public void dismiss(){
		try{
			if(mPopup != null && mPopup.isShowing()){
				mPopup.dismiss();
			}			
		}catch(Exception e){
		}
	}

	public void hideBalloon(){
		// The flag is set only if the balloon was visible, so returnBalloon does not bring back
		// one that was already hidden.
		if(mAnchor != null && mPopup.isShowing()){
			mHideBalloon = true;
		}
		dismiss();
	}
	
	public void returnBalloon(){
		if(mHideBalloon){
			show(mAnchor, mBalloonType);
			mHideBalloon = false;
		}
	}

	/**
	 * Showing again recomputes the position from the anchor's current screen location.
	 */
	public void update(){
		if(mAnchor != null && mPopup.isShowing()){
			mPopup.dismiss();
			show(mAnchor, mBalloonType);
		}
	}

	public boolean isShowing(){

		if(mAnchor != null && mPopup.isShowing()){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Returns -1 when not showing or for BOTTOM_LEFT; otherwise TOP_LEFT gives 2, BOTTOM_RIGHT 3,
	 * and TOP_RIGHT 4 for a CircleImageView anchor or 1 for any other.
	 */
	public int getPlayer(){
		int player = -1;
		
		if(isShowing()){
			switch(mBalloonType){
			case TOP_LEFT:
				player = 2;
				break;
				
			case BOTTOM_RIGHT:
				player = 3;
				break;
				
			case BOTTOM_LEFT:
				player = -1;
				break;
				
			case TOP_RIGHT:
				if(mAnchor instanceof CircleImageView){
					player = 4;
				}else{
					player = 1;
				}
				break;
			}
		}
	
		return player;
	}

}
