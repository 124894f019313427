/*
 * Plain user record whose isEmpty checks only name, ignoring id and photo fields.
 */
package br.com.zenlato.smarttruco.gamecore.model

data class UserProperties(var id: String = "", var name: String = "", var photoUrl: String = "", var isPhotoHidden: Boolean = false) {
    val isEmpty: Boolean
        get() = name.isEmpty()
}
