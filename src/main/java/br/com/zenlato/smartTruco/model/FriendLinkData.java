/*
 * Immutable value read from a deep link and passed between components as a Parcelable; the
 * constructor accepts null for every field.
 */
package br.com.zenlato.smartTruco.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A friendship link read from a deep link: the link and its owner (null when not numeric) and the
 * user who shared it.
 */
public class FriendLinkData implements Parcelable {

    /**
     * Boxed so a missing numeric id can be null.
     */
    private final Long linkId;
    private final Long ownerId;
    private final String name;
    private final String userId;
    private final String photoUrl;

    public FriendLinkData(Long linkId, Long ownerId, String name, String userId, String photoUrl) {
        this.linkId = linkId;
        this.ownerId = ownerId;
        this.name = name;
        this.userId = userId;
        this.photoUrl = photoUrl;
    }

    protected FriendLinkData(Parcel in) {
        // readValue with Long's class loader returns the boxed value or null, mirroring
        // writeValue; the five reads must follow the write order exactly.
        linkId = (Long) in.readValue(Long.class.getClassLoader());
        ownerId = (Long) in.readValue(Long.class.getClassLoader());
        name = in.readString();
        userId = in.readString();
        photoUrl = in.readString();
    }

    public Long getLinkId() {
        return linkId;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the Longs because writeLong cannot carry null.
        dest.writeValue(linkId);
        dest.writeValue(ownerId);
        dest.writeString(name);
        dest.writeString(userId);
        dest.writeString(photoUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FriendLinkData> CREATOR = new Creator<FriendLinkData>() {
        @Override
        public FriendLinkData createFromParcel(Parcel in) {
            return new FriendLinkData(in);
        }

        @Override
        public FriendLinkData[] newArray(int size) {
            return new FriendLinkData[size];
        }
    };
}
