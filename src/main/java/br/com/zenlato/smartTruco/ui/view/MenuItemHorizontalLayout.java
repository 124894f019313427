/*
 * Menu entry that pairs an optional image with a text label, configured from MenuItemLayout XML
 * attributes and tinted clicked_yellow while pressed. It listens to its own touches through
 * onTouch. That method highlights on press and clears the tint on release, on cancel, or when the
 * finger leaves the pressed bounds. onTouch returns false, so normal click handling still runs.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.widget.toast.CircleDrawableFactory;

public class MenuItemHorizontalLayout extends FrameLayout implements View.OnTouchListener {

	private ImageView imageView;
	private TextView textView;

	private Rect bounds;

	public MenuItemHorizontalLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context, attrs);
		setOnTouchListener(this);
	}

	private void clearHighlight() {
		imageView.clearColorFilter();
		textView.setTextColor(Color.WHITE);
	}

	private void initLayout(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.menu_item_horizontal_layout, this);
		imageView = (ImageView) findViewById(R.id.image_view);
		textView = (TextView) findViewById(R.id.text_view);

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MenuItemLayout, 0, 0);
		// Resource id 0 means the attribute is absent. setText ignores 0, so the layout's own text
		// stays.
		setText(a.getResourceId(R.styleable.MenuItemLayout_menuItemText, 0));

		// -1 marks an unset size. A set value is already in pixels, hence COMPLEX_UNIT_PX.
		float textSize = a.getDimension(R.styleable.MenuItemLayout_menuItemTextSize, -1f);
		if (textSize != -1f) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}

		Drawable d = a.getDrawable(R.styleable.MenuItemLayout_menuItemImage);
		if (d != null) {
			imageView.setImageDrawable(d);
		} else {
			// Without an image attribute, the image is removed from the layout entirely rather
			// than left as an empty slot.
			imageView.setVisibility(View.GONE);
		}

		float imageViewHeight = a.getDimension(R.styleable.MenuItemLayout_menuItemImageHeight, -1f);
		if (imageViewHeight != -1f) {
			ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
			layoutParams.height = ((int) imageViewHeight);
			imageView.setLayoutParams(layoutParams);
		}
	}

	private void highlight() {
		// MULTIPLY tints the image's existing colors toward clicked_yellow rather than replacing
		// them.
		imageView.setColorFilter(getResources().getColor(R.color.clicked_yellow), PorterDuff.Mode.MULTIPLY);
		textView.setTextColor(getResources().getColor(R.color.clicked_yellow));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Records the pressed view's rectangle, in its parent's coordinates, for the
				// ACTION_MOVE check.
				bounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
				highlight();
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Clearing is delayed by 20 ms, so the tint stays visible briefly after a quick
				// tap.
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						clearHighlight();
					}
				}, 20);
				break;

			case MotionEvent.ACTION_MOVE:
				// Once the tint is cleared here, moving back inside does not restore it; only the
				// next ACTION_DOWN highlights again.
				if (!CircleDrawableFactory.ColorSelector.contains(bounds, event)) {
					clearHighlight();
				}
				break;
		}

		return false;
	}

	public void setImageResource(int resId) {
		imageView.setImageResource(resId);
	}

	public void setText(int resId) {
		if (resId != 0) {
			textView.setText(resId);
		}
	}
}
