/*
 * Room data-access interface for the notifications table: getAll reads every row in order, save
 * inserts or replaces by id, and update rewrites an existing row matched by its primary key.
 */
package br.com.zenlato.smartTruco.persistence.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * The stored notifications, newest first.
 */
@Dao
public interface NotificationDao {

    /**
     * Rows with equal timestamps fall back to id descending, so ties keep a fixed order between
     * reads.
     */
    @Query("SELECT * FROM notifications ORDER BY timestamp DESC, id DESC")
    List<Notification> getAll();

    /**
     * Inserts the notification, replacing a stored one with the same id (a fixed id keeps one row
     * per kind, e.g. the daily reward's). Returns the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long save(Notification notification);

    @Update
    void update(Notification notification);
}
