/*
 * Builds the game table backdrop. It inflates the layout, sets the background from a stored
 * boolean preference and the truco-type image from the stored game type, then sizes and positions
 * that image and the table logo from a card height derived from this view's own height. Layout is
 * computed once in the constructor and once more through ViewUtils.runOnLayout. Child lookups go
 * through an id-keyed cache.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.persistence.preferences.Preferences;
import br.com.zenlato.smartTruco.persistence.preferences.SharedPrefsWrapper;
import br.com.zenlato.smartTruco.util.DrawableUtils;
import br.com.zenlato.smartTruco.util.ViewUtils;
import br.com.zenlato.smartTruco.util.ViewUtils2;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType;

import java.util.HashMap;

public final class TableImage extends FrameLayout {

    private HashMap viewCache;

    public TableImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TableImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.view_table_image, this);
        applyBackground();
        setTrucoTypeImage(Preferences.getTrucoType());
        // Before the first layout getHeight() is 0, so these sizes come out as zero until the
        // runOnLayout pass repeats the computation.
        layoutTableViews();

        ViewUtils.runOnLayout(this, new Runnable() {
            public final void run() {
                TableImage.relayout(TableImage.this);
            }
        });
    }

    static private void relayout(TableImage self) {
        self.layoutTableViews();
    }

    private void layoutTableViews() {
        // Example with height 1000 and a card fraction of 0.2: card 200, type image 370 tall at
        // top 22; logo 68 tall with top margin (68+370)/2 + 22.2 + 18.5 = 259.7, truncated to 259.
        float cardHeight = this.getCardHeight();
        float trucoTypeImageHeight = 1.85f * cardHeight;
        float trucoTypeYPosition = 0.06f * trucoTypeImageHeight;
        ViewUtils2.setMargins((ImageView) findCachedView(R.id.trucoTypeImage),
                0, (int) trucoTypeYPosition, 0, 0);
        ViewUtils2.setLayoutSize((ImageView) findCachedView(R.id.trucoTypeImage), ViewGroup.LayoutParams.WRAP_CONTENT, (int) trucoTypeImageHeight);
        float tableLogoHeight = 0.34f * cardHeight;
        float tableLogoTopMargin = (tableLogoHeight + trucoTypeImageHeight) / 2f + trucoTypeYPosition + trucoTypeImageHeight * 0.05f;
        ViewUtils2.setMargins((ImageView) findCachedView(R.id.tableLogo), 0, (int) tableLogoTopMargin, 0, 0);
        ViewUtils2.setLayoutSize((ImageView) findCachedView(R.id.tableLogo), ViewGroup.LayoutParams.WRAP_CONTENT, (int) tableLogoHeight);
    }

    private float getCardHeight() {
        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.dimen.card_height, typedValue, true);
        // card_height is read as a plain float and used as a fraction of this view's height.
        return (float) getHeight() * typedValue.getFloat();
    }

    public void applyBackground() {
        // The preference defaults to false when it was never stored.
        boolean useClassicLayout = SharedPrefsWrapper.getInstance().getBoolean("UseClassicLayoutInMatch", false);
        findCachedView(R.id.tableImageRoot).setBackgroundResource(
                DrawableUtils.getBackgroundRes(useClassicLayout)
        );
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applied on configuration change so the background resource is resolved again for the
        // new configuration.
        this.applyBackground();
    }

    public final void setTrucoTypeImage(TrucoType trucoType) {
        // Any type other than PAULISTA gets the mineiro image.
        int imageRes = trucoType == TrucoType.PAULISTA ? R.drawable.table_truco_type_paulista : R.drawable.table_truco_type_mineiro;
        ((ImageView) findCachedView(R.id.trucoTypeImage)).setImageResource(imageRes);
    }

    /**
     * Assumes the child views never change after inflation. A null lookup result is stored but
     * reads back as null, so that id is searched again on every call.
     */
    public View findCachedView(int id) {
        if (viewCache == null) viewCache = new HashMap();
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }


}
