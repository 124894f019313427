/*
 * Lets senders write to one link or to a whole table through the same two calls.
 */
package br.com.zenlato.smartTruco.logic.bluetooth.protocol;

import br.com.zenlato.smarttruco.gamecore.model.GameMessage;

/**
 * Where GameMessages are sent: one Bluetooth link, or every link of a table.
 */
public interface MessageChannel {

    void send(GameMessage message);

    void disconnect();
}
