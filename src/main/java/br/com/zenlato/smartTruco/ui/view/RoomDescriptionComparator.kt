package br.com.zenlato.smartTruco.ui.view

import br.com.zenlato.smarttruco.gamecore.model.RoomInfo

/**
 * Orders rooms alphabetically by description, ignoring letter case; the lobby sorts its public
 * list with it.
 */
object RoomDescriptionComparator : Comparator<RoomInfo> {
    override fun compare(lhs: RoomInfo, rhs: RoomInfo): Int {
        return lhs.description.compareTo(rhs.description, true)
    }
}
