/*
 * Connects HelpDialog's view fields to views found by id in a source hierarchy and routes clicks
 * on the root view to onRootViewClicked. The constructor sets everything up and unbind undoes it.
 * ButterKnife's required lookups throw when an id is missing or the view has another type.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.view.View;
import android.widget.FrameLayout;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.ui.view.CustomTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class HelpDialog_ViewBinding implements Unbinder {

    private HelpDialog target;
    /**
     * Kept apart from the target's field so unbind can remove the listener after that field is
     * nulled.
     */
    private View rootClickView;

    public HelpDialog_ViewBinding(final HelpDialog target, View source) {
        this.target = target;

        View rootView = Utils.findRequiredView(source, R.id.root_view, "field 'mRootView' and method 'onRootViewClicked'");
        target.mRootView = Utils.castView(rootView, R.id.root_view, "field 'mRootView'", FrameLayout.class);
        rootClickView = rootView;
        // ButterKnife's debouncing listener drops rapid repeat clicks, so one tap does not cancel
        // twice.
        rootView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRootViewClicked();
            }
        });
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", CustomTextView.class);
        target.mSubtitleView = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'mSubtitleView'", CustomTextView.class);
        target.mMessageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessageView'", CustomTextView.class);
    }

    @Override
    public void unbind() {
        HelpDialog target = this.target;
        // Unbinding can run only once; target is cleared first, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRootView = null;
        target.mTitleView = null;
        target.mSubtitleView = null;
        target.mMessageView = null;

        // Removing the listener releases the anonymous listener, which holds the target dialog.
        rootClickView.setOnClickListener(null);
        rootClickView = null;
    }
}
