/*
 * Resolves a user id to a photo file, decodes it and scales it to the shared photoSize. Direct
 * load calls and the server's user-update callback take the same path, and the callback
 * republishes the result on RxBus. photoSize is shared by every caller, so it should be set before
 * the first load.
 */
package br.com.zenlato.smartTruco.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import br.com.zenlato.smartTruco.MainApplication
import br.com.zenlato.smartTruco.core.online.OnlineConnection
import br.com.zenlato.smartTruco.event.FriendImageEvent
import br.com.zenlato.smartTruco.event.RxBus
import br.com.zenlato.smartTruco.persistence.database.FriendProfile
import br.com.zenlato.smartTruco.roomaction.ConnectionStatus
import java.io.File

/**
 * Loads profile photos at the size the screens show them, from the photos kept in the app's
 * files (profile_photos/<user id>.png). When the server tells of a user's update, the user's
 * photo is loaded again and handed to the screens (FriendImageEvent).
 */
object ProfileBitmapLoader : OnlineConnection.Callback {

    private const val PHOTOS_DIR = "profile_photos"

    /**
     * Side length in pixels; the fraction is dropped, and 0 or less returns photos at their stored
     * size.
     */
    var photoSize: Float = 0f

    private fun photoFile(userId: String): File? {
        // There is no file to read before the application instance exists.
        val application = MainApplication.instance ?: return null
        return File(File(application.filesDir, PHOTOS_DIR), "$userId.png")
    }

    /** The user's photo, scaled to photoSize; null when there is none. */
    fun load(userId: String): Bitmap? {
        val file = photoFile(userId) ?: return null
        if (!file.exists()) return null
        val bitmap = BitmapFactory.decodeFile(file.path) ?: return null
        val size = photoSize.toInt()
        if (size <= 0 || (bitmap.width == size && bitmap.height == size)) return bitmap
        // Both sides become photoSize, so a photo that is not square gets stretched: for example,
        // 200x100 at size 96 gives 96x96.
        return Bitmap.createScaledBitmap(bitmap, size, size, true)
    }

    fun load(profile: FriendProfile): Bitmap? = load(profile.id)

    override fun onUserUpdated(userId: String, status: ConnectionStatus) {
        // The event carries null when the user has no photo file or the file cannot be decoded.
        RxBus.post(FriendImageEvent(userId, load(userId)))
    }
}
