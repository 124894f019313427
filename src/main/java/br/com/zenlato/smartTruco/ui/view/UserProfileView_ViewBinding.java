/*
 * Connects the four child views of a UserProfileView to its fields and later clears them. The
 * constructor looks up each id in the source view and assigns it to the target field. unbind nulls
 * those fields and the stored target, so it may be called only once.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.widget.CircleImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class UserProfileView_ViewBinding implements Unbinder {
  private UserProfileView target;

  public UserProfileView_ViewBinding(UserProfileView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type. The quoted field name
    // is used only in that error message.
    target.mBackgroundImage = Utils.findRequiredViewAsType(source, R.id.background_image, "field 'mBackgroundImage'", ImageView.class);
    target.mPhotoView = Utils.findRequiredViewAsType(source, R.id.user_photo, "field 'mPhotoView'", CircleImageView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ProgressBar.class);
    target.mContentContainer = Utils.findRequiredViewAsType(source, R.id.user_content_container, "field 'mContentContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    UserProfileView target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackgroundImage = null;
    target.mPhotoView = null;
    target.mProgress = null;
    target.mContentContainer = null;
  }
}
