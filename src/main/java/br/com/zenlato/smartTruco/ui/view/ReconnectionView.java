/*
 * Inflates a reconnection layout into this ConstraintLayout and sets a fixed accessibility
 * description from a string resource. showReconnectingMessage swaps the label to the reconnecting
 * text and reapplies that description. Child lookups go through findCachedView, which stores each
 * id's result in a lazily created HashMap so later lookups skip the view tree search.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.R;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ReconnectionView extends ConstraintLayout {

    /**
     * Created on first use by findCachedView; keys are view ids boxed as Integer, values are the
     * views found for them.
     */
    private HashMap viewCache;

    public ReconnectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is attached as children of this view, so the id lookups in findCachedView
        // search these children.
        LayoutInflater.from(context).inflate(R.layout.view_reconnection, this);

        updateContentDescription();
    }

    public /* synthetic */ ReconnectionView(Context context,
                                             AttributeSet attrs,
                                             int defStyleAttr,
                                             int mask,
                                             DefaultConstructorMarker marker) {
        // Fills in defaults for arguments whose bit is set in mask: bit 2 drops attrs to null, bit 4
        // drops defStyleAttr to 0.
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public ReconnectionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private final void updateContentDescription() {
        Context context = this.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        // The text is the same resource every time, not the label's current text, so calling this
        // again keeps the description unchanged.
        this.setContentDescription(context.getResources().getText(R.string.reconnection_view_description));
    }

    public final void showReconnectingMessage() {
        ((CustomTextView)this.findCachedView(R.id.label)).setText(R.string.reconnection_view_message);
        this.updateContentDescription();
    }

    /**
     * On a hit the stored view returns at once; on a miss the tree is searched and the result
     * stored. A null result is also stored, but a null value reads as a miss, so an absent id is
     * searched again on every call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View result;
        if (this.viewCache != null) {
            Integer key = Integer.valueOf(id);
            View cached = (View)this.viewCache.get(key);
            if (cached != null) {
                result = cached;
                return result;
            }
        }

        View found = this.findViewById(id);
        Map cache = this.viewCache;
        if (cache != null) {
            cache.put(id, found);
        }

        result = found;
        return result;
    }
}
