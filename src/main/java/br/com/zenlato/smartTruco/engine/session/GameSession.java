/*
 * Bundles one match's GameConfig with a mutable list of PlayerProfiles. getProfiles returns the
 * session's own list rather than a copy, so callers build the player list by adding to it.
 */
package br.com.zenlato.smartTruco.engine.session;

import br.com.zenlato.smartTruco.model.PlayerProfile;
import br.com.zenlato.smarttruco.gamecore.model.GameConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * One match being set up or played: its settings and the profiles of its players, the user first.
 * The screen that starts the match stores it in AppSession; the online session extends it.
 */
public class GameSession {

    private final GameConfig config;
    private final List<PlayerProfile> profiles = new ArrayList<>();

    public GameSession() {
        // Uses a plain GameConfig when the match needs no extra settings.
        this(new GameConfig());
    }

    /**
     * A session with its own kind of settings (e.g. a Bluetooth match's connection settings).
     */
    public GameSession(GameConfig config) {
        this.config = config;
    }

    public GameConfig getConfig() {
        return config;
    }

    public List<PlayerProfile> getProfiles() {
        return profiles;
    }
}
