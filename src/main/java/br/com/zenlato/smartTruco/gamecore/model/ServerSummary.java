/*
 * A server-wide snapshot: player and room counts plus the available rooms and their names. Both
 * lists are stored as passed, not copied, and nothing can be changed after construction.
 */
package br.com.zenlato.smarttruco.gamecore.model;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ServerSummary {

    private final List<RoomInfo> availableRooms;

    private final List<String> availableRoomNames;

    private final int numberOfPlayers;

    /**
     * Taken as given. It is not derived from availableRooms.size() or matched against it.
     */
    private final int numberOfRooms;

    public ServerSummary(int numberOfPlayers, int numberOfRooms, List<RoomInfo> availableRooms,
                         List<String> availableRoomNames) {
        Intrinsics.checkNotNullParameter(availableRooms, "availableRooms");
        Intrinsics.checkNotNullParameter(availableRoomNames, "availableRoomNames");
        this.numberOfPlayers = numberOfPlayers;
        this.numberOfRooms = numberOfRooms;
        this.availableRooms = availableRooms;
        this.availableRoomNames = availableRoomNames;
    }

    public final List<String> getAvailableRoomNames() {
        return availableRoomNames;
    }

    public final List<RoomInfo> getAvailableRooms() {
        return availableRooms;
    }

    public final int getNumberOfPlayers() {
        return numberOfPlayers;
    }

    public final int getNumberOfRooms() {
        return numberOfRooms;
    }

}
