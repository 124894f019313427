package br.com.zenlato.smartTruco.game.match;

import br.com.zenlato.smartTruco.game.controller.GameController;
import br.com.zenlato.smartTruco.logic.bluetooth.BluetoothConnection;
import br.com.zenlato.smartTruco.logic.bluetooth.protocol.BluetoothProtocol;
import br.com.zenlato.smartTruco.model.PlayerProfile;
import br.com.zenlato.smartTruco.persistence.preferences.Preferences;
import br.com.zenlato.smartTruco.ui.activities.bluetooth.BluetoothGameActivity;
import br.com.zenlato.smartTruco.util.Tracker.AnalyticsTracker;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType;
import br.com.zenlato.smarttruco.gamecore.model.GameConfig;
import br.com.zenlato.smarttruco.gamecore.model.GameMessage;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * The presenter of a Bluetooth match: the game of GameController, played over the table's
 * Bluetooth connection that the lobby handed over. It tells the game screen when a player leaves
 * or a link is lost.
 */
public class MatchSession extends GameController implements BluetoothConnection.Listener {

    private final GameConfig matchSettings;
    private final String address;
    private final String name;
    private final BluetoothConnection connection;
    private volatile BluetoothGameActivity screen;
    private volatile boolean finished;

    public MatchSession(GameConfig settings, ExecutorService executor, String address, String name) {
        super(settings, executor);
        this.matchSettings = settings;
        this.address = address;
        this.name = name;
        this.connection = BluetoothConnection.getCurrent();
    }

    public boolean isHost() {
        return connection.isHost();
    }

    public String getAddress() {
        return address;
    }

    public BluetoothConnection getConnection() {
        return connection;
    }

    public GameConfig getSettings() {
        return matchSettings;
    }

    /** The local player: the first profile of the session. */
    public PlayerProfile getLocalPlayer() {
        List<PlayerProfile> profiles = getProfiles();
        return profiles.isEmpty() ? new PlayerProfile(name) : profiles.get(0);
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /** A rematch needs every link of the table still up. */
    public boolean canRematch() {
        int expectedLinks = isHost() ? matchSettings.getNumberOfPlayers().intValue() - 1 : 1;
        return !finished && connection.getLinkCount() == expectedLinks;
    }

    /** Logs how the match ended for the player, and whether a rematch was asked for. */
    public void recordResult(PlayerProfile player, boolean rematch) {
        String label = Preferences.getTrucoType() == TrucoType.PAULISTA ? "bluetooth" : "bluetooth mineiro";
        AnalyticsTracker.getInstance().trackEvent(label, rematch ? "match rematched" : "match finished",
                player.getName() + ": " + getMatchResult());
    }

    /** From now on players leaving and lost links are shown on the screen. */
    public void startTurnFlow(BluetoothGameActivity screen) {
        this.screen = screen;
        connection.setListener(this);
    }

    @Override
    public void onMessage(GameMessage message) {
        BluetoothGameActivity s = screen;
        if (s != null && !finished && message.getType() == BluetoothProtocol.PLAYER_LEFT) {
            finished = true;
            s.showWithdrawal(message.getContent());
        }
    }

    @Override
    public void onLinkDown(String deviceName, boolean lost) {
        BluetoothGameActivity s = screen;
        if (s != null && lost && !finished) {
            s.showConnectionLost(deviceName);
        }
    }
}
