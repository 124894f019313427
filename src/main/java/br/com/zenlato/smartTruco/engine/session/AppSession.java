/*
 * Keeps one process-wide GameSession in a static field so screens can hand it along. Callers set
 * it before opening the game, read it there and clear it afterwards; getConfig spares them the
 * null check.
 */
package br.com.zenlato.smartTruco.engine.session;

import br.com.zenlato.smarttruco.gamecore.model.GameConfig;

/**
 * Holds the game session the screens share: the lobby or home screen stores it before it starts a
 * game screen, and the game screen reads its configuration and profiles. Null while no game is
 * being set up or played.
 */
public final class AppSession {

    private static GameSession current;

    private AppSession() {
    }

    public static GameSession getInstance() {
        return current;
    }

    public static void setInstance(GameSession session) {
        current = session;
    }

    /**
     * The configuration of the current session, or null without one.
     */
    public static GameConfig getConfig() {
        // Returns null both when no session is stored and when the stored session's config is
        // null.
        return current != null ? current.getConfig() : null;
    }

    public static void clear() {
        current = null;
    }
}
