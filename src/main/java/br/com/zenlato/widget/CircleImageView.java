/*
 * ImageView whose background is a layer list with the image cropped to a circle and a stroked
 * ring. Settings come from XML in the two-argument constructor or from setters, and take effect on
 * the next measure with positive size, when drawCircleImageView rebuilds the layers at the smaller
 * side as diameter.
 */
package br.com.zenlato.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {
	private Drawable mImage;
	private float mStrokeDashWidth;
	private float mStrokeDashGap;
	private int mStrokeColor;
	private int mStrokeWidth;
	private int mCircleDiameter;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray=getContext().obtainStyledAttributes(attrs, R.styleable.CircleImageView, 0, 0);

		try{
			mStrokeColor = typedArray.getColor(R.styleable.CircleImageView_strokeColor, getContext().getResources().getColor(android.R.color.transparent));
			mImage = typedArray.getDrawable(R.styleable.CircleImageView_image);
			// The dash sizes are converted to pixels by getDimension, but the width is read as a
			// plain integer.
			mStrokeWidth = typedArray.getInt(R.styleable.CircleImageView_strokeWidth, 0);
			mStrokeDashWidth = typedArray.getDimension(R.styleable.CircleImageView_strokeDashWidth,  0);
			mStrokeDashGap = typedArray.getDimension(R.styleable.CircleImageView_strokeDashGap,  0);
		}finally {
			// Recycled in finally so the TypedArray is returned even if a read throws.
			typedArray.recycle();
		}
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public Drawable getImage(){
		return mImage;
	}

	public void setStrokeColor(int strokeColor){
		mStrokeColor = strokeColor;
	}

	public void setStrokeWidth(int strokeWidth){
		mStrokeWidth = strokeWidth;
	}

	public void setStrokeDashGap(float strokeDashGap){
		mStrokeDashGap = strokeDashGap;
	}

	public void setStrokeDashWidth(float strokeDashWidth){
		mStrokeDashWidth = strokeDashWidth;
	}

	public void setImage(Drawable image){
		// A null image is ignored and the previous one kept; the raw image shows as background
		// until the next measure replaces it with the circular version.
		if(image != null){
			mImage = image;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		        super.setBackground(image);
		    } else {
		    	super.setBackgroundDrawable(image);
		    }
			invalidate();
		}
	}

	private void drawCircleImageView(){
		LayerDrawable ld = (LayerDrawable) getContext().getResources().getDrawable(R.drawable.circle_image_view_layer_list);

		int layerCount = ld.getNumberOfLayers();
		Drawable[] layers = new Drawable[layerCount];
		for (int i=0; i < layerCount; i++){
			Drawable layer = ld.getDrawable(i);

			// Without an image, bitmap layers keep their drawable from the layer list.
			if(layer instanceof BitmapDrawable && mImage!=null){
				// A BitmapDrawable gives its bitmap directly; any other drawable type is drawn
				// into a new bitmap of mCircleDiameter.
				Bitmap image;
				if(mImage instanceof BitmapDrawable){
					image = ((BitmapDrawable)mImage).getBitmap();
				}else{
					// mCircleDiameter is positive here, because this method runs only from
					// onMeasure after setting it from a positive width and height.
					image = Bitmap.createBitmap(mCircleDiameter, mCircleDiameter, Bitmap.Config.ARGB_8888);
					Canvas imageCanvas = new Canvas(image);
					mImage.setBounds(0, 0, mCircleDiameter, mCircleDiameter);
					mImage.draw(imageCanvas);
				}

				if(image!=null){
					// Scaling to a square ignores aspect ratio: a 200x100 image at diameter 80 is
					// scaled by 0.4 horizontally and 0.8 vertically.
					Bitmap scaledImageBitmap = Bitmap.createScaledBitmap(image, mCircleDiameter, mCircleDiameter, true);

					layer = new BitmapDrawable(getContext().getResources(), getCircleBitmap(scaledImageBitmap));
				}
			}else if(layer instanceof GradientDrawable){
				((GradientDrawable) layer).setStroke(mStrokeWidth, mStrokeColor, mStrokeDashWidth, mStrokeDashGap);
			}
			layers[i] = layer;
		}

		LayerDrawable circleImageViewDrawable = new LayerDrawable(layers);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			super.setBackground(circleImageViewDrawable);
		}else{
			super.setBackgroundDrawable(circleImageViewDrawable);
		}

		invalidate();
	}

	/**
	 * Crops a bitmap to the ellipse inscribed in its bounds, returning a new bitmap of the same
	 * size that is transparent outside it.
	 */
	private Bitmap getCircleBitmap(Bitmap imageBitmap) {
		Bitmap output = Bitmap.createBitmap(imageBitmap.getWidth(),
				imageBitmap.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, 
				imageBitmap.getWidth(), 
				imageBitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);

		canvas.drawARGB(0, 0, 0, 0);

		paint.setColor(Color.WHITE);

		canvas.drawOval(rectF, paint);

		// SRC_IN keeps the image's pixels only where the white oval was drawn, giving the circular
		// shape with an anti-aliased edge.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		canvas.drawBitmap(imageBitmap, rect, rect, paint);

		return output;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize with 0 returns the spec's size for EXACTLY or AT_MOST and 0 for
		// UNSPECIFIED, which skips the drawing below.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);

		if ((width > 0) && (height > 0)) {
			// Example: 120x90 gives a diameter of 90. The background, with new bitmaps, is rebuilt
			// on every such measure pass.
			mCircleDiameter = Math.min(width, height); 

			drawCircleImageView();			
		}

		// super.onMeasure still sets the view's actual measured size.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
