/*
 * Immutable invite read from a deep link and passed between screens as a Parcelable; four strings
 * and then the entry type travel in a fixed order.
 */
package br.com.zenlato.smartTruco.model;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.zenlato.smartTruco.roomaction.DeeplinkType;

/**
 * An invite to an online room, read from a deep link and handed to the home screen or the lobby.
 */
public class InviteData implements Parcelable {

    private final String roomName;
    private final String roomDescription;
    private final String password;
    private final String truco;
    /**
     * Must not be null: writeToParcel takes its ordinal.
     */
    private final DeeplinkType entryType;

    public InviteData(String roomName, String roomDescription, String password, String truco,
                      DeeplinkType entryType) {
        this.roomName = roomName;
        this.roomDescription = roomDescription;
        this.password = password;
        this.truco = truco;
        this.entryType = entryType;
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected InviteData(Parcel in) {
        roomName = in.readString();
        roomDescription = in.readString();
        password = in.readString();
        truco = in.readString();
        // Read back by index into DeeplinkType.values(), so the writing and reading ends need the
        // same constant order.
        entryType = DeeplinkType.values()[in.readInt()];
    }

    public String getRoomName() {
        return roomName;
    }

    public String getRoomDescription() {
        return roomDescription;
    }

    public String getPassword() {
        return password;
    }

    public DeeplinkType getEntryType() {
        return entryType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roomName);
        dest.writeString(roomDescription);
        dest.writeString(password);
        // truco sits between password and entryType in the parcel, and the parcel constructor
        // reads it in the same place.
        dest.writeString(truco);
        dest.writeInt(entryType.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InviteData> CREATOR = new Creator<InviteData>() {
        @Override
        public InviteData createFromParcel(Parcel in) {
            return new InviteData(in);
        }

        @Override
        public InviteData[] newArray(int size) {
            return new InviteData[size];
        }
    };
}
