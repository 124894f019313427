/*
 * Shared base for the home screen and the screens opened from it. onCreate subscribes to
 * ParcelableEvent on the bus and onDestroy disposes the subscription, so events arrive only while
 * the screen exists. Bus events and the intent's "data" extra both go through dispatchResult,
 * which picks a hook by the parcel's class. setContentView runs initialize, findViews,
 * createListAdapter and bindListeners in that order, so a subclass must set its content view
 * through this override to have its views found and bound. Helpers cover the top bar, the banner
 * and exit interstitial ads, opening screens and going home.
 */
package br.com.zenlato.smartTruco.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.core.online.OnlineConfig;
import br.com.zenlato.smartTruco.event.ParcelableEvent;
import br.com.zenlato.smartTruco.event.RxBus;
import br.com.zenlato.smartTruco.model.ErrorResult;
import br.com.zenlato.smartTruco.model.FriendLinkData;
import br.com.zenlato.smartTruco.model.FriendshipResult;
import br.com.zenlato.smartTruco.model.InviteData;
import br.com.zenlato.smartTruco.model.PlayerProfile;
import br.com.zenlato.smartTruco.ui.activities.online.LobbyActivity;
import br.com.zenlato.smartTruco.ui.dialogs.AlertDialog;
import br.com.zenlato.smartTruco.util.AdManager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import io.reactivex.disposables.Disposable;

/**
 * The base of the home screen and the screens opened from it. Setting the content view finds the
 * views and binds their listeners; deep-link results (posted on the bus by BranchIoActivity, or
 * brought in the "data" extra) reach the on...Event hooks.
 */
public abstract class BaseActivity2 extends PlainActivity {

    /**
     * Lives from onCreate to onDestroy; disposing it there stops events from reaching a destroyed
     * screen.
     */
    private Disposable resultSubscription;
    /**
     * Null until loadInterstitialAd is called; showExitInterstitial does nothing until then.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is wrapped in runOnUiThread so that hooks which show dialogs or open screens
        // run on the UI thread, whatever thread posts the event. Passing false sends invites to
        // onInviteReceived instead of onInviteIntent.
        resultSubscription = RxBus.INSTANCE.observe(ParcelableEvent.class)
                .subscribe(event -> runOnUiThread(() -> dispatchResult(event.getData(), false)));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the screen, not only the first, and always after the platform's
        // onStart.
        onStartActivity();
    }

    @Override
    protected void onDestroy() {
        // Disposed before super, so no event is delivered during teardown.
        resultSubscription.dispose();
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Subclasses rely on this order: the views exist once super returns, and they are found
        // before the adapter is built and the listeners are bound.
        super.setContentView(layoutResID);
        initialize();
        findViews();
        createListAdapter();
        bindListeners();
    }

    /** Runs once the content view is set, before findViews. */
    protected void initialize() {
    }

    /** Finds the views of the content view. */
    protected void findViews() {
    }

    /** Builds the list adapter of the content view, after findViews. */
    protected void createListAdapter() {
    }

    /** Sets the listeners of the views, after findViews. */
    protected void bindListeners() {
    }

    /** Runs on every start of the screen. */
    protected void onStartActivity() {
    }

    /** The kind of screen, for subclasses that tell theirs apart. */
    protected int getActivityType() {
        return 0;
    }

    /** Shows the texts again, e.g. after the language changed. */
    public void refreshTexts() {
    }

    /** Connects again after the connection failed. */
    protected void retryConnection() {
        // Reconnects the connection held by OnlineConfig.instance.
        OnlineConfig.instance.getConnection().connect();
    }

    /** Shows a player's profile. */
    protected void showProfile(PlayerProfile profile) {
    }

    /**
     * Fills the top bar (topBarIconImage, topBarTitleTextView, topBarBackButton) of the layout; an
     * icon of 0 leaves the icon as it is. The back button acts as the back key.
     */
    protected void setupToolbar(int iconRes, CharSequence title) {
        // Each top bar view is looked up separately and skipped when the layout lacks it, so
        // layouts without a top bar still work.
        ImageView icon = findViewById(R.id.topBarIconImage);
        if (icon != null && iconRes != 0) {
            icon.setImageResource(iconRes);
        }
        TextView titleView = findViewById(R.id.topBarTitleTextView);
        if (titleView != null) {
            titleView.setText(title);
        }
        View back = findViewById(R.id.topBarBackButton);
        if (back != null) {
            back.setOnClickListener(v -> onBackPressed());
        }
    }

    protected void setupToolbar(int iconRes, int titleRes) {
        // Resolves the title string and delegates to the CharSequence form.
        setupToolbar(iconRes, getString(titleRes));
    }

    /** Shows the banner of the layout's adView, when the layout has one. */
    protected void loadBannerAd(int adUnitRes) {
        View view = findViewById(R.id.adView);
        // The instanceof check also covers a missing view, since null is not an AdView.
        if (view instanceof AdView) {
            AdView adView = (AdView) view;
            // An ad unit id that is already set, for example in the layout, is kept over the one
            // passed in.
            if (adView.getAdUnitId() == null) {
                adView.setAdUnitId(getString(adUnitRes));
            }
            AdManager.loadAd(adView);
        }
    }

    /** Loads the interstitial shown when the user leaves this screen. */
    protected void loadInterstitialAd(int adUnitRes) {
        // Replaces any interstitial loaded earlier; the ad is kept for showExitInterstitial.
        interstitialAd = AdManager.getInterstitialAd(this, getString(adUnitRes), null);
    }

    protected void showExitInterstitial() {
        // Shown only once loaded; if it is still loading at exit, nothing appears.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /** Starts the screen; with finishCurrent this one is closed. */
    public void openActivity(Intent intent, boolean finishCurrent) {
        startActivity(intent);
        if (finishCurrent) {
            // The next screen is started before this one finishes.
            finishActivity();
        }
    }

    public void finishActivity() {
        finish();
    }

    /** Leaves this screen for the home screen. */
    protected void onExit() {
        Intent intent = new Intent(this, HomeActivity.class);
        // Starts the home screen with app_opened set to true; this screen is not finished here.
        intent.putExtra("app_opened", true);
        startActivity(intent);
    }

    /** Opens the lobby, which joins the invite's room. */
    protected void joinInvite(InviteData invite) {
        Intent intent = new Intent(this, LobbyActivity.class);
        // The invite travels as the "data" extra, and openActivity finishes this screen, so the
        // lobby replaces it.
        intent.putExtra("data", invite);
        openActivity(intent, true);
    }

    /**
     * Handles the result brought in the intent's "data" extra, once: the extra is removed.
     */
    protected void handleIntentData() {
        // Removing the extra means a second call on the same intent finds nothing and does
        // nothing.
        Parcelable data = getIntent().getParcelableExtra("data");
        getIntent().removeExtra("data");
        if (data != null) {
            dispatchResult(data, true);
        }
    }

    /**
     * Checked by class in this order; a parcel of any other type is ignored. Invites from the
     * intent go to onInviteIntent and invites from the bus go to onInviteReceived.
     */
    private void dispatchResult(Parcelable result, boolean fromIntent) {
        if (result instanceof InviteData) {
            if (fromIntent) {
                onInviteIntent((InviteData) result);
            } else {
                onInviteReceived((InviteData) result);
            }
        } else if (result instanceof FriendshipResult) {
            onRoomEvent((FriendshipResult) result);
        } else if (result instanceof FriendLinkData) {
            onGameEvent((FriendLinkData) result);
        } else if (result instanceof ErrorResult) {
            // Only the error's message resource is passed on.
            onSessionEvent(((ErrorResult) result).getMessageRes());
        }
    }

    /** An invite brought in the intent; by default handled as one received now. */
    protected void onInviteIntent(InviteData invite) {
        // Subclasses can override this to treat an invite that launched the screen differently
        // from one that arrives while it runs.
        onInviteReceived(invite);
    }

    /** An invite received while this screen runs: the home screen handles it. */
    protected void onInviteReceived(InviteData invite) {
        // Hands the invite to HomeActivity under "data", the key that handleIntentData reads, and
        // closes this screen.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("data", invite);
        openActivity(intent, true);
    }

    /** A friendship link that needs no request: the user opened his own, or is a friend already. */
    protected void onRoomEvent(FriendshipResult result) {
        // SAME_USER gets the own-link message; every other type gets the already-friends message.
        int message = result.getType() == FriendshipResult.FriendshipResultType.SAME_USER
                ? R.string.friendship_link_same_user_message
                : R.string.friendship_link_already_friends_message;
        new AlertDialog(this, R.string.friends, message).show();
    }

    /** A friendship link whose request was sent. */
    protected void onGameEvent(FriendLinkData link) {
        // The link's name fills in the message.
        new AlertDialog(this, R.string.friends, R.string.friendship_link_request_sent_message, link.getName()).show();
    }

    /** A deep link that could not be handled: its message is shown. */
    protected void onSessionEvent(int messageRes) {
        new AlertDialog(this, R.string.dialog_error_title, messageRes).show();
    }
}
