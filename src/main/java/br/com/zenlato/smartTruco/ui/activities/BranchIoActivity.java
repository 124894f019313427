/*
 * Turns an incoming Branch deep-link payload into a single Parcelable result and hands it on after
 * a short pause. onCreate subscribes to BranchSession. Its callback first parses the payload into
 * pendingResult, which holds invite data, friend-link data or an error, and then routes it. Friend
 * links are checked against the online session, waiting for the roster if the session is not
 * logged in yet. Everything else goes straight to scheduleFinish. pendingResult is the state
 * shared by all these paths, and it must be non-null before scheduleFinish runs, because the
 * delayed runnable either posts it on the event bus or passes it to HomeActivity before finishing.
 */
package br.com.zenlato.smartTruco.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import br.com.zenlato.smartTruco.MainApplication;
import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.core.online.OnlineManager;
import br.com.zenlato.smartTruco.event.EventBus;
import br.com.zenlato.smartTruco.event.ParcelableEvent;
import br.com.zenlato.smartTruco.roomaction.DeeplinkType;
import br.com.zenlato.smartTruco.model.ErrorResult;
import br.com.zenlato.smartTruco.model.FriendLinkData;
import br.com.zenlato.smartTruco.model.FriendshipResult;
import br.com.zenlato.smartTruco.model.InviteData;
import br.com.zenlato.smartTruco.model.PlayerProfile;
import br.com.zenlato.smartTruco.model.UserPlayerProfile;
import br.com.zenlato.smartTruco.util.AppComponent;
import br.com.zenlato.smartTruco.util.BranchSession;
import br.com.zenlato.smartTruco.util.DrawableUtils;
import br.com.zenlato.smartTruco.util.Utils;
import br.com.zenlato.smartTruco.util.Tracker.EventLogger;

import io.branch.referral.BranchError;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterLoadedListener;
import org.json.JSONObject;

public final class BranchIoActivity extends PlainActivity implements RosterLoadedListener {
    private static final String TAG = BranchIoActivity.class.getSimpleName();

    /**
     * True when the application already had a current activity at the moment this one was
     * constructed; scheduleFinish uses it to choose between posting the result on the bus and
     * launching HomeActivity with it.
     */
    private final boolean userLoggedIn = MainApplication.Companion.getInstance().getCurrentActivity() != null;
    private final AppComponent friendsManager = MainApplication.Companion.getInstance().getUtils();

    private final Handler handler = new Handler();
    private Parcelable pendingResult;
    /**
     * Captured at construction so the finish time in scheduleFinish is measured from when the
     * activity was created, not from when the result arrived.
     */
    private final long startTime = System.currentTimeMillis();
    private HashMap viewCache;

    private final void scheduleFinish() {
        // The activity stays up until 1250 ms after creation: if the result is ready at 400 ms the
        // delay is 850 ms; if handling took 2000 ms the delay is -750 ms, which Handler treats as
        // no delay, so the runnable runs as soon as possible.
        long finishTime = startTime + 1250L;
        long delay = finishTime - System.currentTimeMillis();

        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (BranchIoActivity.this.userLoggedIn) {
                    EventBus bus = EventBus.RxBus;
                    Parcelable result = BranchIoActivity.this.pendingResult;
                    // checkNotNull throws if no result was set; every caller assigns pendingResult
                    // first, either by parsing the payload or through setErrorMessage.
                    Intrinsics.checkNotNull(result);
                    bus.post(new ParcelableEvent(result));
                } else {
                    BranchIoActivity.this.openHomeScreen();
                }

                BranchIoActivity.this.finish();
            }
        }, delay);
    }

    private final void openHomeScreen() {
        Intent intent = new Intent(this, HomeActivity.class);
        Parcelable result = this.pendingResult;
        Intrinsics.checkNotNull(result);
        // HomeActivity receives the result under the "data" extra.
        intent.putExtra("data", result);
        this.startActivity(intent);
    }

    /**
     * Only friend links need more work before finishing. If the online session is not logged in
     * yet, this activity registers as a roster listener and the same check is repeated from
     * onRosterLoaded; invites and errors finish directly.
     */
    private final void handleDeeplinkResult() {
        Parcelable result = this.pendingResult;
        if (result instanceof FriendLinkData) {
            if (OnlineManager.instance.isLoggedIn()) {
                this.handleFriendLink((FriendLinkData) this.pendingResult);
            } else {
                OnlineManager.instance.addRosterListener(this);
            }
        } else {
            this.scheduleFinish();
        }

    }

    /**
     * Decides the friend-link outcome in order: a missing link or owner id gives a not-found
     * error, a link to the current user gives SAME_USER, an existing friend gives ALREADY_FRIENDS,
     * and a pending request finishes with the unchanged FriendLinkData. Otherwise the link is
     * resolved through friendsManager and then a friendship request is sent, and each async step
     * checks isActivityDestroyed before touching state.
     */
    private final void handleFriendLink(FriendLinkData link) {
        final PlayerProfile profile = new PlayerProfile(link.getName());
        profile.setId(link.getUserId());
        profile.setPhotoUrl(link.getPhotoUrl());
        // These ids are null when parseFriendLink could not read them as numbers, for example a
        // missing or "abc" link_id, which leads to the not-found error below.
        if (link.getLinkId() != null && link.getOwnerId() != null) {
            String profileId = profile.getId();
            PlayerProfile currentUser = UserPlayerProfile.getInstance();
            if (Intrinsics.areEqual(profileId, currentUser.getId())) {
                this.pendingResult = new FriendshipResult(FriendshipResult.FriendshipResultType.SAME_USER, link);
                this.scheduleFinish();
            } else {
                if (OnlineManager.instance.isFriend(profile.getId())) {
                    this.pendingResult = new FriendshipResult(FriendshipResult.FriendshipResultType.ALREADY_FRIENDS, link);
                    this.scheduleFinish();
                } else {
                    if (OnlineManager.instance.hasPendingRequest(profile.getId())) {
                        this.scheduleFinish();
                    } else {
                        this.friendsManager.resolveFriendLink(link.getLinkId(), link.getOwnerId(), new Function1<Integer, Unit>() {
                            public final void onLinkResolved(Integer errorMessage) {
                                if (!BranchIoActivity.this.isActivityDestroyed()) {
                                    // A non-null value is used as a string resource for the error
                                    // result; null means the link resolved and the request can be
                                    // sent.
                                    if (errorMessage != null) {
                                        BranchIoActivity.this.setErrorMessage(errorMessage);
                                        BranchIoActivity.this.scheduleFinish();
                                    } else {
                                        OnlineManager.instance.sendFriendshipRequest(profile, new Function1<Boolean, Unit>() {
                                            public final void onRequestSent(boolean isSuccess) {
                                                if (!BranchIoActivity.this.isActivityDestroyed()) {
                                                    // On success the link is accepted and pendingResult
                                                    // keeps the FriendLinkData, which is what gets
                                                    // posted or passed on.
                                                    if (isSuccess) {
                                                        friendsManager.acceptFriendLink(
                                                                link.getLinkId(),
                                                                link.getOwnerId());
                                                    } else {
                                                        pendingResult = new ErrorResult(R.string.friendship_request_handle_link_error);
                                                    }

                                                    scheduleFinish();
                                                }
                                            }

                                            @Override
                                            public Unit invoke(Boolean isSuccess) {
                                                onRequestSent(isSuccess);
                                                return Unit.INSTANCE;
                                            }
                                        });
                                    }
                                }
                            }

                            @Override
                            public Unit invoke(Integer errorMessage) {
                                onLinkResolved(errorMessage);
                                return Unit.INSTANCE;
                            }
                        });
                    }
                }
            }
        } else {
            this.setErrorMessage(R.string.friendship_request_deeplink_not_found_error);
            this.scheduleFinish();
        }

    }

    /**
     * Fills pendingResult from the Branch payload. When msg_type is neither known type nor empty,
     * pendingResult is set to a general error.
     */
    private final void handleBranchResponse(JSONObject params, BranchError e) {
        if (e != null) {
            Log.e(TAG, "Error: " + e.getErrorCode() + " - " + e.getMessage());
            this.setErrorMessage(R.string.branch_io_deeplink_general_error);
            EventLogger.logEvent("branch_error", String.valueOf(e.getErrorCode()));
        } else {
            // With no error, a payload is required; a null params makes checkNotNull throw.
            Intrinsics.checkNotNull(params);
            String messageType = params.optString("msg_type", "");
            if (Intrinsics.areEqual(messageType, "invite")) {
                this.parseInvite(params);
            } else if (Intrinsics.areEqual(messageType, "requestfriendship")) {
                this.parseFriendLink(params);
            } else if (messageType == null || messageType.length() == 0) {
                this.setErrorMessage(R.string.branch_io_deeplink_general_error);
                EventLogger.logEvent("branch_did_not_send_params");
            } else {
                this.setErrorMessage(R.string.branch_io_deeplink_general_error);
            }

        }
    }

    /**
     * Numeric fields that are missing or not numbers become null through toLongOrNull; the owner
     * id is read from the "id" key. Text fields are URL-decoded before use.
     */
    private final void parseFriendLink(JSONObject params) {
        String linkIdText = params.optString("link_id");
        Long linkId = StringsKt.toLongOrNull(linkIdText);

        String ownerIdText = params.optString("id");
        Long ownerId = StringsKt.toLongOrNull(ownerIdText);

        String userName = Utils.decodeUrlParameter(params.optString("user_name"));
        String userId = Utils.decodeUrlParameter(params.optString("user_id"));
        String photoUrl = Utils.decodeUrlParameter(params.optString("user_photo_url"));
        this.pendingResult = new FriendLinkData(linkId, ownerId, userName, userId, photoUrl);
    }

    /**
     * Reads the room fields, URL-decoding each, and tags the result as an INVITE deeplink.
     */
    private final void parseInvite(JSONObject params) {
        String roomName = Utils.decodeUrlParameter(params.optString("room_name"));
        String description = Utils.decodeUrlParameter(params.optString("room_description"));
        String roomPassword = Utils.decodeUrlParameter(params.optString("room_password"));
        String truco = Utils.decodeUrlParameter(params.optString("truco"));
        this.pendingResult = new InviteData(roomName, description, roomPassword,
                truco, DeeplinkType.INVITE);
    }

    private final void setErrorMessage(int messageRes) {
        this.pendingResult = new ErrorResult(messageRes);
    }

    private final void applyBackground() {
        // Needs setContentView to have run first, because the root view is looked up in the
        // inflated layout.
        LinearLayout rootView = (LinearLayout) findViewCached(R.id.rootView);
        rootView.setBackgroundResource(DrawableUtils.getBackgroundRes());
    }

    @Override
    protected void onCreate( final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_io);
        applyBackground();
        BranchSession.ActivityDialogs.subscribe(this, new Function2<JSONObject, BranchError, Unit>() {
            public final void onBranchData(JSONObject params, BranchError e) {
                BranchIoActivity.this.handleBranchResponse(params, e);
                BranchIoActivity.this.handleDeeplinkResult();
            }

            @Override
            public Unit invoke(JSONObject params, BranchError error) {
                onBranchData(params, error);
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Called unconditionally, covering the case where handleDeeplinkResult registered this
        // activity while waiting for the roster.
        OnlineManager.instance.removeRosterListener(this);
        super.onDestroy();
    }

    @Override
    public void onRosterLoaded( Roster roster) {
        // Re-runs routing now that the roster is available; handleDeeplinkResult checks the login
        // state again.
        this.handleDeeplinkResult();
    }

    @Override
    public void onRosterLoadingFailed( Exception e) {
        // A roster failure ends the flow with a connection error instead of waiting further.
        this.setErrorMessage(R.string.connection_closed_by_error);
        this.scheduleFinish();
    }

    /**
     * Looks each id up once and reuses the view afterwards. A lookup that returns null is stored
     * as null, which reads back as a miss, so absent ids are searched again on every call.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
