/*
 * Base of frameless dialogs. On start it takes a snapshot of the configuration, registers for
 * configuration callbacks on the application context, then runs onLayout, applyDialogWidth and
 * onPrepare; on stop it unregisters. Each callback is compared with the snapshot and sent to the
 * rebuild hooks or the refresh hook.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.app.Dialog;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.util.multimedia.SoundManager;

/**
 * The base of the app's dialogs: a dialog without title or frame, with the hooks its subclasses
 * fill in. While it is shown it follows the configuration: a new language reloads its texts
 * (onRefresh), a new orientation or screen size rebuilds it (resetState, onSetupContent, onLayout,
 * applyDialogWidth). Each show prepares it again (onPrepare).
 */
public class BaseDialog extends Dialog {

    /**
     * Copy of the last configuration seen, used as the base of each diff; set in onStart.
     */
    private Configuration lastConfiguration;

    /**
     * Only configuration changes are forwarded; low-memory calls are ignored.
     */
    private final ComponentCallbacks configurationCallbacks = new ComponentCallbacks() {
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            BaseDialog.this.onConfigurationChanged(newConfig);
        }

        @Override
        public void onLowMemory() {
        }
    };

    public BaseDialog(Context context) {
        super(context, R.style.BaseDialogTheme);
    }

    //region #################################  Hooks  ########################################################################

    /**
     * Called each time the dialog is shown, after its views exist.
     */
    protected void onPrepare() {
    }

    /**
     * Called when the language changes, to load the texts again.
     */
    protected void onRefresh() {
    }

    /**
     * Called when the orientation or screen size changes, before onSetupContent, to build the views
     * again from the layouts of the new configuration.
     */
    protected void resetState() {
    }

    /**
     * Called when the orientation or screen size changes, after resetState.
     */
    protected void onSetupContent() {
    }

    /**
     * Called on each show and each orientation change, to size and arrange the views.
     */
    protected void onLayout() {
    }

    /**
     * Called after onLayout, to give the content the width of the current configuration.
     */
    protected void applyDialogWidth() {
    }

    /**
     * Called by subclasses once ButterKnife has bound their views.
     */
    protected void onViewsBound() {
    }

    //endregion

    /**
     * Lets the dialog's own layout cover the whole screen: no window frame, background or dim, as
     * the layout draws them.
     */
    protected void setupWindow() {
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    protected void playClickSound() {
        SoundManager.getInstance().playButtonClick();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Copied, so later changes to the resources' configuration do not alter the snapshot.
        lastConfiguration = new Configuration(getContext().getResources().getConfiguration());
        // Registered on the application context, so changes reach the dialog whatever the activity
        // does; onStop unregisters it, so the hooks run only while the dialog is shown.
        getContext().getApplicationContext().registerComponentCallbacks(configurationCallbacks);

        // Layout comes before width, and both come before onPrepare; the rebuild after resetState
        // uses the same order.
        onLayout();
        applyDialogWidth();
        onPrepare();
    }

    @Override
    protected void onStop() {
        getContext().getApplicationContext().unregisterComponentCallbacks(configurationCallbacks);
        super.onStop();
    }

    private void onConfigurationChanged(Configuration newConfig) {
        // diff returns a bitmask of the ActivityInfo.CONFIG_* bits that differ; the snapshot is
        // then replaced, so the next change is compared with this one.
        int changes = lastConfiguration.diff(newConfig);
        lastConfiguration = new Configuration(newConfig);

        // A rotation usually sets both ORIENTATION and SCREEN_SIZE, and the rebuild still runs
        // only once.
        if ((changes & (ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE)) != 0) {
            resetState();
            onSetupContent();
            onLayout();
            applyDialogWidth();
        }

        // A change to both locale and orientation rebuilds first, then reloads the texts into the
        // new views.
        if ((changes & ActivityInfo.CONFIG_LOCALE) != 0) {
            onRefresh();
        }
    }
}
