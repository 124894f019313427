/*
 * Looks up SignalButton's three child views by id and assigns them to its fields; each lookup
 * fails if the view is missing or of the wrong type. unbind clears those fields and the target,
 * and a second call returns at once.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SignalButton_ViewBinding implements Unbinder {

    private SignalButton target;

    public SignalButton_ViewBinding(SignalButton target, View source) {
        this.target = target;

        // The quoted field name only appears in the error raised when a lookup fails.
        target.mIconText = Utils.findRequiredViewAsType(source, R.id.icon_text, "field 'mIconText'", TextView.class);
        target.mIconImage = Utils.findRequiredViewAsType(source, R.id.icon_img, "field 'mIconImage'", ImageView.class);
        target.mSignalImage = Utils.findRequiredViewAsType(source, R.id.signal, "field 'mSignalImage'", ImageView.class);
    }

    @Override
    public void unbind() {
        // Releases the bound views from the target
        if (target == null) {
            return;
        }
        target.mIconText = null;
        target.mIconImage = null;
        target.mSignalImage = null;
        target = null;
    }

}
