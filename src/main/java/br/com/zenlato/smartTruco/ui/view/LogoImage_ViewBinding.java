/*
 * ButterKnife binding for LogoImage. The constructor fills its two ImageView fields from the
 * source view by id and type, and unbind clears them again.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.view.View;
import android.widget.ImageView;

import br.com.zenlato.smartTruco.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LogoImage_ViewBinding implements Unbinder {
	private LogoImage target;

	public LogoImage_ViewBinding(LogoImage target, View source) {
		this.target = target;

		target.mTrucoImage = Utils.findRequiredViewAsType(source, R.id.truco_image, "field 'mTrucoImage'", ImageView.class);
		target.mTrucoTypeImage = Utils.findRequiredViewAsType(source, R.id.truco_type_image, "field 'mTrucoTypeImage'", ImageView.class);
	}

	@Override
	public void unbind() {
		LogoImage target = this.target;
		// A second unbind call fails here, because the first one has already dropped the target
		// reference.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mTrucoImage = null;
		target.mTrucoTypeImage = null;
	}
}
