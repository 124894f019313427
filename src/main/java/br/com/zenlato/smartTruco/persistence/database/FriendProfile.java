/*
 * Room entity keyed by the friend's id. A row keeps only id and name, so status and hasImage start
 * at their defaults each time friends are loaded.
 */
package br.com.zenlato.smartTruco.persistence.database;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import br.com.zenlato.smartTruco.roomaction.ConnectionStatus;

/**
 * A friend of the player as stored in the friends table: the friend's id and name.
 */
@Entity(tableName = "friends")
public class FriendProfile {

    /**
     * Unique per row in the friends table.
     */
    @PrimaryKey
    @NonNull
    private String id;

    @NonNull
    private String name;

    // Presence and photo state of the friends list, not stored
    @Ignore
    private ConnectionStatus status = ConnectionStatus.NONE;
    @Ignore
    private boolean hasImage;

    /**
     * Room can build loaded rows through this constructor, since its parameters match the two
     * stored columns.
     */
    public FriendProfile(@NonNull String id, @NonNull String name) {
        this.id = id;
        this.name = name;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public void setName(@NonNull String name) {
        this.name = name;
    }

    public ConnectionStatus status() {
        return status;
    }

    public void setStatus(ConnectionStatus status) {
        this.status = status;
    }

    public boolean hasImage() {
        return hasImage;
    }

    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }
}
