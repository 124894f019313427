/*
 * Extends the GeneralDialog binding by also looking up ProgressDialog's progress container and
 * progress text in the source hierarchy. The superclass binding runs first, so the inherited
 * fields are set before these two.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;

import butterknife.internal.Utils;

public class ProgressDialog_ViewBinding extends GeneralDialog_ViewBinding {

    private ProgressDialog target;

    public ProgressDialog_ViewBinding(ProgressDialog target, View source) {
        super(target, source);
        this.target = target;

        target.mProgressContainer = Utils.findRequiredViewAsType(source, R.id.progressContainer, "field 'mProgressContainer'", ViewGroup.class);
        target.mProgressText = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'mProgressText'", TextView.class);
    }
}
