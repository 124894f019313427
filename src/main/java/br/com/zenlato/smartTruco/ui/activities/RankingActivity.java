/*
 * Shows the ranking in two tabbed pages, one RankingFragment per truco type, in a ViewPager.
 * onCreate builds the adapter in setupPages before styleTabs, because setupWithViewPager creates
 * the tabs from the adapter's titles. The tab width and pager background follow the orientation
 * and are reapplied on each configuration change. The saved state is not passed up, so each
 * creation builds fresh pages.
 */
package br.com.zenlato.smartTruco.ui.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.persistence.preferences.Preferences;
import br.com.zenlato.smartTruco.util.Tracker.AnalyticsTracker;
import br.com.zenlato.smartTruco.util.ViewUtils;
import br.com.zenlato.smartTruco.util.ViewUtils2;
import br.com.zenlato.smartTruco.ui.fragments.menu.RankingFragment;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class RankingActivity extends BaseActivity {
    private TabLayout tabLayout;

    private ViewPager viewPager;

    @Override
    protected void initialize() {
        super.initialize();
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
    }

    /**
     * Portrait gives the tabs the full width, while landscape uses the fixed ranking_tab_width
     * dimension; the pager background is picked to match.
     */
    private void updateLayoutForOrientation() {
        ViewUtils2.setWidth(
                tabLayout,
                ViewUtils.isPortrait() ?
                        ViewGroup.LayoutParams.MATCH_PARENT :
                        (int) getResources().getDimension(R.dimen.ranking_tab_width)
        );

        viewPager.setBackgroundResource(
                ViewUtils.isPortrait() ?
                        R.drawable.ranking_page_background_port :
                        R.drawable.ranking_page_background_land
        );
    }

    /**
     * Relies on the TabLayout's first child being the strip that holds one view per tab. Tab 0
     * (Mineiro) gets the left selector and every later tab the right one, and each TextView inside
     * a tab gets the bold font.
     */
    public void styleTabs() {
        tabLayout.setupWithViewPager(viewPager);
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) tabStrip.getChildAt(i);

            if (i == 0) {
                tab.setBackgroundResource(R.drawable.ranking_tab_background_left_selector);
            } else {
                tab.setBackgroundResource(R.drawable.ranking_tab_background_right_selector);
            }

            for (int j = 0; j < tab.getChildCount(); j++) {
                View tabChild = tab.getChildAt(j);
                if (tabChild instanceof TextView) {
                    ((TextView) tabChild).setTypeface(ResourcesCompat.getFont(this, R.font.the_bold_font));
                }
            }
        }
    }

    /**
     * Keeps two parallel lists in which index i holds a page and its title; addPage appends to
     * both, so they always stay the same length.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        @NonNull
        private final List<Fragment> fragments = new ArrayList<>();
        @NonNull
        private final List<String> titles = new ArrayList<>();

        TabPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        @NonNull
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        @NonNull
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        void addPage(@NonNull Fragment f, @NonNull String n) {
            fragments.add(f);
            titles.add(n);
        }
    }

    /**
     * Page 0 is Mineiro and page 1 is Paulista. The starting page is 1 when the saved type is
     * PAULISTA and 0 for any other type.
     */
    private void setupPages() {
        RankingFragment mineiro = new RankingFragment();
        mineiro.setTrucoType(TrucoType.MINEIRO);

        RankingFragment paulista = new RankingFragment();
        paulista.setTrucoType(TrucoType.PAULISTA);

        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        tabPagerAdapter.addPage(mineiro, this.getString(R.string.mineiro));
        tabPagerAdapter.addPage(paulista, this.getString(R.string.paulista));

        viewPager.setAdapter(tabPagerAdapter);
        viewPager.setCurrentItem(Preferences.getTrucoType() == TrucoType.PAULISTA ? 1 : 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With a null bundle, no fragments are restored from saved state, so setupPages always
        // supplies the pages.
        super.onCreate(null); // Avoid memory restoration

        setContentView(R.layout.activity_ranking);
        AnalyticsTracker.getInstance().trackScreen("Ranking");

        setupToolbar(R.drawable.ic_ranking, R.string.ranking_title);
        updateLayoutForOrientation();
        setupPages();
        styleTabs();
        loadBannerAd(R.string.banner_ad_unit_id_ranking);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutForOrientation();
    }
}
