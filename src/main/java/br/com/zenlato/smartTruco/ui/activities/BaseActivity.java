package br.com.zenlato.smartTruco.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewTreeObserver;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.util.ScreenUtils;
import br.com.zenlato.smartTruco.util.multimedia.DeviceStateMonitor;
import br.com.zenlato.smartTruco.util.multimedia.MusicManager;

/**
 * The Class BaseActivity that is extended by other activities; it plays the main screen music and
 * keeps the activity in immersive mode.
 */
public abstract class BaseActivity extends BaseActivity2 {
    /** The layout res id. */
    protected int mLayoutResId;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The music request comes after the base setup so every subclass screen starts the main
        // screen music, even when the same track is already playing from a previous activity.
        super.onCreate(savedInstanceState);

        MusicManager.getInstance().play(R.raw.main_screen_music);

        // The system can drop immersive mode after any layout pass, such as when the keyboard or a
        // dialog appears, so the listener reapplies it whenever the visibility flags differ from
        // the immersive flag.
        getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // System UI visibility flags need API levels above 11, so older devices
                        // skip the check entirely.
                        if (Build.VERSION.SDK_INT > 11) {
                            int currentUiVisibility =
                                    getWindow().getDecorView().getSystemUiVisibility();
                            if (currentUiVisibility != ScreenUtils.getImmersiveModeFlag()) {
                                ScreenUtils.setImmersiveMode(BaseActivity.this);
                            }
                        }
                    }
                });
        // The first application happens here directly, because the layout listener only runs after
        // the first layout pass.
        ScreenUtils.setImmersiveMode(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DeviceStateMonitor.getInstance().onActivityResumed();
    }

    @Override
    protected void onPause() {
        // The monitor is told before the superclass pause, mirroring onResume where it is told
        // after, so it sees the activity as active for the whole resumed span.
        DeviceStateMonitor.getInstance().onActivityPaused();
        super.onPause();
    }

    /**
     * Sets the content view.
     *
     * @param layoutResID the new content view.
     */
    @Override
    public void setContentView(int layoutResID) {
        // Views exist only after the superclass inflates the layout, so getReferences must follow
        // it and setEvents must follow getReferences.
        super.setContentView(layoutResID);
        mLayoutResId = layoutResID;
        getReferences();
        setEvents();
    }

    /**
     * Start activity without triggering the Stop mechanism.
     *
     * @param intent the intent
     * @param options the bundle with activity options
     */
    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        // Only intents aimed at a component in this same package clear the stop flag. Implicit
        // intents and other apps' activities leave it as it is.
        if (intent.getComponent() != null
                && intent.getComponent().getPackageName().equals(getPackageName())) {
            DeviceStateMonitor.getInstance().setStopActivated(false);
        }
    }

    /**
     * Start activity for result without triggering the Stop mechanism.
     *
     * @param intent the intent
     * @param requestCode request code
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        if (intent.getComponent() != null
                && intent.getComponent().getPackageName().equals(getPackageName())) {
            DeviceStateMonitor.getInstance().setStopActivated(false);
        }
    }

    /**
     * Sets events to the views.
     */
    protected void setEvents() {
    }

    /**
     * Gets the references to the views.
     */
    protected void getReferences() {
    }

    /**
     * Go to the home activity.
     */
    protected void goToHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("app_opened", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void finish() {
        // Finishing any of these screens clears the stop flag (HomeActivity, which keeps its
        // value, is no BaseActivity).
        DeviceStateMonitor.getInstance().setStopActivated(false);
        super.finish();
    }
}
