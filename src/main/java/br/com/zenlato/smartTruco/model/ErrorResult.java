/*
 * Carries one string resource id between components as a Parcelable.
 */
package br.com.zenlato.smartTruco.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A deep link that could not be handled: the string resource of the message to show.
 */
public class ErrorResult implements Parcelable {

    private final int messageRes;

    public ErrorResult(int messageRes) {
        this.messageRes = messageRes;
    }

    /**
     * Reads the single int that writeToParcel writes; if fields are added, both methods must keep
     * the same order.
     */
    protected ErrorResult(Parcel in) {
        messageRes = in.readInt();
    }

    public int getMessageRes() {
        return messageRes;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(messageRes);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    public static final Creator<ErrorResult> CREATOR = new Creator<ErrorResult>() {
        @Override
        public ErrorResult createFromParcel(Parcel in) {
            return new ErrorResult(in);
        }

        @Override
        public ErrorResult[] newArray(int size) {
            return new ErrorResult[size];
        }
    };
}
