/*
 * Renders one page of the rules slider. The page index comes from the fragment arguments and
 * selects a rule text; for the first two pages it also reveals a cards image. The text always goes
 * through Html.fromHtml, so markup in some of the strings is rendered. On a configuration change,
 * the top margin of the inner linear layout is switched between the landscape and portrait
 * dimension values.
 */
package br.com.zenlato.smartTruco.ui.fragments.menu;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;

public class SliderFragment extends Fragment {

    private TextView mRuleTextView;
    private int mPosition;
    private ImageView mCardsImageView;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout resource that'll be returned
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_screen_slide_page, container, false);

        Bundle bundle = this.getArguments();
        // The arguments must be set, and their key is itself a string resource, so whoever builds
        // the bundle must use the same resource. A bundle without the key gives the default 0,
        // which shows the first page.
        mPosition = bundle.getInt(getString(R.string.fragmentRulesPosition));

        // Get the references
        mRuleTextView = (TextView)rootView.findViewById(R.id.rules_text);
        mCardsImageView = (ImageView)rootView.findViewById(R.id.cards_rules_image_view);

        // Set the correct Drawable and Text based on the Truco Hand Rules
        String text = null;
        // Positions 0 to 7 map to rule texts. Only positions 0 and 1 make the cards image visible,
        // and only position 1 sets a specific drawable; other pages keep the layout's default
        // visibility.
        switch(mPosition) {
            case 0:
                text = getString(R.string.help_trucorules_toptext_02);
                mCardsImageView.setVisibility(View.VISIBLE);
                break;
            case 1:
                text = getString(R.string.help_trucorules_toptext_08);
                mCardsImageView.setVisibility(View.VISIBLE);
                setDrawableOnImageView(mCardsImageView, R.drawable.cards_rule_2);
                break;
            case 2:
                text = getString(R.string.help_trucorules_toptext_11);
                break;
            case 3:
                text = getString(R.string.help_trucorules_toptext_13_html);
                break;
            case 4:
                text = getString(R.string.help_trucorules_toptext_14_html);
                break;
            case 5:
                text = getString(R.string.help_trucorules_toptext_15);
                break;
            case 6:
                text = getString(R.string.help_trucorules_toptext_16);
                break;
            case 7:
                text = getString(R.string.help_trucorules_toptext_17);
                break;
            default:
                // Do nothing
        }

        // Texts are parsed as HTML so markup in the _html strings is rendered. A position outside
        // 0 to 7 leaves text null.
        mRuleTextView.setText(Html.fromHtml(text));

        rootView.findViewById(R.id.rules_text);

        // Return the displayed ViewGroup
        return rootView;
    }

    /**
     * Sets the drawable as the view's background, not its image source. It picks the call for the
     * running release: from LOLLIPOP_MR1 the two-argument getDrawable with a null theme, and from
     * JELLY_BEAN setBackground; older releases use the older calls.
     */
    private void setDrawableOnImageView(ImageView imageView, int drawableId) {
        Drawable drawable = null;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            drawable = getResources().getDrawable(drawableId, null);
        } else {
            drawable = getResources().getDrawable(drawableId);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setBackground(drawable);
        } else {
            imageView.setBackgroundDrawable(drawable);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The cast assumes the parent of this linear layout in fragment_screen_slide_page is a
        // FrameLayout; a different parent type would throw ClassCastException here.
        LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.linear_layout_fragment);
        FrameLayout.LayoutParams linearLayoutParams = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();

        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // getDimension returns pixels as a float, and the cast truncates them, so 12.75 px
            // becomes 12.
            linearLayoutParams.topMargin = (int) getResources().getDimension(R.dimen.rules_text_marginTop_land);
        } else {
            linearLayoutParams.topMargin = (int) getResources().getDimension(R.dimen.rules_text_marginTop_port);
        }

        // Assigning the params again requests a new layout pass, so the changed margin takes
        // effect.
        linearLayout.setLayoutParams(linearLayoutParams);
    }
}
