/*
 * Decides whether banner and interstitial ads load, based on a persisted ads-enabled flag (default
 * true) and on the device manufacturer. Banner views are either loaded or hidden. Interstitials
 * are created with an optional listener and start loading at once, and reloadInterstitialAd can be
 * called again later to fetch another ad under the same checks.
 */
package br.com.zenlato.smartTruco.util;

import android.content.Context;
import android.os.Build;
import android.view.View;

import br.com.zenlato.smartTruco.persistence.preferences.SharedPrefsWrapper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {

    /**
     * The flag persists in SharedPrefsWrapper, so it survives restarts and is read again by every
     * later load.
     */
    public static void setAdsEnabled(boolean enableAds) {
        SharedPrefsWrapper sharedPrefUtils = SharedPrefsWrapper.getInstance();
        sharedPrefUtils.putBoolean("br.com.zenlato.smartTruco.adsenabled", enableAds);
    }

    /**
     * When ads are disabled or the manufacturer matches, the banner is set to GONE so it takes no
     * layout space instead of leaving an empty slot.
     */
    public static void loadAd(AdView adview) {
        if(SharedPrefsWrapper.getInstance().getBoolean("br.com.zenlato.smartTruco.adsenabled", true) 
        		&& ! isLGDevice())
            adview.loadAd(requestNewAd());
        else
            adview.setVisibility(View.GONE);
    }

    public static InterstitialAd getInterstitialAd(Context context, String adUnitId, AdListener adListener) {
        InterstitialAd mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(adUnitId);
        if(adListener != null)
            mInterstitialAd.setAdListener(adListener);
        // Loading starts before the instance is returned. When loading is skipped, the instance is
        // still returned but never loads an ad.
        reloadInterstitialAd(mInterstitialAd);
        return mInterstitialAd;
    }

    public static void reloadInterstitialAd(InterstitialAd interstitialAd) {
    	// Uses the same checks as loadAd, but when they fail nothing is hidden and the call simply
    	// does nothing.
    	if(SharedPrefsWrapper.getInstance().getBoolean("br.com.zenlato.smartTruco.adsenabled", true) 
        		&& ! isLGDevice()) {
    		interstitialAd.loadAd(requestNewAd());
    	}
    }

    private static AdRequest requestNewAd() {
        AdRequest.Builder builder = new AdRequest.Builder();
        return builder.build();
    }
    
    private static boolean isLGDevice()
    {
    	String manufacturer = Build.MANUFACTURER;
    	// Both comparisons ignore case, so a lowercase manufacturer string also matches.
    	if(manufacturer.equalsIgnoreCase("LGE")
    			|| manufacturer.equalsIgnoreCase("LGE`")) {
    		return true;
    	}
    	
    	return false;
    }
}
