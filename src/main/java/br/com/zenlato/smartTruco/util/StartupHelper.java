/*
 * Builds both player singletons once, at startup.
 */
package br.com.zenlato.smartTruco.util;

import br.com.zenlato.smartTruco.util.multimedia.MusicManager;
import br.com.zenlato.smartTruco.util.multimedia.SoundManager;

/**
 * Creates the sound and music players before the first screen, so that the first sounds are not
 * delayed by their loading.
 */
public class StartupHelper {

    public static void prepare() {
        // The returned instances are not kept; the calls matter only because they create them.
        SoundManager.getInstance();
        MusicManager.getInstance();
    }
}
