/*
 * Builds the Room database lazily on the first getInstance call, using the application context so
 * no screen is held.
 */
package br.com.zenlato.smartTruco.persistence.database;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import br.com.zenlato.smartTruco.MainApplication;

/**
 * The app's database: the notifications and the friends. One instance per process; its queries
 * must run off the main thread.
 */
@Database(entities = {Notification.class, FriendProfile.class}, version = 1, exportSchema = false)
@TypeConverters(Converters.class)
public abstract class AppDatabase extends RoomDatabase {

    private static final String NAME = "smart_truco.db";

    // Volatile so the double-checked build publishes a fully constructed instance to other
    // threads.
    private static volatile AppDatabase instance;

    public abstract NotificationDao getNotificationDao();

    public static AppDatabase getInstance() {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                // Checked again under the lock, so two threads racing past the first check build
                // only one database.
                if (instance == null) {
                    instance = Room.databaseBuilder(MainApplication.getInstance(), AppDatabase.class, NAME)
                            .build();
                }
            }
        }
        return instance;
    }
}
