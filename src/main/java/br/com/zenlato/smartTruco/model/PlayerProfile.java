/*
 * Mutable player record holding identity, ranking and a score kept in a ValueHolder, and fetching
 * the profile photo in the background. Each constructor starts a download when a URL is present
 * but no bitmap is held; setPhotoUrl downloads for a new URL or a missing photo.
 * downloadPlayerProfilePhoto cancels any earlier task and tells listeners a download began. On
 * completion, onDownloadPhotoCompleted keeps the bitmap only if its URL still matches mPhotoUrl,
 * then tells listeners the photo changed. Equality depends on the name alone.
 */
package br.com.zenlato.smartTruco.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;

import br.com.zenlato.smartTruco.MainApplication;
import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.util.DownloadImageTask;
import br.com.zenlato.smartTruco.util.NameSanitizer;
import br.com.zenlato.smartTruco.util.ValueHolder;
import br.com.zenlato.smarttruco.gamecore.model.Profile;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class PlayerProfile {

    public interface PhotoListener {
        void onPhotoDownloadStart();
        void onPhotoUpdated();
    }

    /**
     * The transient keyword keeps these runtime fields out of Java serialization.
     */
    private transient boolean mIsDownloadingPhoto;

    private transient ValueHolder<Long> mScore = new ValueHolder<>(0L);
    private String mName;
    private Bitmap mPhoto;
    private String mId;
    private String mEmail;
    private String mPhotoUrl;
    private long mRanking;
    private boolean mIsPhotoHidden;
    // A profile the app made for a bot seat
    private boolean mIsBot;

    private transient DownloadImageTask mDownloadImageTask;
    /**
     * Copy-on-write set: notifications loop over a snapshot, so a listener may add or remove
     * listeners while it is being notified. Adding the same listener twice keeps only one entry.
     */
    private transient Set<PhotoListener> mPhotoListeners = new CopyOnWriteArraySet<>();

    public PlayerProfile(String name) {
        // No photo or URL is given, so no download starts; the score is 0 and the ranking is -1.
        this(name, null, null, 0, -1L);
    }

    public PlayerProfile(String name, Bitmap photo, String photoUrl, long score, long ranking){

        mName       = name;
        mPhoto      = photo;
        mPhotoUrl   = photoUrl;
        mRanking    = ranking;

        mScore.setValue(score);

        if (mPhoto == null && mPhotoUrl != null) {
            downloadPlayerProfilePhoto(mPhotoUrl);
        }

    }

    public PlayerProfile(PlayerProfile profile) {
        mName       = profile.getName();
        mPhoto      = profile.getPhoto();
        mPhotoUrl   = profile.getPhotoUrl();
        mId         = profile.getId();
        mEmail      = profile.getEmail();
        mRanking    = profile.getRanking();
        mIsPhotoHidden = profile.isPhotoHidden();
        mIsBot      = profile.isBot();

        mScore.setValue(profile.getScore());

        // The listener set is shared, not copied, so a listener added to either profile is
        // notified by both.
        mPhotoListeners = profile.mPhotoListeners;

        if (mPhoto == null && mPhotoUrl != null) {
            downloadPlayerProfilePhoto(mPhotoUrl);
        }
    }

    public PlayerProfile(Profile profile) {
        mName       = profile.getName();
        mId         = profile.getId();
        mEmail      = profile.getEmail();
        mPhotoUrl   = profile.getPhotoUrl();
        mRanking    = profile.getRanking();

        mScore.setValue(profile.getScore());

        // mPhoto is always null at this point, so any non-null URL starts a download; the
        // photo-hidden and bot flags stay false.
        if (mPhoto == null && mPhotoUrl != null) {
            downloadPlayerProfilePhoto(mPhotoUrl);
        }
    }

    public void addPhotoListener(PhotoListener listener) {
        mPhotoListeners.add(listener);
    }

    public void addScore(long score) {
        // Adds to the current value; a negative score lowers it.
        mScore.setValue(mScore.getValue() + score);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PlayerProfile) {
            PlayerProfile that = (PlayerProfile)o;
            // Only names are compared. Two profiles with null names are equal whatever their ids.
            return (mName == null && that.mName == null) || (mName != null && mName.equals(that.mName));
        }
        return false;
    }

    public void forcePhotoDownload() {
        downloadPlayerProfilePhoto(mPhotoUrl);
    }

    public String getEmail() {
        return mEmail;
    }

    public String getId() {
        return mId;
    }

    public String getMediumName() {
        return NameSanitizer.toMediumName(mName);
    }

    public String getName() {
        return mName;
    }

    public Bitmap getPhoto() {
        return mPhoto;
    }

    public Drawable getPhotoDrawable() {

        // Reads the static application instance, so MainApplication.onCreate must have run; with
        // no bitmap it falls back to the default user drawable.
        Resources resources = MainApplication.instance.getResources();

        return getPhoto() == null
                ? resources.getDrawable(R.drawable.user_default)
                : new BitmapDrawable(resources, mPhoto);
    }

    public String getPhotoUrl() {
        return mPhotoUrl;
    }

    public long getRanking() {
        return mRanking;
    }

    public long getScore() {
        return mScore.getValue();
    }

    public String getSmallName() {
        return NameSanitizer.toSmallName(mName);
    }

    public boolean isDownloadingPhoto() {
        return mIsDownloadingPhoto;
    }

    public boolean isPhotoHidden() {
        return mIsPhotoHidden;
    }

    public boolean isBot() {
        return mIsBot;
    }

    public void setBot(boolean bot) {
        mIsBot = bot;
    }

    protected void onDownloadPhotoCompleted(String photoUrl, Bitmap photo) {

        // Results for an outdated URL are dropped. For example, a download for A that finishes
        // after the URL changed to B leaves the photo unchanged and notifies no one.
        if (TextUtils.equals(mPhotoUrl, photoUrl)) {

            // A null bitmap from a failed download keeps any previous photo, but listeners are
            // still notified.
            if (photo != null) {
                mPhoto = photo;
            }

            for (PhotoListener listener : mPhotoListeners) {
                listener.onPhotoUpdated();
            }
        }
    }

    public void removePhotoListener(PhotoListener listener) {
        mPhotoListeners.remove(listener);
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPhoto(Bitmap photo) {
        mPhoto = photo;
    }

    public void setPhotoHidden(boolean photoHidden) {
        mIsPhotoHidden = photoHidden;
    }

    public void setPhotoUrl(String photoUrl) {

        // A null or empty URL clears the photo and notifies listeners without downloading
        // anything.
        if (TextUtils.isEmpty(photoUrl)) {

            mPhoto = null;

            for (PhotoListener listener : mPhotoListeners) {
                listener.onPhotoUpdated();
            }

        } else if (!photoUrl.equals(mPhotoUrl) || mPhoto == null) {
            // Downloads only for a new URL or when no photo is held yet; the same URL with a photo
            // already loaded does nothing.
            downloadPlayerProfilePhoto(photoUrl);
        }

        // Assigned after the download has started. The completion check compares against
        // mPhotoUrl, so a result is kept only if this URL is still current at that point.
        mPhotoUrl = photoUrl;
    }

    public void setRanking(long ranking) {
        mRanking = ranking;
    }

    public void setScore(long score) {
        mScore.setValue(score);
    }

    private void downloadPlayerProfilePhoto(String photoUrl) {

        if (mDownloadImageTask != null) {
            // The earlier task is cancelled before a new one is made, so this profile references
            // at most one task at a time.
            mDownloadImageTask.cancel(true);
        }

        mIsDownloadingPhoto = true;

        onDownloadPhotoStart();

        mDownloadImageTask = new DownloadImageTask(	(bmp) -> {

            onDownloadPhotoCompleted(photoUrl, bmp != null ? bmp.getBitmap() : null);
            // Cleared after the listeners run, so isDownloadingPhoto still reports true inside
            // onPhotoUpdated.
            mIsDownloadingPhoto = false;

        });

        // Uses the shared thread-pool executor, so several profiles can download in parallel.
        mDownloadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, photoUrl );
    }

    private void onDownloadPhotoStart() {

        for (PhotoListener listener : mPhotoListeners) {
            listener.onPhotoDownloadStart();
        }
    }
}
