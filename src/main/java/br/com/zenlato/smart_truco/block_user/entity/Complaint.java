/*
 * A complaint filed by one user against another. It is a mutable bean whose fields are filled
 * through setters. It records the room, match setup, details, complaint types, an optional
 * punishment, an expiry flag and a registry timestamp. Nothing here validates the values, and
 * toString gives a one-line summary for logs.
 */
package br.com.zenlato.smart_truco.block_user.entity;

import java.sql.Timestamp;
import java.util.List;

public class Complaint {

    /**
     * Fields start at Java defaults (0, false or null) until a setter runs.
     */
    private long id;
    private User denouncer;
    private User denounced;
    private String roomId;
    private int numberOfPlayers;
    private int numberOfMatches;
    private String details;
    private boolean expired;
    private Punishment punishment;
    private Timestamp registryDate;
    /**
     * The setter stores the caller's list itself, so later changes to that list show through
     * getComplaintTypes.
     */
    private List<ComplaintType> complaintTypes;

    public List<ComplaintType> getComplaintTypes() {
        return complaintTypes;
    }

    public User getDenounced() {
        return denounced;
    }

    public User getDenouncer() {
        return denouncer;
    }

    public String getDetails() {
        return details;
    }

    public long getId() {
        return id;
    }

    public int getNumberOfMatches() {
        return numberOfMatches;
    }

    public int getNumberOfPlayers() {
        return numberOfPlayers;
    }

    public Punishment getPunishment() {
        return punishment;
    }

    public Timestamp getRegistryDate() {
        return registryDate;
    }

    public String getRoomId() {
        return roomId;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setComplaintTypes(List<ComplaintType> complaintTypes) {
        this.complaintTypes = complaintTypes;
    }

    public void setDenounced(User denounced) {
        this.denounced = denounced;
    }

    public void setDenouncer(User denouncer) {
        this.denouncer = denouncer;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNumberOfMatches(int numberOfMatches) {
        this.numberOfMatches = numberOfMatches;
    }

    public void setNumberOfPlayers(int numberOfPlayers) {
        this.numberOfPlayers = numberOfPlayers;
    }

    public void setPunishment(Punishment punishment) {
        this.punishment = punishment;
    }

    public void setRegistryDate(Timestamp registryDate) {
        this.registryDate = registryDate;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    @Override
    public String toString() {

        // Leaves out punishment and registryDate. Null references print as "null", and the list
        // prints through its own toString.
        return String.format("Complaint [complaintId=%d, denouncer=%s, denounced=%s, roomId=%s, numberOfPlayers=%d, " +
                        "numberOfMatches=%d, details=%s, complaintTypes=%s, expired=%b]",
                id,
                denouncer,
                denounced,
                roomId,
                numberOfPlayers,
                numberOfMatches,
                details,
                complaintTypes,
                expired);

    }

}
