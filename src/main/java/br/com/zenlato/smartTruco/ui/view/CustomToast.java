/*
 * Toast with a custom text-and-image layout anchored bottom-centre, whose padding depends on the
 * current orientation and any soft navigation bar. show() displays it and applies the padding. On
 * devices with a soft navigation bar it also keeps an orientation sensor listener re-applying that
 * padding. After four seconds a posted task stops the listener and cancels the toast.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.util.ScreenUtils;

public class CustomToast extends Toast {

	private View mLayout;
	private Context mContext;

	/**
	 * -1 matches no Configuration orientation value, so the first configurePosition call always
	 * sets the padding.
	 */
	private int mOrientation = -1;

	private OrientationEventListener mOrientationListener;

	private final static int TOAST_TIMEOUT = 4000;

	public CustomToast(Context context) {
		super(context);

		mContext = context;

		mLayout = LayoutInflater.from(context).inflate(R.layout.custom_toast_layout, null);

		this.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		this.setView(mLayout);
	}

	public void setCustomText(String text) {
		TextView iText = (TextView) mLayout.findViewById(R.id.toast_text);
		iText.setText(text);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setImage(Drawable image) {
		ImageView imageView = (ImageView) mLayout.findViewById(R.id.toast_image_view);
		imageView.setBackground(image);
	}

	public void setImage(int imageResource) {
		ImageView imageView = (ImageView) mLayout.findViewById(R.id.toast_image_view);
		imageView.setBackgroundResource(imageResource);
	}

	@Override
	public void show() {
		super.show();

		configurePosition();

		if (ScreenUtils.hasSoftNavigationBar(mContext)) {
			startOrientationListener();
		}

		// new Handler() binds to the calling thread's Looper, so show() must run on a thread that
		// has one, such as the main thread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				stopOrientationListener();
				cancel();
			}
		}, TOAST_TIMEOUT);
	}

	private void configurePosition() {

		// The sensor listener fires constantly, and this check makes those calls return without
		// work until the configuration orientation actually changes.
		if (mOrientation != mContext.getResources().getConfiguration().orientation) {
			mOrientation = mContext.getResources().getConfiguration().orientation;

			int navBarHeight = 0;
			if (ScreenUtils.hasSoftNavigationBar(mContext)) {
				navBarHeight = ScreenUtils.getNavigationBarHeight(mContext);
			}

			int bottomSpace = (int) mContext.getResources().getDimension(R.dimen.toast_bottom_space);

			// In landscape the bar height becomes left padding. In portrait it is subtracted from
			// the bottom space: bottom space 96 px and a 48 px bar give 48 px of bottom padding.
			if(mOrientation == Configuration.ORIENTATION_LANDSCAPE){
				mLayout.setPadding(navBarHeight, 0, 0, bottomSpace);
			}else{
				mLayout.setPadding(0, 0, 0, bottomSpace - navBarHeight);
			}
		}
	}

	private void startOrientationListener() {
		// Disabling any earlier listener first keeps repeated show() calls from leaving several
		// sensor listeners enabled.
		stopOrientationListener();
		mOrientationListener = new OrientationEventListener(mContext, SensorManager.SENSOR_DELAY_FASTEST) {

			@Override
			public void onOrientationChanged(int orientation) {
				configurePosition();
			}
		};
		mOrientationListener.enable();
	}

	private void stopOrientationListener() {
		if (mOrientationListener != null) {
			mOrientationListener.disable();
		}
	}
}
