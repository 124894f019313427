package br.com.zenlato.smartTruco.core.bluetooth.local.createGame;

import static br.com.zenlato.smartTruco.core.bluetooth.local.BluetoothRing.getMyBluetoothAddress;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Message;
import android.util.Log;

import br.com.zenlato.smartTruco.core.bluetooth.game.messages.BluetoothGameMessageTypeList;
import br.com.zenlato.smartTruco.core.bluetooth.local.BluetoothRing;
import br.com.zenlato.smartTruco.core.bluetooth.local.BluetoothRing.BtMsg;
import br.com.zenlato.smartTruco.core.bluetooth.local.BluetoothRing.BtMsgGame;
import br.com.zenlato.smartTruco.core.bluetooth.simple.local.SimpleBtConnectionHandler;

import java.io.IOException;
import java.util.List;

/**
 * Worker that invites one selected device into the ring, exchanges IS_PLAYER/AM_PLAYER and the
 * player name, then re-enables the invite button.
 */
public class WaitForPlayerName implements Runnable {

	private final static String TAG = "WaitForPlayerName";
	// --------------------------------------------------------------------
	// Attributes
	// --------------------------------------------------------------------
	private SimpleBtConnectionHandler m_handler;
	private String m_playerName = null;
	private BluetoothDevice m_selectedDevice = null;
	private List<String> mInvitedPlayers;
	private int m_numberOfPlayers;
	private String m_BTDevicePlayerTwo = null;
	private String m_BTDevicePlayerThree = null;
	private String m_BTDevicePlayerFour = null;
	private BluetoothRing m_BTRing = null;

	// --------------------------------------------------------------------
	// Runnable methods
	// --------------------------------------------------------------------
	/**
	 * Invite the selected device, if it has not been selected yet, and ask
	 * for its player name
	 */
	@Override
	public void run() {
		Log.d(TAG, "run()");

		// Notify the handler before inviting the device
		m_handler.sendMessage(m_handler.obtainMessage(SimpleBtConnectionHandler.PROGRESS_DIALOG_SHOW));
		m_handler.sendMessage(m_handler.obtainMessage(SimpleBtConnectionHandler.CLEAR_BT_STACK));

		// If device has not been selected yet
		if (!checkIfDeviceHasAlreadyBeenSelected(m_selectedDevice)) {

			// Assign a slot to the device
			assignPlayerSlotToSelectedDevice(m_selectedDevice);
		}

		// Send message to enable the invite button
		sendEnableInviteButton();
		Log.d(TAG, "run(): Finishing!");
	}

	// --------------------------------------------------------------------
	// Private methods
	// --------------------------------------------------------------------
	private boolean askForPlayerName() {
		Log.d(TAG, "askForPlayerName()");

		// Invite the new member to the ring
		inviteDevice();

		// Send IS_PLAYER message to the new device and wait for
		// AM_PLAYER response
		String address = m_selectedDevice.getAddress();
		BluetoothAdapter.getDefaultAdapter();
		BtMsgGame askIsPlayer = new BtMsgGame(address, getMyBluetoothAddress(),
				BluetoothGameMessageTypeList.IS_PLAYER,
				String.valueOf(m_numberOfPlayers));
		Log.d(TAG, "askForPlayerName(): Sending IS_PLAYER!");
		if (m_BTRing.sendBtMsg(askIsPlayer)) {

			Log.d(TAG, "askForPlayerName(): IS_PLAYER sent!");
			// Wait for AM_PLAYER response
			long startTime = System.currentTimeMillis();
			// One minute, in milliseconds, for each wait stage.
			long timeOut = 1 * 60 * 1000;

			while (true) {
				Log.d(TAG, "askForPlayerName(): Waiting response!");
				// Check timeout
				long currentTime = System.currentTimeMillis();
				if (currentTime >= startTime + timeOut) {
					Log.d(TAG, "askForPlayerName(): TIMEOUT!");
					return false;
				}

				BtMsg msgReceived = this.m_handler
						.getMessageFromBTStack();

				if (msgReceived != null) {
					// Messages that are not BtMsgGame, or have other types, are dropped while
					// waiting for AM_PLAYER.
					if (msgReceived instanceof BtMsgGame) {

						BtMsgGame gameMsg = (BtMsgGame) msgReceived;

						if (gameMsg.getTypeOfMessage() == BluetoothGameMessageTypeList.ERROR) {
							Log.d(TAG, "askForPlayerName: message ERROR received!");
							return false;
						} else if (gameMsg.getTypeOfMessage() == BluetoothGameMessageTypeList.AM_PLAYER) {
							Log.d(TAG, "askForPlayerName: message AM_PLAYER received!");

							// Send name to the new device
							BtMsgGame askForName = new BtMsgGame(address,
									getMyBluetoothAddress(),
									BluetoothGameMessageTypeList.REQUEST_PLAYER_NAME,
									m_playerName);
							Log.d(TAG, "askForPlayerName(): Sending REQUEST_PLAYER_NAME");

							if (!m_BTRing.sendBtMsg(askForName)) {
								Log.d(TAG, "askForPlayerName(): ERROR sending REQUEST_PLAYER_NAME!");
								return false;

							} else {
								Log.d(TAG, "askForPlayerName(): REQUEST_PLAYER_NAME sent!");
								// REQUEST_PLAYER_NAME sent to the new device
								// WAit for a ERROR or REQUEST_PLAYER_NAME
								// message
								startTime = System.currentTimeMillis();
								// The timer restarts, so the name reply gets its own full minute.
								timeOut = 1 * 60 * 1000;
								boolean error = false;

								while (true) {
									// Check timeout
									currentTime = System.currentTimeMillis();
									if (currentTime >= startTime + timeOut) {
										Log.d(TAG, "askForPlayerName(): TIMEOUT waiting response for REQUEST_PLAYER_NAME!");
										error = true;
										break;
									}

									msgReceived = this.m_handler.getMessageFromBTStack();

									if (msgReceived != null) {
										// Unlike the first wait, this cast assumes every message
										// here is a BtMsgGame.
										BtMsgGame msgGame = (BtMsgGame) msgReceived;

										// ERROR does not abort this stage; it keeps waiting until
										// the name arrives or time runs out.
										if (msgGame.getTypeOfMessage() == BluetoothGameMessageTypeList.ERROR) {
											Log.d(TAG, "askForPlayerName(): ERROR response for REQUEST_PLAYER_NAME!");
											waitForMS(200);
											continue;
										} else if (msgGame
												.getTypeOfMessage() == BluetoothGameMessageTypeList.REQUEST_PLAYER_NAME) {
											Log.d(TAG, "askForPlayerName(): REQUEST_PLAYER_NAME response for REQUEST_PLAYER_NAME!");
											// Pass the name response to the handler
											this.m_handler
													.sendMessage(this.m_handler
															.obtainMessage(
																	SimpleBtConnectionHandler.SET_PLAYER_SLOT,
																	msgGame));

										} else {
											// Any unexpected message type ends this stage as a
											// failure.
											error = true;
										}

										break;
									}

									// Wait 200 ms before trying again
									waitForMS(200);
								}
								if (error) {
									return false;
								}

								// A missing invited list fails the join even though the name was
								// already passed to the handler.
								if (mInvitedPlayers == null) {
									return false;
								}

								for (int i = 0; i < mInvitedPlayers.size(); i++) {
									Log.d(TAG, "askForPlayerName(): sending REQUEST_NUM_OF_PLAYER for player "
													+ i);
									// Progress text such as "(3/4)" when two players were invited
									// of four; the size plus one counts this device.
									String msg = "("
											+ String.valueOf(mInvitedPlayers
													.size() + 1) + "/"
											+ String.valueOf(m_numberOfPlayers)
											+ ")";
									BtMsgGame btMsg = new BtMsgGame(
											mInvitedPlayers.get(i),
											getMyBluetoothAddress(),
											BluetoothGameMessageTypeList.REQUEST_NUM_OF_PLAYER,
											msg);
									// Send failures here are ignored, so success does not depend
									// on every update arriving.
									m_BTRing.sendBtMsg(btMsg);
								}
								Log.d(TAG, "askForPlayerName(): SUCCESS!");
								return true;
							}
						}
					}
				}

				// Wait 200 ms before trying again
				waitForMS(200);

			}
		}
		Log.d(TAG, "askForPlayerName: error sending IS_PLAYER!");
		return false;
	}

	/**
	 * Assign a slot to the given device
	 * 
	 * @param selectedDevice
	 *            Device selected by the player
	 */
	private void assignPlayerSlotToSelectedDevice(BluetoothDevice selectedDevice) {
		Log.d(TAG, "assignPlayerSlotToSelectedDevice()");

		// Interact with the device to ask name and check if PLAYER
		if (!askForPlayerName()) {
			sendHideDialog();
			sendConnectionErrorToast();
		} else {
			Log.d(TAG, "assignPlayerSlotToSelectedDevice(): SUCCESS!");
			sendHideDialog();
		}
	}

	/**
	 * Establish a connection with the selected device
	 * 
	 * @return true when success and false otherwise
	 */
	private boolean inviteDevice() {
		Log.d(TAG, "inviteDevice()");
		boolean toReturn = false;
		if (m_BTRing != null) {

			try {
				// IO and interrupt failures are swallowed and report false.
				toReturn = m_BTRing.addDeviceToRing(m_selectedDevice);
			} catch (IOException e) {
			} catch (InterruptedException e) {
			}
		}
		return toReturn;
	}

	/**
	 * Check if the selected device has already been selected before
	 * 
	 * @param selectedDevice
	 *            Device to be checked
	 * @return true when the device has been selected before
	 */
	private boolean checkIfDeviceHasAlreadyBeenSelected(
			BluetoothDevice selectedDevice) {
		// Addresses are compared against the stored slot addresses; null slots are skipped.
		String selectedDeviceAddress = selectedDevice.getAddress();

		if (m_BTDevicePlayerTwo != null
				&& m_BTDevicePlayerTwo.contentEquals(selectedDeviceAddress))
			return true;
		else if (m_BTDevicePlayerThree != null
				&& m_BTDevicePlayerThree.contentEquals(selectedDeviceAddress))
			return true;
		else if (m_BTDevicePlayerFour != null
				&& m_BTDevicePlayerFour.contentEquals(selectedDeviceAddress))
			return true;

		return false;
	}

	/**
	 * Send a connection error message with the device name
	 */
	private void sendConnectionErrorToast() {
		Log.d(TAG, "sendConnectionErrorToast()");
		Message msg = m_handler
				.obtainMessage(SimpleBtConnectionHandler.TOAST_SHOW_CONNECTION_ERROR);
		// The device name goes along so the error toast can show which device failed.
		msg.obj = m_selectedDevice.getName();
		m_handler.sendMessage(msg);
	}

	/**
	 * Send a message to enable the invite button
	 */
	private void sendEnableInviteButton() {
		Log.d(TAG, "sendEnableInviteButton()");
		m_handler
				.sendMessage(m_handler
						.obtainMessage(SimpleBtConnectionHandler.ENABLE_INVITE_BUTTON));
	}

	/**
	 * Send a message to close the dialog
	 */
	private void sendHideDialog() {
		m_handler.sendMessage(m_handler
				.obtainMessage(SimpleBtConnectionHandler.PROGRESS_DIALOG_HIDE));
	}

	// --------------------------------------------------------------------
	// Setters
	// --------------------------------------------------------------------
	public void setBTDevicePlayerFour(String BTDevicePlayerFour) {
		this.m_BTDevicePlayerFour = BTDevicePlayerFour;
	}

	public void setBTDevicePlayerThree(String BTDevicePlayerThree) {
		this.m_BTDevicePlayerThree = BTDevicePlayerThree;
	}

	public void setBTDevicePlayerTwo(String BTDevicePlayerTwo) {
		this.m_BTDevicePlayerTwo = BTDevicePlayerTwo;
	}

	public void setBTRing(BluetoothRing btRingToSet) {
		m_BTRing = btRingToSet;
	}

	public void setHandler(SimpleBtConnectionHandler handlerToSet) {
		this.m_handler = handlerToSet;
	}

	public void setNumberOfPlayers(int numberOfPlayers) {
		this.m_numberOfPlayers = numberOfPlayers;
	}

	public void setInvitedPlayers(List<String> invitedPlayers) {
		this.mInvitedPlayers = invitedPlayers;
	}

	public void setPlayerName(String playerName) {
		this.m_playerName = playerName;
	}

	public void setSelectedDevice(BluetoothDevice selectedDevice) {
		this.m_selectedDevice = selectedDevice;
	}

	// --------------------------------------------------------------------
	// Other methods
	// --------------------------------------------------------------------

	private void waitForMS(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
