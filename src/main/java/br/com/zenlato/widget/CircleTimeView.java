package br.com.zenlato.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

/**
 * Countdown ring whose arc shrinks and changes colour over time, then hides when the time runs
 * out.
 */
public class CircleTimeView extends View implements TimeViewInterface{

	private Context mContext;
	private int mTime;
	private CountDownTimer mTimer;
	private int mArcColorCurrent;

	//xml
	private float mArcPercent;
	private float mArcPercentCurrent;
	private int mArcColorEnd;
	private int mArcColorStart;
	private int mStartAngle;
	private int mCircleStrokeWidth;
	private int mArcStrokeWidth;
	private int mCircleColor;

	/**
	 * Tick period in milliseconds, which gives 20 ticks per second.
	 */
	private static final int INTERVAL = 50;

	@SuppressWarnings("all")
	public CircleTimeView(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;
		initializeProperties(attr);
	}

	private void initializeProperties(AttributeSet attr) {

		TypedArray typedArray = mContext.obtainStyledAttributes(attr, R.styleable.circleView);
		// Colours and widths are read with getInt, so they must be given as integer values in XML.
		// The arc percentage defaults to 60.
		mArcPercent = (float)typedArray.getInt(R.styleable.circleView_arc_percent, 60);
		mStartAngle = typedArray.getInt(R.styleable.circleView_arc_angle_start, 0);
		mCircleStrokeWidth = typedArray.getInt(R.styleable.circleView_circle_stroke, 5);
		mArcStrokeWidth = typedArray.getInt(R.styleable.circleView_arc_stroke, 5);
		mCircleColor = typedArray.getInt(R.styleable.circleView_circle_color, Color.GRAY);
		mArcColorStart = typedArray.getInt(R.styleable.circleView_arc_color_start, Color.WHITE);
		mArcColorEnd = typedArray.getInt(R.styleable.circleView_arc_color_end, Color.BLACK);
		typedArray.recycle();
	}

	@Override
	public void onDraw(Canvas canvas) {

		Paint.Style styleStroke = Paint.Style.STROKE;

		// A new Paint is allocated on every draw.
		final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		mPaint.setDither(true);
		mPaint.setColor(mCircleColor);
		mPaint.setStyle(styleStroke);
		mPaint.setStrokeWidth(mCircleStrokeWidth);	

		// x and y fits at any screen
		Rect r = new Rect(); 
		getLocalVisibleRect(r); 	
		// Uses the larger visible side, so a non-square view can draw past the shorter side.
		int mPicSize = r.height() > r.width() ? r.height() : r.width();
		// The inset is 1/25 of the half size. Example: a 200px side gives half 100, offSet 4,
		// radius 96 and x 4.
		int offSet = (mPicSize / 2) / 25;

		int mRadius = (mPicSize / 2) - offSet;
		int x = (mPicSize / 2) - mRadius;

		// draw outside circle
		canvas.drawCircle(mPicSize/2, mPicSize/2, mRadius, mPaint);

		// With the numbers above, (100 - 2) * 2 gives 196 for the far corner of the arc's box.
		int secndX = ((mPicSize / 2) - (x / 2)) * 2;
		int secndY = ((mPicSize / 2) - (x / 2)) * 2;

		// colour varies from the start colour to the end colour
		mPaint.setColor(mArcColorCurrent);
		mPaint.setStrokeWidth(mArcStrokeWidth);
		RectF rectangle = new RectF(x, x, secndX, secndY);

		// arc length decreases from mArcPercent to 0 according to time
		float angle = 360f * mArcPercentCurrent * 0.01f;

		// draw arc inside circle(outside clock)
		canvas.drawArc(rectangle, mStartAngle, angle, false, mPaint);
	}

	@Override
	public void startTimer(int totalTime) {
		// totalTime is in milliseconds; 0 would divide by zero in onTick and give NaN.
		mTime = totalTime;

		// Differences are taken per channel as start minus end, so subtracting them times f moves
		// from the start colour to the end colour.
		final int mAVar = Color.alpha(mArcColorStart) - Color.alpha(mArcColorEnd);
		final int mRVar = Color.red(mArcColorStart) - Color.red(mArcColorEnd);
		final int mGVar = Color.green(mArcColorStart) - Color.green(mArcColorEnd);
		final int mBVar = Color.blue(mArcColorStart) - Color.blue(mArcColorEnd);

		// count down timer for drawing animation of arch
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new CountDownTimer(mTime, INTERVAL) {
			@Override
			public void onTick(long millisUntilFinished) {

				// value changes from 0 to 1 (called 20 times in 1 sec)
				float f = (mTime - millisUntilFinished) / (float) mTime; 

				// color value transition from ARC_START to ARC_END
				float mA = Color.alpha(mArcColorStart) - (mAVar * f);
				float mR = Color.red(mArcColorStart) - (mRVar * f);
				float mG = Color.green(mArcColorStart) - (mGVar * f);
				float mB = Color.blue(mArcColorStart) - (mBVar * f);

				// color value assigned here to be used in onDraw method
				mArcColorCurrent = Color.argb((int) mA, (int) mR, (int) mG, (int) mB);
				mArcPercentCurrent = mArcPercent - (mArcPercent * f);

				// when this method is called (every 50 ms), onDraw method 
				// responsible for drawing view called, causing the animation
				invalidate();
			}

			@Override
			public void onFinish() {
				// Hides on finish; the final tick before this may leave f below 1, so the arc may
				// not reach exactly zero.
				CircleTimeView.this.setVisibility(View.GONE);
			}
		};
		// A new timer is created on each call after cancelling any earlier one, so only one timer
		// runs at a time.
		mTimer.start();
		this.setVisibility(View.VISIBLE);
	}

	@Override
	public void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			this.setVisibility(View.GONE);
		}
	}
}
