/*
 * Plain holder for a block: an id, its start time and its length in milliseconds. The block ends
 * at startDate plus blockTime, but nothing here computes that.
 */
package br.com.zenlato.smart_truco.block_user.entity;

import java.sql.Timestamp;

/**
 * The block a complaint led to: from when, for how long (milliseconds).
 */
public class Punishment {

    private long id;

    /**
     * Null until set; no constructor takes it.
     */
    private Timestamp startDate;

    private long blockTime;

    public long getId() {
        return id;
    }

    public Timestamp getStartDate() {
        return startDate;
    }

    public long getBlockTime() {
        return blockTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setStartDate(Timestamp startDate) {
        this.startDate = startDate;
    }

    public void setBlockTime(long blockTime) {
        this.blockTime = blockTime;
    }
}
