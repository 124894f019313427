/*
 * Pairs a no-request outcome with the link it came from, passed between components as a
 * Parcelable.
 */
package br.com.zenlato.smartTruco.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A friendship link that needs no request: the user opened his own link, or is already a friend.
 */
public class FriendshipResult implements Parcelable {

    public enum FriendshipResultType {
        SAME_USER,
        ALREADY_FRIENDS
    }

    private final FriendshipResultType type;
    private final FriendLinkData link;

    public FriendshipResult(FriendshipResultType type, FriendLinkData link) {
        this.type = type;
        this.link = link;
    }

    protected FriendshipResult(Parcel in) {
        // The enum travels as its ordinal and is read back by index, so type must not be null when
        // writing, and the constants' order must match on both ends.
        type = FriendshipResultType.values()[in.readInt()];
        // The nested link is rebuilt through its own CREATOR, found with FriendLinkData's class
        // loader.
        link = in.readParcelable(FriendLinkData.class.getClassLoader());
    }

    public FriendshipResultType getType() {
        return type;
    }

    public FriendLinkData getLink() {
        return link;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type.ordinal());
        // Written after the type, matching the read order.
        dest.writeParcelable(link, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FriendshipResult> CREATOR = new Creator<FriendshipResult>() {
        @Override
        public FriendshipResult createFromParcel(Parcel in) {
            return new FriendshipResult(in);
        }

        @Override
        public FriendshipResult[] newArray(int size) {
            return new FriendshipResult[size];
        }
    };
}
