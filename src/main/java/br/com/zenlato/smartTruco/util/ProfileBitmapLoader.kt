package br.com.zenlato.smartTruco.util

/**
 * Loads profile photos at the size the screens show them.
 */
object ProfileBitmapLoader {

    var photoSize: Float = 0f
}
