package br.com.zenlato.smartTruco.event

import android.graphics.Bitmap
import android.os.Parcelable

/** A result (deep link or invite data) handed to the running screens. */
data class ParcelableEvent(val data: Parcelable)

/** A friend's name changed. */
data class FriendNameEvent(val id: String, val newName: String, val oldName: String)

/** A friend's photo was loaded. */
data class FriendImageEvent(val id: String, val bitmap: Bitmap?)

/** The device's accounts changed (LOGIN_ACCOUNTS_CHANGED). */
class LoginAccountsChangedEvent
