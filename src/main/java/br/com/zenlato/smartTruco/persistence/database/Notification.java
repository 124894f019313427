/*
 * Room entity whose fields map one to one onto notification columns, with the two enums stored as
 * names by Converters. Being Serializable lets a whole row be put into an intent. The id is 0
 * until Room assigns one on insert.
 */
package br.com.zenlato.smartTruco.persistence.database;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * A notification the app received or made, kept in the notifications table and listed by the
 * notifications screen. It travels between the receivers and the screens as an intent extra.
 */
@Entity(tableName = "notifications")
public class Notification implements Serializable {

    /**
     * Fixed so a serialized instance still reads back after compatible changes such as added
     * fields.
     */
    private static final long serialVersionUID = 1L;

    public enum NotificationType {
        NEWS, SYSTEM, DAILY_REWARD
    }

    public enum Origin {
        IN_APP, EXTERNAL
    }

    /**
     * 0 means not yet stored; with autoGenerate, Room assigns the next id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;

    private String title;

    private String message;

    private String url;

    private String imgUrl;

    /**
     * Declared non-null, so Room makes the column NOT NULL.
     */
    @NonNull
    private NotificationType type;

    @NonNull
    private Origin origin;

    /**
     * False for a new notification; only setRead changes it.
     */
    private boolean read;

    /** When the notification was received (wall clock, ms). */
    private long timestamp;

    public Notification(String title, String message, String url, String imgUrl,
                        @NonNull NotificationType type, @NonNull Origin origin) {
        this.title = title;
        this.message = message;
        this.url = url;
        this.imgUrl = imgUrl;
        this.type = type;
        this.origin = origin;
        // Stamped at construction. When Room loads a row through this constructor, it then sets
        // the stored timestamp, id and read through their setters, replacing this value.
        this.timestamp = System.currentTimeMillis();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    @NonNull
    public NotificationType getType() {
        return type;
    }

    public void setType(@NonNull NotificationType type) {
        this.type = type;
    }

    @NonNull
    public Origin getOrigin() {
        return origin;
    }

    public void setOrigin(@NonNull Origin origin) {
        this.origin = origin;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
