/*
 * Shows the truco rules as an eight-page swipeable pager, with a row of page indicators and a
 * numbered title that follow the selected page. The variant ordinal in the launching intent's
 * "rules_truco_type" extra picks one page title, the analytics category and the argument handed to
 * each page fragment. onCreate relies on the fields that findViews fills: it sizes the layout for
 * the screen, builds the indicators and then selects page 0 by calling the listener directly.
 */
package br.com.zenlato.smartTruco.ui.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.util.AccessibilityUtils;
import br.com.zenlato.smartTruco.util.ScreenUtils;
import br.com.zenlato.smartTruco.util.ViewUtils;
import br.com.zenlato.smartTruco.util.Tracker.AnalyticsTracker;
import br.com.zenlato.smartTruco.ui.fragments.menu.SliderFragment;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType;

import java.util.Locale;

public class RulesActivity extends BaseActivity {

	/*
	** Private members
	*/

	private ViewPager pager;
	private ViewGroup indicatorContainer;
	private TextView titleNumberView;
	private TextView titleView;
	private View[] pageIndicators;
	private TrucoType trucoType;
	/**
	 * One instance serves both the pager registration in bindListeners and the manual first-page
	 * call in onCreate.
	 */
	private final RulesPageChangeListener pageChangeListener = new RulesPageChangeListener();

	private class RulesPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override 
		public void onPageScrollStateChanged(int state) { }

		@Override 
		public void onPageScrolled(int arg0, float arg1, int arg2) { }

		@Override
		public void onPageSelected(int position) {
			// Titles are 1-based, so position 0 shows "1.".
			int titleNumber = position + 1;
			int stringId;

			titleNumberView.setText(titleNumber + ".");
			
			switch (position) {
				case 0: stringId = R.string.rules_basic_rules_page_title; break;
				case 1: stringId = R.string.rules_decks_page_title; break;
				case 2: stringId = R.string.rules_manilha_page_title; break;
				case 3: stringId = R.string.rules_draw_game_page_title; break;
				case 4: stringId = R.string.rules_truco_page_title; break;
				// Only this page depends on the variant: PAULISTA gets the onze title, and every
				// other variant gets the dez title.
				case 5: stringId = (trucoType == TrucoType.PAULISTA ? R.string.rules_paulista_mao_de_onze_page_title : R.string.rules_mineiro_mao_de_dez_page_title); break;
				case 6: stringId = R.string.rules_mao_de_ferro_page_title; break;
				case 7: stringId = R.string.rules_face_down_card_page_title; break;
				// The adapter's count of 8 keeps positions within cases 0 to 7.
				default: stringId = 0; break;
			}

			selectPageIndicator(position);
			titleView.setText(getString(stringId));
			
			// The announcement comes after setText so that the new title is the text that gets
			// read.
			AccessibilityUtils.announce(RulesActivity.this, titleView);

			// The category is "rules" for PAULISTA and "rules mineiro" otherwise, and position 2
			// gives the label "page: 3"; Locale.US keeps the digits ASCII.
			AnalyticsTracker.getInstance().trackEvent(trucoType == TrucoType.PAULISTA ? "rules" : "rules mineiro", "read", String.format(Locale.US, "page: %d", titleNumber));
		}

	}

	private class RulesPagerAdapter extends FragmentStatePagerAdapter {

		RulesPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Bundle data = new Bundle();
			data.putInt(getString(R.string.fragmentRulesPosition), position);
			// Each page fragment receives its position and the variant as an enum ordinal.
			data.putInt("rules_truco_type", trucoType.ordinal());

			SliderFragment fragment = new SliderFragment();
			fragment.setArguments(data);

			return fragment;
		}

		@Override
		public int getCount() {
			// This must match the eight indicators, the eight switch cases and the array size set
			// in findViews.
			return 8;
		}

	}

	/*
	** Private methods
	*/

	private void addPageIndicators() {
		for (int i = 0; i < 8; i++) {
			// Inflating without attaching keeps the container's layout params, and addView then
			// appends the indicator in page order.
			pageIndicators[i] = getLayoutInflater().inflate(R.layout.view_page_indicator, indicatorContainer, false);
			indicatorContainer.addView(pageIndicators[i]);
		}
	}

	private void selectPageIndicator(int page) {
		for (int i = 0; i < pageIndicators.length; i++) {
			// Exactly one indicator ends up selected, or none if the page is out of range.
			pageIndicators[i].setSelected(i == page);
		}		
	}
	
	private void updateLayoutForScreen() {
		View layout = findViewById(R.id.rules_top_layout);
		
		// Tablets get the smaller space_10 dimension and other screens get space_20.
		int spacing = (int) (ScreenUtils.isTablet() ? getResources().getDimension(R.dimen.space_10) : getResources().getDimension(R.dimen.space_20));
		
		ViewUtils.setSpacing(layout, 0, spacing, 0, 0);
		
		ImageView rulesBar = (ImageView) findViewById(R.id.rules_bar);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rulesBar.getLayoutParams();
		// The cast assumes the bar sits in a LinearLayout, and the weight is 40 on tablets and 66
		// otherwise.
		params.weight = ScreenUtils.isTablet() ? 40 : 66;
		rulesBar.setLayoutParams(params);
	}
	
	/*
	** On* methods
	*/

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Reapplies the tablet-dependent spacing and weight for the new configuration.
		updateLayoutForScreen();
	}

	@Override
	public void onBackPressed() {
		goToHomeActivity();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rules);

		AnalyticsTracker.getInstance().trackScreen("Rules");
		
		updateLayoutForScreen();

		addPageIndicators();
		
		// A ViewPager does not report its initial page, so this call sets the first title and
		// indicator and logs the first read.
		pageChangeListener.onPageSelected(0);
	}

	/*
	** Protected methods
	*/

	@Override
	protected void findViews() {
		// ViewPager
		pager = (ViewPager) findViewById(R.id.pager);
		// A missing extra defaults to ordinal 0, and a value outside the enum's range throws
		// ArrayIndexOutOfBoundsException.
		trucoType = TrucoType.values()[getIntent().getIntExtra("rules_truco_type", 0)];
		// The adapter is set after trucoType because getItem reads it.
		pager.setAdapter(new RulesPagerAdapter(getSupportFragmentManager()));

		// ViewGroup
		indicatorContainer = (ViewGroup) findViewById(R.id.pages_indicator);

		// TextView
		titleView = (TextView) findViewById(R.id.rules_title);
		titleNumberView = (TextView) findViewById(R.id.rules_title_number);

		// View
		pageIndicators = new View[8];
	}

	@Override
	protected void bindListeners() {
		findViewById(R.id.got_it_rules_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label uses the page being shown, 1-based.
				AnalyticsTracker.getInstance().trackEvent(trucoType == TrucoType.PAULISTA ? "rules" : "rules mineiro", "got it button clicked", String.format(Locale.US, "page: %d", (pager.getCurrentItem() + 1)));
				
				goToHomeActivity();
			}
		});
		
		pager.addOnPageChangeListener(pageChangeListener);
	}

}
