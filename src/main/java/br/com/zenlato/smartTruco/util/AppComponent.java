/*
 * Application-wide services. It starts and ends the usage session through the trackers. It keeps
 * the user's signal balance in SharedPrefsWrapper and tells listeners of each change and each
 * sync. It checks friend links through FriendLinkWebService and OnlineManager. The balance is read
 * back from preferences every time, so listeners always get the stored, clamped value.
 */
package br.com.zenlato.smartTruco.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.concurrent.CopyOnWriteArraySet;

import br.com.zenlato.smartTruco.MainApplication;
import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.core.online.OnlineManager;
import br.com.zenlato.smartTruco.model.PlayerProfile;
import br.com.zenlato.smartTruco.model.UserPlayerProfile;
import br.com.zenlato.smartTruco.persistence.preferences.SharedPrefsWrapper;
import br.com.zenlato.smartTruco.util.analytics.SessionTracker;
import br.com.zenlato.smartTruco.util.analytics.UsageTracker;
import br.com.zenlato.smartTruco.util.webServices.FriendLinkWebService;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/**
 * The application's shared services, created once by MainApplication (getUtils): the usage
 * session and the user's signal balance, with the listeners told of its changes.
 */
public class AppComponent {

    /**
     * Holds getTag, called from Java as Companion.getTag(), like a Kotlin companion's member.
     */
    public static final Companion Companion = new Companion();

    private static final String KEY_SIGNAL_COUNT = "signal_count";
    /**
     * Balance last marked as sent. Its default -1 is never a stored balance, so the first upload
     * always runs.
     */
    private static final String KEY_SIGNAL_COUNT_UPLOADED = "signal_count_uploaded";

    /**
     * Where a change of the signal balance came from.
     */
    public enum ChangeOrigin {
        LOCAL,
        SERVER_SYNC
    }

    public interface SignalListener {
        void onCountChanged(int count, ChangeOrigin origin);

        // A synchronization with the server started (true) or ended (false)
        default void onSyncChanged(boolean syncing) {
        }

        // A synchronization ended, with success or not
        default void onSyncStatusChanged(boolean success) {
        }
    }

    public static final class Companion {
        private Companion() {
        }

        // The log tag of the app's services
        public String getTag() {
            return "AppComponent";
        }
    }

    /**
     * Copy-on-write, so a listener that unregisters itself inside a callback does not break the
     * loop in progress.
     */
    private final CopyOnWriteArraySet<SignalListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * volatile, so isSynchronizing sees the latest value from any thread.
     */
    private volatile boolean synchronizing;

    //region Session

    /**
     * Starts the usage session; continued: the app was opened again from inside it (the
     * session goes on), else a new session begins.
     */
    public void initSession(boolean continued) {
        if (!continued) {
            // A new session stops the usage tracker and releases the session tracker before the
            // start below.
            resetSession();
        }
        // Runs in both cases. A continued session calls start without stopping the tracker first.
        UsageTracker.instance.start();
    }

    // Ends the session in course; the next one starts from now
    public void resetSession() {
        UsageTracker.instance.stop();
        SessionTracker.getInstance().release();
    }

    //endregion

    //region Signals

    public void registerListener(SignalListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(SignalListener listener) {
        listeners.remove(listener);
    }

    public boolean isSynchronizing() {
        return synchronizing;
    }

    public int getSignalCount() {
        return SharedPrefsWrapper.getInstance().getInt(KEY_SIGNAL_COUNT, 0);
    }

    public void setSignalCount(int count, ChangeOrigin origin) {
        // Negative counts are stored as 0: setSignalCount(-3, LOCAL) stores 0, and listeners get
        // 0.
        SharedPrefsWrapper.getInstance().putInt(KEY_SIGNAL_COUNT, Math.max(count, 0));
        for (SignalListener listener : listeners) {
            // Each listener gets the value read back from preferences, not the argument.
            listener.onCountChanged(getSignalCount(), origin);
        }
    }

    private void setSynchronizing(boolean syncing) {
        synchronizing = syncing;
        for (SignalListener listener : listeners) {
            listener.onSyncChanged(syncing);
        }
    }

    /**
     * Sends the signal balance to the server: when it changed since the last upload, or always
     * when forced. This build knows no signals server, so the balance stays on the device and
     * is only marked as sent.
     */
    public void uploadSignalBalances(boolean force) {
        int count = getSignalCount();
        // Skipped when the mark equals the balance. A balance of 12 already marked 12 returns at
        // once, and after a change to 13 the upload goes on.
        if (!force && SharedPrefsWrapper.getInstance().getInt(KEY_SIGNAL_COUNT_UPLOADED, -1) == count) {
            return;
        }
        // Listeners see the sync start and end around the new mark, then a successful status.
        setSynchronizing(true);
        Log.d(Companion.getTag(), "signal balance kept on the device: " + count);
        SharedPrefsWrapper.getInstance().putInt(KEY_SIGNAL_COUNT_UPLOADED, count);
        setSynchronizing(false);
        for (SignalListener listener : listeners) {
            listener.onSyncStatusChanged(true);
        }
    }

    //endregion

    //region Friend links

    /**
     * Asks the friend-link service whether the link stands: onDone(null) when it does, else the
     * string resource telling why not.
     */
    public void resolveFriendLink(Long linkId, Long ownerId, Function1<Integer, Unit> onDone) {
        // The callback's Integer is a string resource id, or null when the link stands.
        FriendLinkWebService.resolve(linkId, ownerId, onDone);
    }

    // The friendship request of the link was sent: the link is used
    public void acceptFriendLink(Long linkId, Long ownerId) {
        FriendLinkWebService.accept(linkId, ownerId);
    }

    /**
     * A friend's link typed in by the user (add a friend): the link is resolved and the
     * friendship is asked, as when the link is opened; onDone gets the message to show.
     */
    public void resolveUrl(String url, Function1<String, Unit> onDone) {
        Context context = MainApplication.instance;
        Uri uri = Uri.parse(url);
        // String.valueOf turns a missing parameter into "null", which toLongOrNull rejects, so
        // absent and non-numeric ids both give null.
        Long linkId = StringsKt.toLongOrNull(String.valueOf(uri.getQueryParameter("link_id")));
        Long ownerId = StringsKt.toLongOrNull(String.valueOf(uri.getQueryParameter("id")));
        String userId = uri.getQueryParameter("user_id");
        PlayerProfile friend = new PlayerProfile(Utils.decodeUrlParameter(String.valueOf(uri.getQueryParameter("user_name"))));
        friend.setId(userId);
        // Checks run in order: missing ids, the user's own link, an existing friend. Only after
        // all three is the service asked about the link.
        if (linkId == null || ownerId == null || userId == null) {
            onDone.invoke(context.getString(R.string.friendship_request_deeplink_not_found_error));
        } else if (userId.equals(UserPlayerProfile.getInstance().getId())) {
            onDone.invoke(context.getString(R.string.friendship_link_same_user_message));
        } else if (OnlineManager.instance.isFriend(userId)) {
            onDone.invoke(context.getString(R.string.friendship_link_already_friends_message));
        } else {
            // The link is resolved first, and the request is sent only when the link stands. The
            // link is accepted (marked used) only after the request was sent.
            resolveFriendLink(linkId, ownerId, error -> {
                if (error != null) {
                    onDone.invoke(context.getString(error));
                } else {
                    OnlineManager.instance.sendFriendshipRequest(friend, sent -> {
                        if (sent) {
                            acceptFriendLink(linkId, ownerId);
                        }
                        // Every branch ends in exactly one onDone call with the message to show.
                        onDone.invoke(sent ? context.getString(R.string.friendship_link_request_sent_message, friend.getName())
                                : context.getString(R.string.friendship_request_handle_link_error));
                        // Unit.INSTANCE is returned because the Kotlin function types need a
                        // value.
                        return Unit.INSTANCE;
                    });
                }
                return Unit.INSTANCE;
            });
        }
    }

    //endregion
}
