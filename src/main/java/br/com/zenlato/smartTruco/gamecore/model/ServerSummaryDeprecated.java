package br.com.zenlato.smarttruco.gamecore.model;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Summary of all rooms on the server.
 *
 * @property numberOfPlayers Number of players across all rooms.
 * @property numberOfRooms Number of game rooms on the server.
 * @property availableRooms Collection with all game rooms available.
 */
public final class ServerSummaryDeprecated {
    /**
     * Holds the lists as passed, without copying, so later changes by the caller show through the
     * getters. Nothing ties numberOfRooms to the size of availableRooms.
     */
    public ServerSummaryDeprecated(int numberOfPlayers, int numberOfRooms, List<RoomInfoDeprecated> availableRooms, List<String> availableRoomNames) {
        // Both list arguments are passed by name to Intrinsics.checkNotNullParameter before any field is set, so the object
        // is never built from a failed check.
        Intrinsics.checkNotNullParameter(availableRooms, "availableRooms");
        Intrinsics.checkNotNullParameter(availableRoomNames, "availableRoomNames");
        this.numberOfPlayers = numberOfPlayers;
        this.numberOfRooms = numberOfRooms;
        this.availableRooms = availableRooms;
        this.availableRoomNames = availableRoomNames;
    }

    private final int numberOfPlayers;
    private final int numberOfRooms;
    private final List<RoomInfoDeprecated> availableRooms;
    private final List<String> availableRoomNames;



    public final List<String> getAvailableRoomNames() {
        return availableRoomNames;
    }

    public final List<RoomInfoDeprecated> getAvailableRooms() {
        return availableRooms;
    }

    public final int getNumberOfPlayers() {
        return numberOfPlayers;
    }

    public final int getNumberOfRooms() {
        return numberOfRooms;
    }
}
