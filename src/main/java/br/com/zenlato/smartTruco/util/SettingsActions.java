/*
 * Each toggle reads the current preference and writes its opposite; the music toggle also drives
 * the player to match.
 */
package br.com.zenlato.smartTruco.util;

import br.com.zenlato.smartTruco.persistence.preferences.Preferences;
import br.com.zenlato.smartTruco.util.multimedia.MusicManager;

/**
 * The in-game settings switches: each flips its preference; the music starts or stops at once.
 */
public class SettingsActions {

    public static void toggleMusic() {
        // The preference is written before the player is resumed or paused, so the saved setting
        // already matches when the player reacts.
        boolean musicOn = !Preferences.isMusicOn();
        Preferences.setMusicOn(musicOn);
        if (musicOn) {
            MusicManager.getInstance().resume();
        } else {
            MusicManager.getInstance().pause();
        }
    }

    public static void toggleSound() {
        // Only the setting changes; nothing is played or stopped here.
        Preferences.setSoundOn(!Preferences.isSoundOn());
    }

    public static void toggleVibration() {
        Preferences.setVibrateOn(!Preferences.isVibrateOn());
    }

    public static void toggleManilhaAnimation() {
        Preferences.setManilhaAnimationOn(!Preferences.isManilhaAnimationOn());
    }
}
