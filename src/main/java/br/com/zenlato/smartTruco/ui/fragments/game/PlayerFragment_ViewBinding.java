/*
 * Binds a PlayerFragment's fields to views in its layout: the constructor looks up each view by id
 * in the source view and assigns it straight to the fragment's fields. The required lookups fail
 * when an id is absent and use the field-name string in their error message. Typed lookups also
 * cast the view to the stated class. Two three-element card arrays, expanded and collapsed, are
 * built from numbered ids. Unbinding does nothing, so the fragment keeps every reference after
 * unbind.
 */
package br.com.zenlato.smartTruco.ui.fragments.game;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.ui.view.CardView;
import br.com.zenlato.widget.CircleImageView;
import br.com.zenlato.widget.CircleTimeView;
import br.com.zenlato.smartTruco.ui.view.SpriteView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PlayerFragment_ViewBinding implements Unbinder {
  /**
   * All lookups run in the constructor, so the fields are set as soon as the binding object
   * exists.
   */
  public PlayerFragment_ViewBinding(PlayerFragment target, View source) {
    target.mMainView = Utils.findRequiredView(source, R.id.main_view, "field 'mMainView'");
    target.mPhotoContainer = Utils.findRequiredView(source, R.id.photo_container, "field 'mPhotoContainer'");
    target.mCollapsedCardsContainer = Utils.findRequiredView(source, R.id.collapsed_cards_container, "field 'mCollapsedCardsContainer'");
    // The typed variant checks the view against LinearLayout, so a layout using a different view
    // class fails here rather than at use.
    target.mExpandedCardsContainer = Utils.findRequiredViewAsType(source, R.id.expanded_cards_container, "field 'mExpandedCardsContainer'", LinearLayout.class);
    target.mPlayerName = Utils.findRequiredViewAsType(source, R.id.player_name, "field 'mPlayerName'", TextView.class);
    target.mPhotoImageView = Utils.findRequiredViewAsType(source, R.id.photo, "field 'mPhotoImageView'", CircleImageView.class);
    target.mWifiImage = Utils.findRequiredViewAsType(source, R.id.wifi_image, "field 'mWifiImage'", ImageView.class);
    target.mSignalContainer = Utils.findRequiredViewAsType(source, R.id.signal_container, "field 'mSignalContainer'", ConstraintLayout.class);
    target.mSignalView = Utils.findRequiredViewAsType(source, R.id.signal_view, "field 'mSignalView'", SpriteView.class);
    target.mWaveCircle = Utils.findRequiredView(source, R.id.wave_circle, "field 'mWaveCircle'");
    target.mPhotoProgressBar = Utils.findRequiredViewAsType(source, R.id.profile_image_progress_bar, "field 'mPhotoProgressBar'", ProgressBar.class);
    target.mPhotoTopGuideline = Utils.findRequiredViewAsType(source, R.id.photo_top_guideline, "field 'mPhotoTopGuideline'", Guideline.class);
    target.mPhotoBottomGuideline = Utils.findRequiredViewAsType(source, R.id.photo_bottom_guideline, "field 'mPhotoBottomGuideline'", Guideline.class);
    target.mTimerView = Utils.findRequiredViewAsType(source, R.id.timer_view, "field 'mTimerView'", CircleTimeView.class);
    // The order of the ids fixes the array index, so expanded_card_1 ends up at index 0 and
    // expanded_card_3 at index 2.
    target.mExpandedCardViews = Utils.arrayFilteringNull(Utils.findRequiredViewAsType(source, R.id.expanded_card_1, "field 'mExpandedCardViews'", CardView.class),
        Utils.findRequiredViewAsType(source, R.id.expanded_card_2, "field 'mExpandedCardViews'", CardView.class),
        Utils.findRequiredViewAsType(source, R.id.expanded_card_3, "field 'mExpandedCardViews'", CardView.class));
    // The collapsed set uses the same ordering, so index i refers to the same card position in
    // both arrays.
    target.mCollapsedCardViews = Utils.arrayFilteringNull(Utils.findRequiredViewAsType(source, R.id.collapsed_card_1, "field 'mCollapsedCardViews'", CardView.class),
        Utils.findRequiredViewAsType(source, R.id.collapsed_card_2, "field 'mCollapsedCardViews'", CardView.class),
        Utils.findRequiredViewAsType(source, R.id.collapsed_card_3, "field 'mCollapsedCardViews'", CardView.class));
  }

  /**
   * The body is empty, so unbind leaves every field pointing at its view.
   */
  @Override
  public void unbind() {
  }
}
