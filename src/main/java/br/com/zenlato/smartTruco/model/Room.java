package br.com.zenlato.smartTruco.model;

import java.io.Serializable;

public class Room implements Serializable{

    /**
     * Name of the Room or chat room
     **/
    private String roomName;

    /**
     * Counter of maximum user limit in a room
     **/
    private int maxUsers;

    /**
     * Counter of maximum card matches in a room
     **/
    private int matchesAmount;

    /**
     * Counter of current occupants in a room
     **/
    private int occupantsCount;

    /**
     * Security variable to hold if room has password visibility
     **/
    private boolean passwordProtected;

    public Room(String roomName, int maxUsers, int occupantsCount, int matchesAmount, boolean passwordProtected){
        this.roomName = roomName;
        this.maxUsers = maxUsers;
        this.occupantsCount = occupantsCount;
        this.matchesAmount = matchesAmount;
        this.passwordProtected = passwordProtected;
    }

    /***
     * Builds a room from its fields: name, max users, occupants, matches ("null" means 1)
     * and password flag.
     * @param roomHashMap the room fields
     *
     */
    public Room(String[] roomHashMap){
        this.roomName = roomHashMap[0];
        // Throws NumberFormatException if the max users or occupants entry is not an integer.
        this.maxUsers = Integer.parseInt(roomHashMap[1]);
        this.occupantsCount = Integer.parseInt(roomHashMap[2]);

        // The literal text "null" defaults the match count to 1; any other value must parse as an
        // integer.
        if(roomHashMap[3].equals("null")){
            this.matchesAmount = 1;
        }else{
            this.matchesAmount = Integer.parseInt(roomHashMap[3]);
        }

        // Anything other than "true" in any case, including null, becomes false.
        this.passwordProtected = Boolean.parseBoolean(roomHashMap[4]);
    }

    public int getMatchesAmount() {
        return matchesAmount;
    }

    public int getMaxUsers() {
        return maxUsers;
    }

    public int getOccupantsCount() {
        return occupantsCount;
    }

    public String getRoomName() {
        return roomName;
    }

    public boolean isPasswordProtected() {
        return passwordProtected;
    }

    public void setMatchesAmount(int matchesAmount) {
        this.matchesAmount = matchesAmount;
    }

    public void setMaxUsers(int maxUsers) {
        this.maxUsers = maxUsers;
    }

    public void setOccupantsCount(int occupantsCount) {
        this.occupantsCount = occupantsCount;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    @Override
    public String toString(){
        // Example: room "A" with 2 of 4 users and 3 matches gives "A (2/4) [3 Matches]".
        return this.roomName + " (" + this.occupantsCount +"/" + this.maxUsers +") [" + this.matchesAmount +" Matches]";
    }

}
