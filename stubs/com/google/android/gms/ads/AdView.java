package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Mobile Ads banner view, which is not part of this build: it keeps its
 * ad unit id and stays empty; no ad is ever requested or shown.
 */
public class AdView extends FrameLayout {

    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            adUnitId = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "adUnitId");
        }
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    // No ad loads
    public void loadAd(AdRequest request) {
    }
}
