/*
 * Loads the single profile lazily on the first getInstance call and keeps it for the life of the
 * process.
 */
package br.com.zenlato.smartTruco.model;

import br.com.zenlato.smartTruco.persistence.preferences.Preferences;

/**
 * The profile of the user of this phone: one instance, read from and saved to Preferences.
 */
public class UserPlayerProfile extends PlayerProfile {

    /**
     * Filled on first access and never reset here, so later calls return the same object even
     * after Preferences changes.
     */
    private static UserPlayerProfile sInstance;

    // No-argument, so Gson builds it through PlayerProfile's initializers.
    public UserPlayerProfile() {
        // Starts from an empty string passed to PlayerProfile.
        super("");
    }

    public static synchronized UserPlayerProfile getInstance() {
        if (sInstance == null) {
            sInstance = Preferences.getUserProfile();
            // No saved profile yet: a blank one is made, and it is not saved here.
            if (sInstance == null) {
                sInstance = new UserPlayerProfile();
            }
        }
        return sInstance;
    }
}
