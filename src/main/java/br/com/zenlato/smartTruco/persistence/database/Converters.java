/*
 * Maps the two enums to and from text columns; null passes through both ways.
 */
package br.com.zenlato.smartTruco.persistence.database;

import androidx.room.TypeConverter;

/**
 * Stores the notification enums by name.
 */
public class Converters {

    @TypeConverter
    public static String fromType(Notification.NotificationType type) {
        return type == null ? null : type.name();
    }

    @TypeConverter
    public static Notification.NotificationType toType(String name) {
        // valueOf throws on a name no constant has, so renaming a constant makes rows stored under
        // the old name fail to load.
        return name == null ? null : Notification.NotificationType.valueOf(name);
    }

    @TypeConverter
    public static String fromOrigin(Notification.Origin origin) {
        return origin == null ? null : origin.name();
    }

    @TypeConverter
    public static Notification.Origin toOrigin(String name) {
        return name == null ? null : Notification.Origin.valueOf(name);
    }
}
