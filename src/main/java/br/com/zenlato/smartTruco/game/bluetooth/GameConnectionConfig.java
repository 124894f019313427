/*
 * Holds a Bluetooth match's settings for the game screen. It extends GameConfig with the local
 * device's address and the local player's name. storeSession is called on either side once the
 * table starts: it copies the StartInfo's rules and counts, builds a GameSession whose profiles
 * start at the local seat, and stores it in AppSession.
 */
package br.com.zenlato.smartTruco.game.bluetooth;

import br.com.zenlato.smartTruco.engine.session.AppSession;
import br.com.zenlato.smartTruco.engine.session.GameSession;
import br.com.zenlato.smartTruco.logic.bluetooth.protocol.BluetoothProtocol;
import br.com.zenlato.smartTruco.model.PlayerProfile;
import br.com.zenlato.smarttruco.gamecore.enums.DeckType;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType;
import br.com.zenlato.smarttruco.gamecore.model.GameConfig;

/**
 * The settings of a Bluetooth match, as the lobby leaves them in AppSession for the game screen:
 * the table's rules and counts, plus the local device's address and the local player's name,
 * which find the local seat in the table's seat order.
 */
public class GameConnectionConfig extends GameConfig {

    private final String address;
    private final String name;

    /**
     * Rules and counts are set through the GameConfig setters after construction, as storeSession
     * does.
     */
    public GameConnectionConfig(String address, String name) {
        this.address = address;
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    /**
     * Stores the session of the match the table starts: the settings of the start info and the
     * players in seat order, the local player (at localSeat) first.
     */
    public static void storeSession(BluetoothProtocol.StartInfo start, int localSeat) {
        // localSeat must index the StartInfo's arrays; the host passes 0. valueOf throws on a
        // truco or deck name this build lacks.
        GameConnectionConfig config = new GameConnectionConfig(start.addresses[localSeat], start.names[localSeat]);
        config.setTrucoType(TrucoType.valueOf(start.trucoType));
        config.setDeckType(DeckType.valueOf(start.deckType));
        config.setNumberOfPlayers(start.numberOfPlayers);
        config.setNumberOfMatches(start.numberOfMatches);

        GameSession session = new GameSession(config);
        // With names A, B, C, D and localSeat 2, the profiles become C, D, A, B: the local player
        // first and the seat order around the table kept.
        for (int i = 0; i < start.names.length; i++) {
            // Rotated so the local player comes first; the seat order around the table is kept.
            session.getProfiles().add(new PlayerProfile(start.names[(localSeat + i) % start.names.length]));
        }
        AppSession.setInstance(session);
    }
}
