/*
 * Sends every analytics call through FlurryAgent.logEvent; the nested classes differ only in how
 * they name the event and build its parameter map. AnalyticsTracker uses the category as the event
 * name, with action and label as parameters. EventLogger sends fixed event names with a detail.
 * GameTracker formats the offline dialog's choices into a label.
 */
package br.com.zenlato.smartTruco.util;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import br.com.zenlato.smarttruco.gamecore.enums.DeckType;
import br.com.zenlato.smarttruco.gamecore.enums.NumberOfMatches;
import br.com.zenlato.smarttruco.gamecore.enums.NumberOfPlayers;

/**
 * The app's analytics: screens, events and game choices, all reported through FlurryAgent.
 */
public class Tracker {

    public static AnalyticsTracker getInstance() {
        return AnalyticsTracker.getInstance();
    }

    /**
     * Reads the arguments as key and value pairs. A null value drops its pair, and an odd trailing
     * key is ignored. Example: params("action", "open", "label", null) gives {action=open}.
     */
    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                params.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return params;
    }

    /**
     * Screens shown and user actions (category, action, label).
     */
    public static class AnalyticsTracker {

        /**
         * Eager singleton, built when the class is loaded.
         */
        private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

        public static AnalyticsTracker getInstance() {
            return INSTANCE;
        }

        public void trackScreen(String screenName) {
            // Each screen is one "screen_view" event, with the screen name as its parameter.
            FlurryAgent.logEvent("screen_view", params("screen", screenName));
        }

        public void trackEvent(String category, String action) {
            // The null label is dropped by params, so the event carries only the action.
            trackEvent(category, action, null);
        }

        public void trackEvent(String category, String action, String label) {
            // The category becomes the event name.
            FlurryAgent.logEvent(category, params("action", action, "label", label));
        }

        public void sendEvent(String category, String action, String label) {
            // Logs the same event as trackEvent.
            trackEvent(category, action, label);
        }

        public void trackGameMode(String gameMode) {
            // Example: trackGameMode("online") logs the event "game mode" with action "started"
            // and label "online".
            trackEvent("game mode", "started", gameMode);
        }
    }

    /**
     * Named events, with an optional detail.
     */
    public static class EventLogger {

        public static void logEvent(String event) {
            // A null map sends the event without parameters.
            FlurryAgent.logEvent(event, null);
        }

        public static void logEvent(String event, String detail) {
            FlurryAgent.logEvent(event, params("detail", detail));
        }

        public static void logEventDetail(String event, String detail) {
            logEvent(event, detail);
        }

        public static void logError(String request, String error) {
            FlurryAgent.logEvent("request_error", params("request", request, "error", error));
        }

        public static void logRoomEvent(boolean creatingRoom, String result) {
            // Example: logRoomEvent(true, "ok") logs "create_room" with detail "ok".
            logEvent(creatingRoom ? "create_room" : "join_room", result);
        }

        public static void logStart() {
            logEvent("app_start");
        }
    }

    /**
     * Events with their own parameters (match start and end).
     */
    public static class AnalyticsEvents {

        public static void logEvent(String event, Map<String, String> params) {
            // The map is passed on as it is, without the null filtering of params.
            FlurryAgent.logEvent(event, params);
        }
    }

    /**
     * The choices of the offline game dialog.
     */
    public static class GameTracker {

        public static final GameTracker instance = new GameTracker();

        public void trackCancel(String game) {
            AnalyticsTracker.getInstance().trackEvent(game, "game setup", "canceled");
        }

        public void trackStart(String game, NumberOfPlayers players, NumberOfMatches matches, DeckType deckType) {
            // Example label: "players: 4, matches: 1, deck: " followed by the deck name in lower
            // case.
            AnalyticsTracker.getInstance().trackEvent(game, "game started",
                    String.format("players: %d, matches: %d, deck: %s",
                            players.intValue(), matches.intValue(), deckType.name().toLowerCase()));
        }
    }
}
