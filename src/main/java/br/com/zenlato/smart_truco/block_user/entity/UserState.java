/*
 * A mutable bean for a user's block state: email, block time and complaint types. toString gives a
 * one-line summary.
 */
package br.com.zenlato.smart_truco.block_user.entity;

import java.util.List;

public class UserState {

    /**
     * Defaults to 0, and the setter stores any int, negative included.
     */
    private int blockTime;

    private String email;

    private List<ComplaintType> complaintTypes;

    public int getBlockTime() {
        return blockTime;
    }

    public List<ComplaintType> getComplaintTypes() {
        return complaintTypes;
    }

    public String getEmail() {
        return email;
    }

    public void setBlockTime(int blockTime) {
        this.blockTime = blockTime;
    }

    public void setComplaintTypes(List<ComplaintType> complaintTypes) {
        this.complaintTypes = complaintTypes;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {

        // Prints email, then blockTime, then the list. An unset bean gives "UserState [email=null,
        // blockTime=0, complaintTypes=null]".
        return String.format("UserState [email=%s, blockTime=%d, complaintTypes=%s]",
                email,
                blockTime,
                complaintTypes);

    }

}
