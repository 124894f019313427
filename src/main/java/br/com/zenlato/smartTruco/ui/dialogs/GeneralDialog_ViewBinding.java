/*
 * Binds GeneralDialog's content container, title and both buttons, and attaches debounced click
 * listeners for the two buttons and the background view; unbind clears these and can run only
 * once.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.ui.view.CustomTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class GeneralDialog_ViewBinding implements Unbinder {
    private GeneralDialog target;

    private View positiveButtonView;
    private View negativeButtonView;
    private View backgroundView;

    public GeneralDialog_ViewBinding(GeneralDialog target, View source) {
        this.target = target;

        // findRequiredViewAsType looks up and casts in one step, since these views need no
        // handler.
        target.mContentContainer = Utils.findRequiredViewAsType(source, R.id.content_container, "field 'mContentContainer'", ViewGroup.class);
        target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'mTitleTextView'", CustomTextView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.ok_button, "field 'mPositiveButton' and method 'onPositiveButtonClicked'");
        target.mPositiveButton = Utils.castView(view, R.id.ok_button, "field 'mPositiveButton'", Button.class);
        positiveButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View source) {
                target.onPositiveButtonClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.cancel_button, "field 'mNegativeButton' and method 'onNegativeButtonClicked'");
        target.mNegativeButton = Utils.castView(view, R.id.cancel_button, "field 'mNegativeButton'", Button.class);
        negativeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View source) {
                target.onNegativeButtonClicked();
            }
        });

        // The background view is needed only for its click, so the dialog has no field for it.
        backgroundView = Utils.findRequiredView(source, R.id.background_view, "method 'onBackgroundViewClicked'");
        backgroundView.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View source) {
                target.onBackgroundViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // target is nulled before anything is cleared, so a second unbind throws instead of
        // touching views that are already cleared.
        GeneralDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mContentContainer = null;
        target.mTitleTextView = null;
        target.mPositiveButton = null;
        target.mNegativeButton = null;

        // Removing the listeners drops the anonymous classes that hold the dialog, so the views no
        // longer reference it.
        this.positiveButtonView.setOnClickListener(null);
        this.positiveButtonView = null;
        this.negativeButtonView.setOnClickListener(null);
        this.negativeButtonView = null;
        this.backgroundView.setOnClickListener(null);
        this.backgroundView = null;
    }
}
