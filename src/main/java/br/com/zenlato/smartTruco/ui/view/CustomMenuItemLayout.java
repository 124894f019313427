/*
 * Menu entry that inflates an icon-and-label layout into itself and fills the icon and label from
 * the menuItemText and menuItemImage XML attributes. It handles its own touches: a press records
 * the item's bounds and tints icon and text yellow. Moving outside those bounds, or lifting the
 * finger, restores the normal colours. The touch is never consumed, so normal click handling still
 * runs.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;

public class CustomMenuItemLayout extends LinearLayout implements View.OnTouchListener {

	private ImageView mImageView;
	private TextView mTextView;
	private Rect mRect;
	
	/**
	 * The only constructor takes an AttributeSet, so the item is built from layout XML.
	 */
	public CustomMenuItemLayout(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    initViews(context, attrs);
	    this.setOnTouchListener(this);
	}
	
	
	private void initViews(Context context, AttributeSet attrs){
	    LayoutInflater.from(context).inflate(R.layout.custom_menu_item_layout, this);
	    mImageView = (ImageView) findViewById(R.id.image_view);
	    mTextView = (TextView) findViewById(R.id.text_view);
	    
	    // Either attribute may be absent, and then the inflated layout's own text or image stays.
	    TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomMenuItemLayout, 0, 0);   
	    String text  = typedArray.getString(R.styleable.CustomMenuItemLayout_menuItemText);
	    if(text != null)
	    	mTextView.setText(text);
	    
	    Drawable image = typedArray.getDrawable(R.styleable.CustomMenuItemLayout_menuItemImage);
	    if(image != null)
	    	mImageView.setImageDrawable(image);
	}

	@Override
	public boolean onTouch(final View v, MotionEvent event) {
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Drop the highlight once the touch leaves the item bounds
			if(!mRect.contains(v.getLeft()+((int) event.getX()), v.getTop()+((int) event.getY()))){
				clearClickEffect();
			}
			break;
		case MotionEvent.ACTION_DOWN:
			mRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
			showClickEffect();
			break;
		case MotionEvent.ACTION_UP:
			// Clearing 20 ms after release leaves the pressed colour visible for a brief moment.
			v.postDelayed(new Runnable() {
	
				@Override
				public void run() {
					clearClickEffect();					
				}	
			}, 20);
			break;
		}
		// Returning false lets the view's own click handling receive the same events.
		return false;
	}
	
	private void showClickEffect(){
		mImageView.setColorFilter(getResources().getColor(R.color.clicked_yellow),
                PorterDuff.Mode.MULTIPLY);
		mTextView.setTextColor(getResources().getColor(R.color.clicked_yellow));
	}
	
	private void clearClickEffect(){
		mImageView.clearColorFilter();
    	mTextView.setTextColor(Color.WHITE);
	}
}
