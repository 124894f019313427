/*
 * Builds a ring of Bluetooth devices in which each device accepts incoming RFCOMM links through
 * ReceiverChannel and sends to the next device through a single outgoing SenderChannel. Every
 * object read on an incoming link is passed to btMsgProcessor on its own thread. The processor
 * either consumes the message, posting it to a UI Handler, or forwards it through the
 * SenderChannel, and the incoming link then gets an "ack" or "err" reply. The singleton instance,
 * the static own address and the static handler are shared by all these threads. A caller gets the
 * instance, sets the handler and starts the thread so that the receiver begins listening. It then
 * grows the ring with addDeviceToRing, and destroyBluetoothRing stops both channels and ends the
 * ring thread.
 */
package br.com.zenlato.smartTruco.core.bluetooth.local;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import br.com.zenlato.smartTruco.core.bluetooth.game.messages.BluetoothGameMessageTypeList;
import br.com.zenlato.smartTruco.core.bluetooth.simple.local.SimpleBtConnectionHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The ring thread itself does no message work: run() only starts the receiver and then parks until
 * destroyBluetoothRing wakes it.
 */
public class BluetoothRing extends Thread {
	
	/**
	 * Fetched once when the class loads; getDefaultAdapter returns null on hardware without
	 * Bluetooth, and every use of this field dereferences it.
	 */
	public static final BluetoothAdapter mBTadapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * The same UUID is used for the server record in initializeServerSocket and for the client
	 * socket in connect, so both ends of a link must agree on it.
	 */
	public static final String MY_UUID = "f65029d7-397a-4830-9116-fe572d4087fe";
	/**
	 * Passed to startActivityForResult by enableBluetooth, so the calling activity sees this code
	 * in its result callback.
	 */
	public static final Integer REQUEST_ENABLE_BT = 1;
	public static final Integer REQUEST_ENABLE_DISCOVERY = 2;
	
	/**
	 * Monitor that run() waits on; destroyBluetoothRing notifies it to let the ring thread finish.
	 */
	private final Object pendingt = new Object();
	/**
	 * Receives GAME_START_INFO, MESSAGE and PLAYER_LEFT_GAME posts from the processor; it stays
	 * null until setHandler is called.
	 */
	private static Handler hbtreceiver = null;
	private static BluetoothRing _instance = null;	
	private static final String TAG = "BluetoothRing";
	/**
	 * Cached own address; on older API levels it is read from the adapter, otherwise it stays null
	 * until a message's receptor is adopted through setMyBluetoothAddress.
	 */
	private static String myBluetoothAddress = null;
	/**
	 * Shared limit for consecutive accept failures, receiver setup and read errors, and send
	 * attempts per message.
	 */
	private static int MAX_SEND_RCV_RETRIALS = 3;
	
	private ReceiverChannel receivingChannel = null;
	private SenderChannel sendingChannel = null;
	/**
	 * Devices recorded by addDevice, kept free of duplicates.
	 */
	private ArrayList<BluetoothDevice> inRingPlayers = null;
	private AtomicBoolean m_amHost = new AtomicBoolean(false);
	/**
	 * True while a handleConnection reader has its object streams set up; closeConnection and the
	 * ReceiverChannel constructor clear it.
	 */
	public AtomicBoolean receiveOn = new AtomicBoolean(false);
	private AtomicInteger m_numberOfPlayers = new AtomicInteger(0);
	/**
	 * Set only for the duration of addDeviceToRing; while true, read failures on incoming links
	 * are not counted towards the error limit.
	 */
	private AtomicBoolean m_connecting = new AtomicBoolean(false);
	/**
	 * Remote device of the most recent incoming link, set by handleConnection and cleared by
	 * closeConnection or stopChannel; processConnectorMsg uses it when a connector names no next
	 * device.
	 */
	private BluetoothDevice mReceiverChannelClientAddress = null;
	

	/**
	 * Creates the instance on first call and names its thread; after destroyInstance the next call
	 * builds a fresh object, which matters because a Thread can only be started once.
	 */
	public static BluetoothRing getInstance(){
		if(_instance == null){
			_instance = new BluetoothRing();
			_instance.setName(TAG);
		}
		return _instance;		
	}
	
	/**
	 * Calling getMyBluetoothAddress here fills the cached address early on API levels where the
	 * adapter still reports it.
	 */
	private BluetoothRing() {
		Log.d(TAG, "BluetoothRing(): Instantiating BluetoothRing");
		BluetoothRing.getMyBluetoothAddress();		
		this.inRingPlayers = new ArrayList<BluetoothDevice>();
	}
	
	/**
	 * Starts the receiver only if none exists, so a second run on the same object would not create
	 * a second listener; the ring thread then blocks until notified or interrupted.
	 */
	@Override
	public void run() {
		Log.d(TAG, "BluetoothRing.run()");
		
		if(this.receivingChannel == null){
			this.receivingChannel = new ReceiverChannel();
			this.receivingChannel.setName("ReceiverChannel");
			this.receivingChannel.start();
		}
		
		//will wait unless interrupted or notified otherwise
		synchronized (this.pendingt) {
			try {
				this.pendingt.wait();
			}catch (InterruptedException e) { 
				Log.e(TAG, "BluetoothRing thread ended by force.", e);
			}////end catch
		}////end synchronized
		
		Log.d(TAG, "BluetoothRing.run() ended!");
		
	}////end run()
	
	/**
	 * Inserts a device into the ring by running a dynamic-ring connector through btMsgProcessor
	 * locally, as if it had arrived on the receiver. Its receptor is this device's own address, so
	 * the message travels round the ring to the device whose outgoing link points here. Returns
	 * the processor's result.
	 */
	public boolean addDeviceToRing(BluetoothDevice device) throws IOException, InterruptedException{
		
		Log.d(TAG, "addDeviceToRing(): ADDING DEVICE: " + device.getName());
		
		// Rewiring makes the predecessor drop its link to this device on purpose, and the flag
		// keeps that expected disconnect from counting as an error.
		this.m_connecting.compareAndSet(false, true); //while m_connecting is set, receiver disconnections are not counted as errors
		
		this.addDevice(device);
		// The connector's receptor comes from getMyBluetoothAddress at construction, so it is null
		// if the own address has not been learned yet.
		boolean returnCode = this.btMsgProcessor(new BtMsgDynamicRingConnector(device.getAddress()));

		this.m_connecting.compareAndSet(true, false);
		
		Log.d(TAG, "addDeviceToRing(): ADDED DEVICE: " + device.getName());
		return returnCode;
		
	}////end addDeviceToRing

	
	/**
	 * contains relies on BluetoothDevice.equals, which compares addresses, so adding the same
	 * device twice leaves one entry; returns this so calls can be chained.
	 */
	public BluetoothRing addDevice(BluetoothDevice device){	
		if(this.inRingPlayers.contains(device) == false){
			this.inRingPlayers.add(device);
		}
		return this;		
	}
	
	/**
	 * Dispatches on the message type code. The result is true when the message was consumed here
	 * or forwarded and acknowledged downstream. A type with no branch, such as TYPE_PING, returns
	 * false. For messages read on an incoming link this result decides whether the reply is "ack"
	 * or "err".
	 */
	public boolean btMsgProcessor(BtMsg btmsg) throws IOException, InterruptedException{
		Log.d(TAG, "btMsgProcessor(): Processing Message");		
		boolean returnCode = false;
		String receptor = btmsg.getReceptor();
	    
		switch(btmsg.getType()){
		
		
		// ###########################################
		// Type TYPE_CONNECTOR
		case BtMsg.TYPE_CONNECTOR:
			Log.d(TAG, "btMsgProcessor(): TYPE_CONNECTOR");
			
			BtMsgConnector conn = (BtMsgConnector)btmsg;
			Log.d(TAG, "btMsgProcessor(): CONN.receptor = " + receptor);
			Log.d(TAG, "btMsgProcessor(): CONN.btdnext = " + conn.getBtdnext());
			
			// A connector tells its receptor where to point its outgoing link; processConnectorMsg
			// decides whether that is this device.
			returnCode = this.processConnectorMsg(conn);
			
			break;
	
			
		// ###########################################
		// Type TYPE_SIMPLETXT
		case BtMsg.TYPE_SIMPLETXT:

			Log.d(TAG, "btMsgProcessor(): TYPE_SIMPLETXT");
		
			BtMsgSimpleTXT simpletxt = (BtMsgSimpleTXT)btmsg;
			
			// Receptor and own address are compared with exact equals, so a null own address or an
			// address in different case means the message is forwarded rather than consumed.
			if(receptor.equals(this.getMyBluetoothAddress())){
				// A text message addressed here is only acknowledged; nothing is posted to the
				// handler.
				returnCode = true;					
			} else {					
				Log.d(TAG, "btMsgProcessor(): Message is NOT mine. Forwarding.");
				returnCode = this.sendBtMsg(simpletxt);
			}			
			break;
				
			
		// ###########################################
		// Type GAMEMSG
		case BtMsg.TYPE_GAMEMSG:
			Log.d(TAG, "btMsgProcessor(): TYPE_GAMEMSG");
			
			BtMsgGame message = (BtMsgGame) btmsg;
			
			Log.d(TAG, "btMsgProcessor(): GAMEMSG.receptor = " + receptor);
			Log.d(TAG, "btMsgProcessor(): GAMEMSG.source = " + message.getSource());
			Log.d(TAG, "btMsgProcessor(): GAMEMSG.isBroadcast = " + message.getBroadcast());

			// Game messages may be broadcasts, so ownership and forwarding are decided together in
			// processGameMessage.
			returnCode = this.processGameMessage(message);
			
			
			break;
			
			
		// ###########################################
		// Type TYPE_DYNAMIC_RING_CONNECTOR
		case BtMsg.TYPE_DYNAMIC_RING_CONNECTOR:
			Log.d(TAG, "btMsgProcessor(): TYPE_DYNAMIC_RING_CONNECTOR");
					
			BtMsgDynamicRingConnector connector = (BtMsgDynamicRingConnector)btmsg;
			Log.d(TAG, "btMsgProcessor(): DRC.receptor = " + receptor);
			Log.d(TAG, "btMsgProcessor(): DRC.btdnew = " + connector.getBtdnew());
			
			// Handles inserting a new device; the sender reconnection happens inside
			// processDynamicRingConnectorMsg while this call blocks.
			returnCode = this.processDynamicRingConnectorMsg(connector);
						
			break;
			
			
		// ###########################################
		// Type TYPE_DISCONNECTOR
		case BtMsg.TYPE_DISCONNECTOR:
			Log.d(TAG, "btMsgProcessor(): TYPE_DISCONNECTOR");
			
			BtMsgDisconnector disconnector = (BtMsgDisconnector)btmsg;
			
			// When the disconnector is for this device, the outgoing link is stopped and dropped,
			// so later sendBtMsg calls return false until setSendingChannel builds a new one.
			if(receptor.equals(this.getMyBluetoothAddress())){
				Log.d(TAG, "btMsgProcessor(): Message is mine.");
				
				this.sendingChannel.stopChannel();	//Stop this thread			
				// Joining before nulling the field ensures the old sender thread has exited and
				// released its socket before anything else can create a replacement.
				this.sendingChannel.join();			//Wait for it to die
				this.sendingChannel = null;			//Let Garbage Collector remove it
				
				returnCode = true;
			} else {					
				Log.d(TAG, "btMsgProcessor(): Message is NOT mine. Forwarding.");
				returnCode = this.sendBtMsg(disconnector);
			}
			
			break;
			
			
		// ###########################################
		// Type STARTINFO
		case BtMsg.TYPE_STARTINFO:
			Log.d(TAG, "btMsgProcessor: TYPE_STARTINFO");
		
			BtMsgStartInfo startinginfo = (BtMsgStartInfo)btmsg;

			Log.d(TAG, "TYPE_STARTINFO.receptor = " + receptor);
			Log.d(TAG, "TYPE_STARTINFO.source = " + startinginfo.getSource());
			
			String p1Address = startinginfo.getPlayerOneAddress();
			String p2Address = startinginfo.getPlayerTwoAddress();
			String p3Address = startinginfo.getPlayerThreeAddress();
			String p4Address = startinginfo.getPlayerFourAddress();

			String p1Address_btName = null;
			String p2Address_btName = null;
			String p3Address_btName = null;
			String p4Address_btName = null;
			
			try{
				// The names are looked up only for the log lines below; getRemoteDevice rejects a
				// malformed or null address by throwing, and the empty catch then leaves that name
				// and every later one null so their log lines are skipped.
				p1Address_btName = BluetoothRing.mBTadapter.getRemoteDevice(p1Address).getName();
				p2Address_btName = BluetoothRing.mBTadapter.getRemoteDevice(p2Address).getName();
				p3Address_btName = BluetoothRing.mBTadapter.getRemoteDevice(p3Address).getName();
				p4Address_btName = BluetoothRing.mBTadapter.getRemoteDevice(p4Address).getName();
			}catch (Exception e) {
			}

			if(p1Address_btName != null){
				Log.d(TAG, "TYPE_STARTINFO.p1Address = " + p1Address_btName + " / " + p1Address);
			}

			if(p2Address_btName != null){
				Log.d(TAG, "TYPE_STARTINFO.p2Address = " + p2Address_btName + " / " + p2Address);
			}

			if(p3Address_btName != null){
				Log.d(TAG, "TYPE_STARTINFO.p3Address = " + p3Address_btName + " / " + p3Address);
			}

			if(p4Address_btName != null){
				Log.d(TAG, "TYPE_STARTINFO.p4Address = " + p4Address_btName + " / " + p4Address);
			}
			
			// Only the addressed device posts the start info; every other device passes it on, so
			// it travels the ring until it reaches its receptor.
			if(receptor.equals(this.getMyBluetoothAddress())){
				Log.d(TAG, "btMsgProcessor(): Message is mine.");
				// Start info for us is posted to the UI handler as GAME_START_INFO; hbtreceiver must be
				// set through setHandler before such a message arrives.
				Message btrmsg = hbtreceiver.obtainMessage(SimpleBtConnectionHandler.GAME_START_INFO);
				btrmsg.obj = startinginfo;
				hbtreceiver.sendMessage(btrmsg);
				returnCode = true;
			} else {					
				Log.d(TAG, "btMsgProcessor(): Message is NOT mine. Forwarding.");
				returnCode = this.sendBtMsg(startinginfo);
			}			
			break;
			
		}////end switch
		
		return returnCode;
	}////end btMsgProcessor

	
	/**
	 * Rewires the ring around the new device btdnew. Trace for a ring A→B→A where A adds C: A
	 * forwards the message, whose receptor is A, to B. B's outgoing link points at A, so B closes
	 * it, connects to C and sends a connector with receptor C and next device A. C then opens its
	 * link to A, giving A→B→C→A.
	 */
	private boolean processDynamicRingConnectorMsg(BtMsgDynamicRingConnector connector) throws IOException, InterruptedException{
		
		boolean returnCode = false;
		String address_new = connector.getBtdnew();
		BluetoothDevice device = BluetoothRing.mBTadapter.getRemoteDevice(address_new);
		String receptor = connector.getReceptor();
		
		// With no live outgoing link this device is alone, which is the case handled in the else
		// branch.
		if(this.sendingChannelIsOn()){	//Sending Channel is Enabled
			
			Log.d(TAG, "processDynamicRingConnectorMsg(): Sending channel is ON.");
			// Addresses are compared ignoring case here, unlike the exact equals used for
			// receptors elsewhere.
			if(this.sendingChannel.getDestDevice().getAddress().equalsIgnoreCase(receptor)){		
				Log.d(TAG, "processDynamicRingConnectorMsg(): Message is mine");
				//Close current Sending Channel
				
				this.sendingChannel.stopChannel();				//Stop this thread			
				this.sendingChannel.join();						//Wait for it to die
				this.sendingChannel = null;						//Let Garbage Collector remove it
								
				//Try to establish a Sending Channel to the new device
				if(this.setSendingChannel(device)){				
					
					Log.d(TAG, "processDynamicRingConnectorMsg(): Sending TYPE_CONNECTOR message.");
					//tell next device its connector
					returnCode = this.sendBtMsg(new BtMsgConnector(address_new, receptor));
					
				}else{
					//Try to reestablish Sending Channel to the previous device.
					if( this.setSendingChannel(this.mBTadapter.getRemoteDevice(receptor)) ){	//reestablish sending connection to previous device
						//ok
					}else{
						IOException e = new IOException("Was not possible to reestablish connection with a device that was already in ring!!");
						throw e;
					}					
				}
				
			}else{
				
				Log.d(TAG, "processDynamicRingConnectorMsg(): Message is NOT mine. Forwarding.");
				//otherwise, forward this message to next device
				returnCode = this.sendBtMsg(connector);
				
			}//end receiver is me
			
		}else{	//Sending Channel is Disabled
						
			Log.d(TAG, "processDynamicRingConnectorMsg(): Sending channel is OFF.");
			// A lone device may not know its own address yet; the receptor is adopted as its own
			// address.
			if(BluetoothRing.getMyBluetoothAddress() == null){
				BluetoothRing.setMyBluetoothAddress(receptor);
			}
			
			if(this.setSendingChannel(device)){	//Try to establish a Sending Channel to the new device
				
				Log.d(TAG, "processDynamicRingConnectorMsg(): Sending TYPE_CONNECTOR message.");
				// For a lone device the new device becomes its successor, and the connector asks
				// the new device to link back here, forming a two-device ring.
				returnCode = this.sendBtMsg(new BtMsgConnector(address_new, receptor));
				
			}
			
		}//end sending channel is on
		
		return returnCode;
	}////end processDynamicRingConnectorMsg

	
	/**
	 * Forwards the connector when the own address is known and differs from the receptor.
	 * Otherwise it treats the connector as its own, adopting the receptor as own address if none
	 * is known. It then points the outgoing link at btdnext, or at the device connected on the
	 * receiver when btdnext is null. An existing live sender is kept, since setSendingChannel only
	 * replaces a missing or terminated one.
	 */
	private boolean processConnectorMsg(BtMsgConnector connector) throws IOException{
		
		boolean returnCode = false;
		
		String myAddr = BluetoothRing.getMyBluetoothAddress();
		if(myAddr != null && !connector.getReceptor().equals(myAddr)){
			Log.d(TAG, "processConnectorMsg(): Message is NOT for me. Forwarding.");
			returnCode = this.sendBtMsg(connector);
		}else{		
			Log.d(TAG, "processConnectorMsg(): Message is for me. Setting SenderChannel.");
			if(myAddr == null){
				BluetoothRing.setMyBluetoothAddress(connector.getReceptor());			
			}
			
			
			BluetoothDevice dest = null;
			String btAddr = connector.getBtdnext();
			if(btAddr == null){
				//use the receiver channel client address
				dest = this.mReceiverChannelClientAddress;
			}else{
				dest = BluetoothRing.mBTadapter.getRemoteDevice(btAddr);
			}
			
			returnCode = this.setSendingChannel(dest);
		}
		
		return returnCode;
		
	}////end processConnectorMsg

	
	/**
	 * A game message is consumed when it is a broadcast, when the own address is still unknown, or
	 * when it is addressed here. Consumed messages go to the handler. A broadcast is also passed
	 * on unless this device is its receptor, so the receptor marks where a broadcast stops
	 * circulating. Everything else is forwarded untouched.
	 */
	private boolean processGameMessage(BtMsgGame message){
		
		boolean returnCode = false;         
		
		String receptor = message.getReceptor();
		String source = message.getSource();
		// Unboxed in the condition below, so a null flag would throw; the shown constructors
		// always set it to false.
		Boolean isBroadcast = message.getBroadcast();
		
		String myAddr = BluetoothRing.getMyBluetoothAddress();
		
		Log.d(TAG, "processGameMessage()");
		Log.d(TAG, "BtMsgGame.receptor = " + receptor);
		Log.d(TAG, "BtMsgGame.source = " + source);
		Log.d(TAG, "BtMsgGame.isBroadcast = " + isBroadcast);
		
		if(isBroadcast || myAddr == null || receptor.equals(myAddr)){
			Log.d(TAG, "processGameMessage(): Message is mine.");
			Message btrmsg = null;
			
			if(myAddr == null){
				BluetoothRing.setMyBluetoothAddress(receptor);	//Keep my address
			}
			
			// Type 300 is posted to the handler as PLAYER_LEFT_GAME; every other game message
			// type goes out as MESSAGE.
			if(message.getTypeOfMessage() == 300){				
				// hbtreceiver must already be set through setHandler, or this dereference fails.
				btrmsg = hbtreceiver.obtainMessage(SimpleBtConnectionHandler.PLAYER_LEFT_GAME);
			}else{				
				btrmsg = hbtreceiver.obtainMessage(SimpleBtConnectionHandler.MESSAGE);
			}
			
			btrmsg.obj = message;				
			hbtreceiver.sendMessage(btrmsg);
			
			returnCode = true;
			// When myAddr was null it has just been set to the receptor, so in that case the
			// broadcast is not forwarded.
			if(isBroadcast && !receptor.equals(myAddr)){
				//forward message
				Log.d(TAG, "processGameMessage(): Message is a broadcast. Forwarding TYPE_GAMEMSG.");
				returnCode = this.sendBtMsg(message);
			}
			
		}else{					
			Log.d(TAG, "processGameMessage(): Message is NOT mine. Forwarding TYPE_GAMEMSG");
			returnCode = this.sendBtMsg(message);
		}//end message is mine
		
		return returnCode;
	}////end processGameMessage

	
	/**
	 * Makes sure the sender thread is running, then blocks in SenderChannel.sendMessage until the
	 * downstream device answers this message or the channel stops. Returns true only on an "ack".
	 * It returns false when no usable channel exists, on "err", on interrupt, or when the channel
	 * stops first.
	 */
	public boolean sendBtMsg(BtMsg message){
		
		boolean returnCode = false;
		
		//Check if sendingChannel is enabled
		if(this.startSendingChannel()){
			try{
				
				if (this.sendingChannel.sendMessage(message) == true){
					returnCode = true;
				}else{								
					Log.e(TAG, "sendBtMsg(): ERROR trying to sendBtMessage message.");
				}				
			}catch (InterruptedException e){
				Log.e(TAG, "sendBtMsg(): InterruptedException when trying to sendBtMessage message.", e);
			}catch (NullPointerException e){
				Log.e(TAG, "sendBtMsg(): NullPointerException when trying to sendBtMessage message.", e);
			}						
		}else{			
			Log.e(TAG, "sendBtMsg(): ERROR: Sending Channel Thread is TERMINATED.");
		}//end if			
		
		return returnCode;
		
	}////end sendBtMsg
	
	
	/**
	 * Only a started, not yet terminated thread counts as on; a sender created but never started
	 * reports off.
	 */
	public boolean sendingChannelIsOn(){
		if(this.sendingChannel != null){
			return this.sendingChannel.isAlive();
		}
		return false;
	}////end sendingChannelIsOn

	
	/**
	 * Builds and starts a new SenderChannel only when none exists or the old one has terminated; a
	 * live channel is kept even if it points elsewhere. Returns false only when the SenderChannel
	 * constructor rejects the address. The socket connection is made lazily on the first send, so
	 * true does not mean connected.
	 */
	public boolean setSendingChannel(BluetoothDevice dest ) throws IOException{
		
		boolean returnCode = true;
		
		Log.d(TAG, "setSendingChannel() to " + dest.getName());
		
		try{
			
			if(this.sendingChannel == null){
				this.sendingChannel = new SenderChannel(dest);
				this.sendingChannel.setName("SenderChannel");
				//Use this.startSendingChannel to initialize
				this.startSendingChannel();
			}else{
									
				if(this.sendingChannel.getState().equals(Thread.State.TERMINATED)){
					this.sendingChannel = new SenderChannel(dest);
					this.sendingChannel.setName("SenderChannel");
					//Use this.startSendingChannel to initialize
					this.startSendingChannel();					
				}else{
					returnCode = true;
					Log.v(TAG, "No problem, sending channel has already been established.");
				}
				
			}////end else
			
		}catch(IOException e){
			Log.e(TAG, "setSendingChannel", e);
			returnCode = false;
		}////end catch
		
		return returnCode;
		
	}////end setSendingChannel

	
	/**
	 * Doubles as a usability check for sendBtMsg: it starts a NEW thread and returns true for any
	 * live state, and returns false when there is no channel or it has terminated.
	 */
	public boolean startSendingChannel() {
		
		boolean returnCode = true;
		
		Log.d(TAG, "startSendingChannel()");
		
		if(this.sendingChannel != null){
		 
			switch(this.sendingChannel.getState()){
		 
				case BLOCKED:
					Log.d(TAG, "startSendingChannel(): State is BLOCKED.");
					return returnCode;
	
				case NEW:
					Log.d(TAG, "startSendingChannel(): Calling sendingChannel.start(). State is NEW.");
					this.sendingChannel.start();				
					return returnCode;
	
				case RUNNABLE:
					Log.d(TAG, "startSendingChannel(): State is RUNNABLE.");
					return returnCode;
	
				// A terminated Thread cannot be restarted, so recovery needs setSendingChannel to
				// build a new SenderChannel.
				case TERMINATED:
					//Cannot start a dead thread. Must set a new thread.
					Log.d(TAG, "startSendingChannel(): Returning false. State is TERMINATED.");
					return false;
	
				case TIMED_WAITING:
					Log.d(TAG, "startSendingChannel(): State is TIMED_WAITING.");
					return returnCode;
		 
				case WAITING:
					Log.d(TAG, "startSendingChannel(): State is WAITING.");
					return returnCode;
				}
		 
			}////end if		
		
		return false;
	 
	}////end startSendingChannel


	public static boolean checkIfBluetoothIsEnabled(){
		// Dereferences the static adapter, so call checkIfDeviceSupportsBluetooth first on
		// hardware that may lack Bluetooth.
		return BluetoothRing.mBTadapter.isEnabled();
	}////end checkIfBluetoothIsEnabled		
	
	
	public static boolean checkIfDeviceSupportsBluetooth(){
		boolean returnCode = false;
		
		// Queries the adapter again instead of reading mBTadapter; both are null on hardware
		// without Bluetooth.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {		
			// Device does not support Bluetooth
			returnCode = false;
		}else{			
			// Device supports Bluetooth
			returnCode = true;
		}
		 
		return returnCode;
	}////end checkIfDeviceSupportsBluetooth
	
	
	/**
	 * Only drops the static reference; the channels keep running unless destroyBluetoothRing or
	 * stopChannels is called first.
	 */
	public static void destroyInstance(){
		Log.d(TAG, "destroyInstance()");
		_instance = null;		
	}////end destroyInstance
	
	
	public static void enableBluetooth(Activity sourceActivity){
    	Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    	sourceActivity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }////end enableBluetooth
	
	
	/**
	 * Called from the receiver and message threads on link failures. The post goes to the handler
	 * from SimpleBtConnectionHandler.getInstance, not to the one given to setHandler.
	 */
	public static void EnqueueErrorMessage(String btAddress){
		Log.d(TAG, "ATTENTION: EnqueueErrorMessage()");
		// An error is reported as an ERROR game message with our own address as both receptor and
		// source, posted to the connection handler as MESSAGE.
		BtMsgGame msgError = new BtMsgGame(btAddress, btAddress, BluetoothGameMessageTypeList.ERROR, "", "");
		Handler handler = SimpleBtConnectionHandler.getInstance();					
		handler.sendMessage(handler.obtainMessage(SimpleBtConnectionHandler.MESSAGE, msgError));		 
	}////end EnqueueErrorMessage
	
	
	/**
	 * Both threads must be alive; a sender that exists but was never started makes the connection
	 * count as invalid.
	 */
	public boolean checkIfConnectionIsValid(){
		return (this.receivingChannelIsOn() && this.sendingChannelIsOn());
	}////end boolean
	
	
	/**
	 * Stops and joins both channels, then wakes run() so the ring thread ends; the singleton
	 * reference stays until destroyInstance clears it.
	 */
	public void destroyBluetoothRing(){
		
		Log.d(TAG, "ATTENTION: destroyBluetoothRing()");
		
		try {
			this.stopChannels();
		} catch (InterruptedException e) {
			Log.e(TAG, "InterruptedException when stopping ring:", e);
		}		
	
		// notifyAll must be called while holding pendingt's monitor, the one run() is waiting on.
		synchronized (this.pendingt) {
			pendingt.notifyAll();
		}		
		
	}////end destroyBluetoothRing()
	

	/**
	 * Runs when the object is collected and stops both channels in case destroyBluetoothRing was
	 * never called.
	 */
	@Override
	protected void finalize() throws Throwable {
		Log.d(TAG, "ATTENTION: finalize()");
		this.stopChannels();
		super.finalize();
	}////end finalize


	public int getNumberOfPlayers(){		
		return this.m_numberOfPlayers.get();		
	}////end getNumberOfPlayers


	public boolean receivingChannelIsOn(){
		if(this.receivingChannel != null){
			return this.receivingChannel.isAlive();
		}
		return false;
	}////end receivingChannelIsOn(


	/**
	 * compareAndSet from the opposite value always leaves the flag equal to amIHost. Example: with
	 * the flag false, setAmHost(true) swaps false for true; with it already true, the swap fails
	 * and it stays true.
	 */
	public void setAmHost(boolean amIHost){
		this.m_amHost.compareAndSet((!amIHost), amIHost);		
		Log.d(TAG, "amIHost = " + amIHost);
	}////end setAmHost


	/**
	 * Static, so the handler is shared by every instance and survives destroyInstance.
	 */
	public void setHandler(Handler handlerToSet){
		hbtreceiver = handlerToSet;		
	}////end setHandler

	
	public void setNumberOfPlayers(int numberOfPlayers){		
		this.m_numberOfPlayers.set(numberOfPlayers);
	}////end setNumberOfPlayers


	/**
	 * Stops the receiver and then the sender, joining each so both threads have exited before the
	 * fields are cleared. Per-connection reader threads started by handleConnection are separate
	 * and are not joined here.
	 */
	public void stopChannels() throws InterruptedException{
		
		Log.d(TAG, "ATTENTION: stopChannels()");
		
		if(this.receivingChannel != null){
			this.receivingChannel.stopChannel();
			this.receivingChannel.join();
		}
		
		this.receivingChannel = null;
		
		if(this.sendingChannel != null){
			this.sendingChannel.stopChannel();
			this.sendingChannel.join();
		}
		
		this.sendingChannel = null;
		
	}////end stopChannels


	/**
	 * Returns the cached address. On API 22 and lower it is read from the adapter on first call.
	 * Newer releases do not expose the real address through getAddress, so there it stays null
	 * until setMyBluetoothAddress is called with a receptor taken from an incoming message.
	 */
	public static String getMyBluetoothAddress() {
		
		if(myBluetoothAddress == null){
			if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1){
				setMyBluetoothAddress( mBTadapter.getAddress() );
			}
		}
		
		if(myBluetoothAddress != null){
			Log.d(TAG, "My bluetooth address is " + myBluetoothAddress);
		}else{
			Log.d(TAG, "I don't have my bluetooth address yet!");
		}
		return myBluetoothAddress;
	}////end getMyBluetoothAddress
	

	/**
	 * Overwrites the cached address unconditionally; callers in this class only call it when the
	 * address is still null.
	 */
	public static void setMyBluetoothAddress(String addr) {		
		Log.d(TAG, "Setting my address to " + addr);
		BluetoothRing.myBluetoothAddress = addr;
	}////end setMyBluetoothAddress
	
	
	/**
	 * Only valid while an incoming link is open; the field is null otherwise and this throws
	 * NullPointerException.
	 */
	public String getReceiverChClientAddress(){
		return this.mReceiverChannelClientAddress.getAddress();
	}////end getReceiverChClientAddress


	/**
	 * Object stream used for both directions of reading. The receiver reads BtMsg objects and the
	 * sender reads the String replies. byte[] is allowed for the photo fields. Any other class
	 * named in the stream fails with InvalidClassException, which is an IOException and so ends
	 * the link.
	 */
	private static ObjectInputStream createMessageInputStream(InputStream stream) throws IOException {
		return new ObjectInputStream(stream) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				Class<?> cls = super.resolveClass(desc);
				if (BtMsg.class.isAssignableFrom(cls) || cls == String.class || cls == byte[].class) {
					return cls;
				}
				throw new InvalidClassException(desc.getName(), "Unexpected class in Bluetooth message stream");
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				throw new InvalidClassException("Proxy classes are not expected in Bluetooth message stream");
			}
		};
	}////end createMessageInputStream


	/**
	 * Listens on the RFCOMM server socket in a loop. Each accepted client is handed to
	 * handleConnection on its own thread, and the loop goes straight back to accept, so several
	 * incoming readers can exist at once.
	 */
	private class ReceiverChannel extends Thread {
		
		private static final String TAG = "ReceiverChannel";
		private BluetoothServerSocket serverSocket = null;
		/**
		 * Volatile because stopChannel is called from other threads while run and the reader
		 * threads test it.
		 */
		private volatile boolean running = false;
		/**
		 * Counts stream setup and read failures across connections; a successful setup resets it,
		 * and reaching MAX_SEND_RCV_RETRIALS posts an error.
		 */
		private int handleConnTrials = 0;

		public ReceiverChannel() {
			Log.d(TAG, "ReceiverChannel Constructor");
			// Clears the shared flag so it reads false until a connection's streams are ready.
			BluetoothRing.this.receiveOn.set(false);
			this.running = true;
		}
		
		@Override
		protected void finalize() throws Throwable {
			Log.d(TAG, "ATTENTION: finalize()");
			super.finalize();
			this.stopChannel();
		}
		
		/**
		 * Registers a service record named "smartTruco" under MY_UUID. On failure it stops the
		 * channel and returns false, after which run posts an error and exits.
		 */
		private boolean initializeServerSocket(){
			boolean returnCode = false;			
		
			try {
				
				Log.d(TAG, "initializeServerSocket()");
				
				BluetoothServerSocket myServerSocket =
		               BluetoothRing.mBTadapter.listenUsingRfcommWithServiceRecord("smartTruco",
		               UUID.fromString(MY_UUID));
		         this.serverSocket = myServerSocket;		         
		         returnCode = true;
		         
		      } catch (IOException e) {
		         Log.e(TAG, "initializeServerSocket(): Error while creating listenUsingRfcommWithServiceRecord.", e);		         
		         this.stopChannel();
			}
			
			return returnCode;
			
		}////end initializeServerSocket()
		
		
		/**
		 * Accepts clients until stopped or until MAX_SEND_RCV_RETRIALS accepts fail in a row.
		 * Example with the limit 3: three failed accepts end the loop, while a success in between
		 * resets the count to 0. The server socket is recreated after each failure.
		 */
		public void run() {
			
			Log.d(TAG, "run()");			
			BluetoothSocket sock = null;
			int connTrials = 0;
			
			while(this.running && connTrials < BluetoothRing.MAX_SEND_RCV_RETRIALS){
				
				Log.d(TAG, "run(): LOOP!");
				
				//Initialize server socket
				if(this.serverSocket == null){
		            // The early return skips stopChannel below, but initializeServerSocket has
		            // already called it on failure.
		            if(this.initializeServerSocket() == false){
		            	BluetoothRing.EnqueueErrorMessage(BluetoothRing.getMyBluetoothAddress());
		            	return;
		            }
				}////end my server socket is null
				
				//Start listening
				boolean inState = false;
				InputStream inputStream = null;
				OutputStream outputStream = null;
				
				try {
					Log.d(TAG, "Waiting incoming connections!");
					// Blocks until a client connects; stopChannel closing the server socket makes
					// this throw IOException, which is how the loop notices a stop.
					sock = this.serverSocket.accept();
					Log.d(TAG, "New connection accepted!");
					
					// Only raw streams are taken here; the object streams are built on the reader
					// thread in handleConnection.
					outputStream = sock.getOutputStream();
					outputStream.flush();
					inputStream = sock.getInputStream();
					inState = true;					
					connTrials = 0;
					
				} catch (IOException e) {
					Log.e(TAG, "run(): IOException when accepting new connection.", e);
					
					// Closing and nulling the server socket makes the next iteration register a
					// fresh one through initializeServerSocket.
					connTrials++;
					if(this.serverSocket != null){
						try {
							this.serverSocket.close();
						} catch (IOException e1) {/*OK*/}
						this.serverSocket = null;
					}
					
					if(outputStream != null){
						try {outputStream.close();} catch (IOException e1) {/*OK*/}
					}
					
					if(inState == true){
						try {inputStream.close();} catch (IOException e1) {/*OK*/}
					}
					
					continue;
					
				} catch (NullPointerException e){
					Log.e(TAG, "run(): NullPointerException when accepting new connection.", e);
					break;
				}////end try-catch
				
				// Returns at once after starting the reader thread, so the loop can accept the
				// next client.
				this.handleConnection(sock, inputStream, outputStream);				
				
			}///end while
						
			//inform error message
			if(this.running){
				BluetoothRing.EnqueueErrorMessage(BluetoothRing.getMyBluetoothAddress());
			}
			Log.d(TAG, "ATTENTION: run() calling stopChannel()!");
			this.stopChannel();
		}////end run()
		
		/**
		 * Sets up object streams for one accepted socket and then reads messages until the link
		 * fails. Pings are dropped. Every other message goes to processMessage, which replies on
		 * the same output stream. Returns the started reader thread.
		 */
		public Thread handleConnection(final BluetoothSocket socket, final InputStream is, final OutputStream os){
						
			Thread t = new Thread(new Runnable(){
				
				@Override
				public void run() {
					
					Log.d(TAG, "run()");
					ObjectInputStream in = null;
					ObjectOutputStream out = null;
					
					try {
													
						// The output stream is created and flushed first because the
						// ObjectInputStream constructor blocks until the peer's stream header
						// arrives; SenderChannel.connect uses the same order, so neither side
						// waits on the other forever.
						out = new ObjectOutputStream(os);
						out.flush();
						in = BluetoothRing.createMessageInputStream(is);
						
					} catch (IOException e) {
						Log.e(TAG, "temp sockets not created", e);
						closeConnection(in, out, socket);
						
						handleConnTrials++;
						if(handleConnTrials >= MAX_SEND_RCV_RETRIALS && SimpleBtConnectionHandler.hasInstance()){
							BluetoothRing.EnqueueErrorMessage(BluetoothRing.getMyBluetoothAddress());
						}					
						return;
						
					}////end try-catch
					
					// Recorded so a connector without a next device can link back to this client.
					mReceiverChannelClientAddress = socket.getRemoteDevice();
					Log.d(TAG, "run(): New connection established! Device/Address = "
							+ mReceiverChannelClientAddress.getName() + " / "
							+ mReceiverChannelClientAddress.getAddress());
					
					BluetoothRing.this.receiveOn.set(true); //error handling
					handleConnTrials=0; //error handling
					
					// Keep listening to the InputStream while connected
					while (running) {
						
						Log.d(TAG, "handleConnection(): LOOP!");
						BtMsg message = null;
						
						try {
							
							message = (BtMsg)in.readObject();
							
							// Pings get no reply, matching SenderChannel.send, which returns right
							// after writing a ping without reading.
							if(message != null && message.getType() == BtMsg.TYPE_PING){
								Log.d(TAG, "handleConnection(): TYPE_PING received");
							}else{
								Log.d(TAG, "handleConnection(): Message read!");							
								if(message != null){
									processMessage(message, out);
								}							
							}////end else
							
						} catch (IOException e) {
							Log.e(TAG, "handleConnection(): Disconnected", e);
							// During addDeviceToRing the dropped link is expected, so it is
							// neither counted nor reported.
							if(BluetoothRing.this.m_connecting.get() == false){
								
								handleConnTrials++;
								// The error is posted only when the connection handler singleton
								// exists.
								if(handleConnTrials >= MAX_SEND_RCV_RETRIALS && SimpleBtConnectionHandler.hasInstance()){
									BluetoothRing.EnqueueErrorMessage(BluetoothRing.getMyBluetoothAddress());
								}
							}
							break;
							
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}////end try-catch						
					}
					
					Log.d(TAG, "handleConnection(): Exiting.");
					closeConnection(in, out, socket);
				}////end run
			});
			t.start();
			
			return t;
		}////end handleConnection

		
		/**
		 * Runs btMsgProcessor on a new thread so the reader keeps reading, then writes "ack" for a
		 * true result or "err" otherwise. Forwarding blocks inside btMsgProcessor until the next
		 * device replies, so acknowledgements travel back hop by hop. The sender upstream waits in
		 * read() for this reply.
		 */
		private void processMessage(final BtMsg message, final ObjectOutputStream out){

			Thread t = new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						
						//process message
						if(message != null && btMsgProcessor(message)){
							//send ACK
							Log.d(TAG, "handleConnection(): Message successfully processed.");
							out.writeObject("ack");
						}else{
							//send ERR
							Log.d(TAG, "handleConnection(): ERROR processing message.");
							out.writeObject("err");
						}
						
						//Flush the response
						out.flush();
						
					} catch (Exception e) {
						// Any failure, including writing the reply, is reported through an error
						// message.
						e.printStackTrace();
						BluetoothRing.EnqueueErrorMessage(BluetoothRing.getMyBluetoothAddress());
					}
				}
			});
			t.start();
			
		}////end processMessage
		
		
		/**
		 * Also clears receiveOn and the recorded client device, so later connectors with no next
		 * device have nothing to link back to until a new client connects.
		 */
		private void closeConnection(ObjectInputStream in, ObjectOutputStream out, BluetoothSocket socket){
			Log.d(TAG, "closeConnection()");
			
			BluetoothRing.this.receiveOn.set(false);
			if(in != null)			
				try {in.close();} catch (IOException e1) {/* Nothing to do */}
			
			if(out != null)			
				try {out.close();} catch (IOException e1) {/* Nothing to do */}
			
			if(socket != null)
				try {socket.close();} catch (IOException e1) {/* Nothing to do */}
				
			mReceiverChannelClientAddress = null;
		}////end closeConnection

		
		/**
		 * Closing the server socket unblocks a pending accept; sockets already handed to reader
		 * threads are not closed here.
		 */
		public void stopChannel() {
			
			Log.d(TAG, "stopChannel()");			
			this.running = false;
			
			if(this.serverSocket != null){
				try {
					this.serverSocket.close();
				} catch (IOException e) {
					//Nothing to do
				}
				this.serverSocket = null;
				mReceiverChannelClientAddress = null;
			}
			
		}////end stopChannel		
		
	}////end class ReceiverChannel
	
	
	/**
	 * Owns one outgoing link to destDevice. Callers enqueue through sendMessage and block. The run
	 * thread polls the queue, sends, reads the peer's reply and pushes an "ack"- or "err"-prefixed
	 * token for that message into mReceiptBean, then notifies the message's monitor. When idle it
	 * sends a ping about every KEEP_ALIVE_TIMER milliseconds.
	 */
	private class SenderChannel extends Thread {
				
		/**
		 * Milliseconds the run loop waits on hasMessage when the queue is empty.
		 */
		private static final int KEEP_ALIVE_TIMER = 3000;
		private static final String TAG = "SenderChannel";
		private BluetoothDevice destDevice = null;			
		private ObjectOutputStream out = null;
		private ObjectInputStream in = null;
		private BluetoothSocket sendSock = null;		
		/**
		 * Bounded to 20 entries, so putSendingBeanMsg blocks a caller when 20 messages are already
		 * waiting.
		 */
		private LinkedBlockingQueue<BtMsg> mSendingBean = null;
		private LinkedBlockingQueue<String> mReceiptBean = null; 
		/**
		 * Guards the socket, the streams and the connected flag; connect, disconnect,
		 * sendBtMessage and read all hold it.
		 */
		private final Object lockConnection = new Object();
		private boolean connected = false;
		private boolean running;
		private final Object hasMessage = new Object();
		/**
		 * One ping object is reused for every keep-alive.
		 */
		private final BtMsg keepAliveMsg = new BtMsg(BtMsg.TYPE_PING);

		
		/**
		 * Rejects a destination whose address fails BluetoothAdapter.checkBluetoothAddress, which
		 * requires upper-case hex in colon-separated form. No socket is opened here, because
		 * connect runs on the first send.
		 */
		public SenderChannel(BluetoothDevice destination) throws IOException{

			Log.d(TAG, "SenderChannel Constructor");

			if(false == BluetoothAdapter.checkBluetoothAddress(destination.getAddress())){
				throw new IOException("Invalid destDevice address.");
			}
			
			this.setDestDevice(destination);			
			this.mSendingBean = new LinkedBlockingQueue<BtMsg>(20);
			this.mReceiptBean = new LinkedBlockingQueue<String>(20);
			this.connected = false;
			this.running = true;

		}////end SenderChannel constructor
		
		
		/**
		 * Each iteration holds hasMessage, so sendMessage's notify waits until a send in progress
		 * finishes. Trace: a message is sent and hasSent becomes true. The next empty poll skips
		 * the ping, waits and resets hasSent. The empty poll after that sends a ping. A real
		 * message whose send fails ends the loop.
		 */
		public void run(){
			
			Log.d(TAG, "run(): Destination is " + this.destDevice.getName());
			boolean hasSent = false;
			
			try {
				
				while(this.running){
					
					Log.d(TAG, "run(): LOOP! Destination = " + this.destDevice.getName());
					synchronized (this.hasMessage) {

						BtMsg message = this.pollSendingBean();
						
						if(message == null && this.running){							
							
							if(hasSent == false){
								if(this.send(keepAliveMsg) == false){
									Log.d(TAG, "run(): Error sending KEEP_ALIVE");								
								}								
							}////end hasSent == false
							
							Log.d(TAG, "run(): No message to send! WAITING.");
							// Woken early by sendMessage or stopChannel; the message polled before
							// the wait is still null, so a newly queued message is picked up on
							// the next iteration.
							this.hasMessage.wait(KEEP_ALIVE_TIMER);
						}

						if(message != null){							
							if(this.send(message) == false){
								break;
							}
							hasSent = true;
						}else{
							hasSent = false;
						}
						
					}////end hasMessage sync
					
				}////end while

			}catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// A failed send leaves running true, so the channel stops itself; a deliberate stop
			// has already cleared running.
			if(this.running){
				this.stopChannel();
			}			
					
		}////end run()


		/**
		 * Tries up to MAX_SEND_RCV_RETRIALS times, connecting first whenever not connected; failed
		 * connects and write IOExceptions each use one trial. A ping returns as soon as it is
		 * written. For other messages one reply is read: "ack" posts an ack token, anything else
		 * an err token. The message monitor is notified and true is returned. Without a reply the
		 * err token is posted and false returned.
		 */
		private boolean send(BtMsg message){
			
			boolean returnCode = true;
			
			int trials = 0;
			boolean hasSent = false;
			String response=null;
			
			if(message != null){
				
				while(this.running && hasSent == false && trials < MAX_SEND_RCV_RETRIALS){
					
					Log.d(TAG, "send(): New message to send!  Destination is " + this.destDevice.getName());
					if(this.connected == false){
						
						try{
							this.connect();
						}catch(IOException e){
							trials++;
							continue;
						}////end try-catch						
						
					}////end if connected
					
					Log.d(TAG, "send(): Socket connected! Calling sendBtMessage()");
					
					try {
						
						// A false result without an exception means not connected or a non-IO
						// error; the break below then ends the retries.
						hasSent = this.sendBtMessage(message);
						if(hasSent){
							if(message.getType() == BtMsg.TYPE_PING){
								Log.d(TAG, "send(): KEEP_ALIVE sent!");
								return returnCode;
							}					
						}else{
							Log.d(TAG, "Message not sent)!");
						}
						
					} catch(IOException e){
						if(message.getType() == BtMsg.TYPE_PING){
							Log.e(TAG, "send(): ERROR sending Keep Alive!", e);
							return false;
						}else{
							Log.e(TAG, "send(): ERROR sending message!", e);
							trials++;
							continue;
						}						
					}////end try-catch
					
					break;
					
				}////end while

				if(hasSent && this.running){
					
					Log.d(TAG, "send(): Message sent! Waiting response!");					
					try{
						
						// The receiver only ever replies with a String; read returns null when not
						// connected or the class is unknown, which falls to the error path.
						response = (String)this.read();
						if(response != null){
							
							if(response.equals("ack")){
								//OK
								Log.d(TAG, "send(): Response is a ACK!");
								informAckToRecepiptBean(message);
							}else{
								//Message has not been read
								Log.d(TAG, "send(): Response is a ERR!");								
								this.informErrorToReceiptBean(message);								
							}
							
							synchronized (message) {
								message.notifyAll();
							}////end message
							
							return true;
							
						}////end response
						
					}catch(IOException e){
						Log.e(TAG, "send(): ERROR receiving response!", e);
					}////end try-catch
					
				}////end if message sent
				
				if(this.running){
					Log.d(TAG, "send(): Not possible to send message! Returning ERROR as response.");
					this.informErrorToReceiptBean(message);
					
					synchronized (message) {
						message.notifyAll();
					}////end message
					
					return false;
				}
				
			}////end if message != null
			
			return returnCode;
		}////end send


		/**
		 * Queues the message, wakes the run thread, then waits on the message's own monitor until
		 * the receipt queue's head is this message's ack or err token. The token is the prefix
		 * plus hashCode, for example "ack12345" for hashCode 12345. Returns true on ack, and false
		 * on err or when the channel stops.
		 */
		public boolean sendMessage(BtMsg message) throws InterruptedException{
			
			Log.d(TAG, "sendMessage()");
			
			boolean returnCode = false;
			
			//Add message to send to the queue
			this.putSendingBeanMsg(message);
			Log.d(TAG, "sendMessage(): Message inserted in the sending queue.");
			
			//inform hasMessage (wherever the sending thread is waiting)
			synchronized (this.hasMessage) {				
				this.hasMessage.notifyAll();				
			}////end hasMessage
			
			//wait for the ReceiptBean response
			String auxResponse = null;
			String messageAckResponse = "ack".concat(Integer.toString(message.hashCode()));
			String messageErrResponse = "err".concat(Integer.toString(message.hashCode()));			
			
			while(this.running){
				
				Log.d(TAG, "sendMessage(): LOOP!");
				// Peek and wait share the message monitor with send's notifyAll, so a receipt
				// posted between the peek and the wait still wakes this thread.
				synchronized (message) {
					
					auxResponse = this.peekReceiptBeanMsg();
					if(auxResponse == null && this.running){
						Log.d(TAG, "sendMessage(): WAITING response");
						message.wait();
					}
					
				}////end message
				
				if(auxResponse != null){					
					// The receipt is trusted only once the message has left the sending queue; a
					// head token that is not this message's is left for its own waiter.
					if(this.mSendingBean.contains(message) == false){
						
						Log.d(TAG, "sendMessage(): Got a RESPONSE.");
						
						if(auxResponse.equals(messageAckResponse)){
							Log.d(TAG, "sendMessage(): I was informed of message ACK!");
							this.getReceiptBeanMsg();
							returnCode = true;
							break;							
						//Otherwise, it can be a ERROR
						}else if(auxResponse.equals(messageErrResponse)){
							Log.d(TAG, "sendMessage(): I was informed of message ERROR!");
							this.getReceiptBeanMsg();
							break;
						}
						
					}////end messageQueues.mSendingBean.contains
					
				}////end if auxStr != null
				
			}////end while
							    	
			return returnCode;
			
		}////end sendMessage


		public BluetoothDevice getDestDevice() {
			return destDevice;
		}


		public void setDestDevice(BluetoothDevice destDevice) {
			this.destDevice = destDevice;
		}////end setDestDevice


		/**
		 * Cancels discovery before connecting, as Android advises because discovery slows
		 * connections. Creates the object streams output first to match the receiver. An
		 * IOException disconnects and is rethrown so send counts a trial. Any other exception
		 * disconnects and returns normally, and the following write then finds the channel not
		 * connected.
		 */
		private void connect() throws IOException {
			
			Log.d(TAG, "connect()");
			
			synchronized (this.lockConnection) {

	            try{
	               Log.d(TAG, "connect(): trying to connect!");

	               UUID uuid = UUID.fromString(MY_UUID);
	               BluetoothSocket mmSocket = this.destDevice.createRfcommSocketToServiceRecord(uuid);
	               this.sendSock = mmSocket;
	               BluetoothRing.mBTadapter.cancelDiscovery();

		           this.sendSock.connect();
		           this.out = new ObjectOutputStream(this.sendSock.getOutputStream());
		           this.out.flush();
		           this.in = BluetoothRing.createMessageInputStream(this.sendSock.getInputStream());
		           this.connected = true;

		           Log.d(TAG, "connect(): SUCCESS!");

	            } catch(IOException ioe){
	                //disconnect ALL
	                Log.d(TAG, "SenderChannel.connect() failed!", ioe);
	                this.disconnect();
	                throw ioe;

	            }catch(Exception e){
	                e.printStackTrace();
	                this.disconnect();
		        }
				
			}////end sync
			
		}////end connect()


		/**
		 * Called from inside connect, sendBtMessage and read while lockConnection is already held;
		 * Java monitors are reentrant, so that does not deadlock.
		 */
		private void disconnect(){
			
			Log.d(TAG, "disconnect()");
			
			synchronized (this.lockConnection) {

				this.connected = false;
				
				if(this.out != null){
					try{
						this.out.close();
					}catch (IOException e){
						//nothing to do
					}////end catch
					
					this.out = null;
				}////end if
				
				if(this.in != null){
					try{
						this.in.close();
					}catch (IOException e){
						//nothing to do						
					}////end catch
					
					this.in = null;
				}////end if
				
			    if (this.sendSock != null) {
					try{
				    	this.sendSock.close();
					}catch (IOException e){
						//nothing to do						
					}////end catch

				    this.sendSock = null;
				}////end if				
			
			}////end sync
						
			Log.d(TAG, "disconnect(): Finished.");
			
		}////end disconnect


		/**
		 * Non-blocking; returns null when the queue is empty, which the run loop treats as idle.
		 */
		private BtMsg pollSendingBean(){
			
			BtMsg toReturn = null;
			
			if(this.mSendingBean != null){
				toReturn = this.mSendingBean.poll();
			}////end messageQueues.mSendingBean != null
			
			return toReturn;
			
		}////end pollSendingBean


		/**
		 * Blocks while 20 messages are queued; an interrupt is logged and the message is not
		 * enqueued.
		 */
		private void putSendingBeanMsg(BtMsg message){
			
			if(this. mSendingBean != null){
				try{
					this.mSendingBean.put(message);
				}catch(InterruptedException e){
					e.printStackTrace();
				}////end try-catch					
			}////end messageQueues.mSendingBean != null
			
		}////end putSendingBeanMsg
		
		
		/**
		 * Removes the head token; called only after peekReceiptBeanMsg showed it belongs to the
		 * caller.
		 */
		private String getReceiptBeanMsg(){
			
			String returnCode = null;
			
			if(mReceiptBean != null){
				returnCode = mReceiptBean.poll();
			}////end messageQueues.mReceiptBean != null
			
			return returnCode;
			
		}////end getReceiptBeanMsg


		private String peekReceiptBeanMsg(){
			
			String returnCode = null;

			if(mReceiptBean != null){
				returnCode = mReceiptBean.peek();
			}////end messageQueues.mReceiptBean != null
			
			return returnCode;
			
		}////end peekReceiptBeanMsg


		/**
		 * Returns false only when interrupted while the 20-entry receipt queue is full.
		 */
		private boolean putReceiptBeanMsg(String message){
			
			boolean returnCode = true;
			
			if(mReceiptBean != null){
				try{
					mReceiptBean.put(message);
				}catch(InterruptedException e){
					e.printStackTrace();
					returnCode = false;
				}
			}////end messageQueues.mReceiptBean != null
			
			return returnCode;
			
		}////end putReceiptBeanMsg


		/**
		 * Drops pending messages and receipts when the channel stops.
		 */
		private void clearMessagesQueues(){
			
			if(mSendingBean != null){
				this.mSendingBean.clear();
			}////end messageQueues.mSendingBean != null
			
			if(mReceiptBean != null){
				
				if(mReceiptBean != null){
					this.mReceiptBean.clear();
				}////end messageQueues.mReceiptBean != null
			}////end messageQueues.mReceiptBean != null
			
		}////end clearMessagesQueues


		/**
		 * Writes one object under lockConnection and returns false when not connected. An
		 * IOException disconnects and is rethrown so send can retry; any other exception
		 * disconnects and returns false.
		 */
		private boolean sendBtMessage(Object message) throws IOException{
			
		    Log.d(TAG, "sendBtMessage(): Writing to socket!");
		    boolean returnCode = false;
		    
			synchronized(this.lockConnection) {
		    
			    try{
			        if(this.connected && this.out != null){
			            this.out.writeObject(message);
			            this.out.flush();
			            
			            returnCode = true;
			        }

			    }catch(IOException e){
			            Log.d(TAG, "Error writing to socket!", e);
			            this.disconnect();
			            throw e;
			    }catch (Exception e){
			    	Log.e(TAG, "Error in sendBtMessage!", e);
			    	this.disconnect();
			    	returnCode = false;
			    }////end try-catch
				
			}////end sync			
					    		        
		    Log.d(TAG, "sendBtMessage(): Writing to socket finished!");
			
		    return returnCode;
		    
		}////end sendBtMessage


		/**
		 * Blocks in readObject while holding lockConnection, so other users of the lock wait until
		 * the reply arrives or the socket fails. Returns null when not connected or the class
		 * cannot be found.
		 */
		private Object read() throws IOException {
						
		    Log.d(TAG, "read(): Reading from socket.");
		    
		    Object received = null;
		    
		    synchronized(this.lockConnection) {
		    
			    try{
			        if(this.connected && this.in != null){
			        	received = this.in.readObject();
		
			        }
			        
			    }catch(IOException e){
			        Log.e(TAG, "Error reading socket!", e);
			        this.disconnect();
			        throw e;
			        
			    } catch (ClassNotFoundException e) {
			    	Log.e(TAG, "Error reading socket!", e);
			    	return null;
 				}////end try-catch
		    
		    }////end sync
		    
			Log.d(TAG, "read(): SUCCESS.");
			return received;
			
		}////end read


		private void informErrorToReceiptBean(BtMsg btmsg){
			Log.e(TAG, "informErrorToReceiptBean()");
			// Builds the token sendMessage waits for, for example "err12345" for a message whose
			// hashCode is 12345.
			this.putReceiptBeanMsg( "err".concat(Integer.toString(btmsg.hashCode())) ); 
		}////end informErrorToReceiptBean


		private void informAckToRecepiptBean(BtMsg btmsg){
			Log.d(TAG, "informAckToRecepiptBean()");
			// Same token scheme with the "ack" prefix, compared in sendMessage against the message
			// it is waiting on.
			this.putReceiptBeanMsg( "ack".concat( Integer.toString(btmsg.hashCode()) )  );
		}////end informAckToRecepiptBean()


		/**
		 * Clears running first so the loops in run, send and sendMessage stop. It then closes the
		 * link, empties both queues and wakes a run thread waiting on hasMessage.
		 */
		public void stopChannel(){
			
			Log.d(TAG, "ATTENTION: stopChannel()");			
			this.running = false;
			
			this.disconnect();
			this.clearMessagesQueues();
						
			synchronized (this.hasMessage) {
				this.hasMessage.notifyAll();
			}				

		}////end stopChannel


		@Override
		protected void finalize() throws Throwable {
			Log.d(TAG, "ATTENTION: finalize()");
			this.stopChannel();
			super.finalize();
		}////end finalize

	}////end class SenderChannel
	
	
	/**
	 * Tells its receptor to point its outgoing link at btdnext; a null btdnext means the device
	 * currently connected on the receptor's receiver.
	 */
	public static class BtMsgConnector extends BtMsg{

		private static final long serialVersionUID = 8229004930729686521L;
		private String btdnext;
		
		public BtMsgConnector(){
			super(TYPE_CONNECTOR);
		}
		
		public BtMsgConnector(String receptor, String btdnext){
			this();
			this.setReceptor(receptor);
			this.setBtdnext(btdnext);
		}
		
		public String getBtdnext() {
			return btdnext;
		}


		public void setBtdnext(String btdnext) {
			this.btdnext = btdnext;
		}		
		
	}////end BtMsgConnector
	
	
	/**
	 * The one-argument constructor sets the receptor to this device's own address as known at that
	 * moment, which is the address the ring rewiring searches for.
	 */
	public static class BtMsgDynamicRingConnector extends BtMsg {

		private static final long serialVersionUID = 8675334929234394492L;
		private String btdnew;

		public BtMsgDynamicRingConnector() {
			super(TYPE_DYNAMIC_RING_CONNECTOR);
		}

		public BtMsgDynamicRingConnector(String btdnew) {
			this();
			this.setReceptor(BluetoothRing.getMyBluetoothAddress());
			this.setBtdnew(btdnew);
		}

		public String getBtdnew() {
			return this.btdnew;
		}

		public void setBtdnew(String btdnew) {
			this.btdnew = btdnew;
		}

	}////end BtMsgDynamicRingConnector
	
	
	/**
	 * Tells its receptor to stop and drop its outgoing link; other devices forward it.
	 */
	public static class BtMsgDisconnector extends BtMsg {
		
		private static final long serialVersionUID = -2095456229171061331L;
		
		public BtMsgDisconnector() {
			super(TYPE_DISCONNECTOR);
		}

		public BtMsgDisconnector(String receptor) {
			this();
			this.setReceptor(receptor);
		}
		
	}////end BtMsgDisconnector
	
	
	/**
	 * Game payload with sender, text, score and an optional photo. The constructors set
	 * m_broadcast to false, and processGameMessage decides from it whether the message is also
	 * forwarded.
	 */
	public static class BtMsgGame extends BtMsg implements Serializable{
		private static final long serialVersionUID = -2626090615934748878L;
		
		private String m_message;
		private String m_source;
		private String m_score;
		private int m_typeOfMessage;
		private boolean m_broadcast;
		private byte[] m_photo;

		
		/**
		 * Private so that game messages are built through the public constructors, which always
		 * set receptor and source.
		 */
		private BtMsgGame() {
			super(BtMsg.TYPE_GAMEMSG);
		}
		
		public BtMsgGame(String receptor, String source, int typeOfMessage, String message ){
			this(receptor, source, typeOfMessage, message,"" , null); 
		}
			
		public BtMsgGame(String receptor, String source, int typeOfMessage, String message, String score){
			this(receptor, source, typeOfMessage, message,score , null);
		}
		public BtMsgGame(String receptor, String source, int typeOfMessage, String message,String score,byte[] userPhoto){
			this();
			this.setReceptor(receptor);
			m_source = source;
			m_typeOfMessage = typeOfMessage;
			m_message = message;
			m_broadcast = false;
			m_score = score;
			m_photo = userPhoto;
		}
		
		
		public boolean getBroadcast(){
			return m_broadcast;
		}
		
		public String getMessage() {
			return m_message;
		}
		
		public String getScore() {
			return m_score;
		}
		
		public byte[] getPhoto() {
			return m_photo;
		}
		
		public String getSource() {
			return m_source;
		}
		
		public int getTypeOfMessage() {
			return m_typeOfMessage;
		}
		
		public void setMessage(String messageToSet){
			m_message = messageToSet;
		}
		
		public void setSource(String source){
			m_source = source;
		}
		
	}////end BtMsgGame
	
	
	/**
	 * Text starts empty so a message built with the no-argument constructor never carries null
	 * content.
	 */
	public static class BtMsgSimpleTXT extends BtMsg {

		private static final long serialVersionUID = -6565839368588218022L;
		
		private String txtContent;
		
		public BtMsgSimpleTXT() {
			super(BtMsg.TYPE_SIMPLETXT);
			this.txtContent = "";
		}

		public BtMsgSimpleTXT(String receptor, String tmpmsg) {
			this();
			this.setReceptor(receptor);
			this.setTxtContent(tmpmsg);
		}

		public String getTxtContent() {
			return txtContent;
		}

		public void setTxtContent(String txtContent) {
			this.txtContent = txtContent;
		}
		
	}////end BtMsgSimpleTXT
	
	/**
	 * Start-of-game data for up to four players, each with a name, address, score and photo.
	 * Delivered to the handler as GAME_START_INFO by the addressed device; btMsgProcessor looks up
	 * the four addresses only for logging.
	 */
	public static class BtMsgStartInfo extends BtMsg{

		private static final long serialVersionUID = -5947569589627490449L;
		
		int m_numberOfPlayers;
		int m_playerStart;
		int m_numberOfMatches;
		private String m_playerOneName = null;
		private String m_playerTwoName = null;
		private String m_playerThreeName = null;
		private String m_playerFourName = null;
		private String m_playerOneAddress = null;
		private String m_playerTwoAddress = null;
		private String m_playerThreeAddress = null;
		private String m_playerFourAddress = null;
		private String m_playerOneScore = null;
		private byte[] m_playerOnePhoto = null;
		private String m_playerTwoScore = null;
		private byte[] m_playerTwoPhoto = null;
		private String m_playerThreeScore = null;
		private byte[] m_playerThreePhoto = null;
		private String m_playerFourScore = null;
		private byte[] m_playerFourPhoto = null;		
		
		String m_source;

		private BtMsgStartInfo() {
			super(BtMsg.TYPE_STARTINFO);
		}
		
		public BtMsgStartInfo(String receptor, String source){			
			this();
			this.setReceptor(receptor);
			this.m_source = source;
		}
		
		public int getNumberOfMatches() {
			return m_numberOfMatches;
		}
		
		public int getNumberOfPlayers() {
			return m_numberOfPlayers;
		}
		
		
		public String getPlayerFourAddress() {
			return m_playerFourAddress;
		}
		
		public String getPlayerFourName() {
			return m_playerFourName;
		}

		public String getPlayerOneAddress() {
			return m_playerOneAddress;
		}
		
		public String getPlayerOneName() {
			return m_playerOneName;
		}
		
		public int getPlayerStart(){
			return m_playerStart;			
		}////end getPlayerStart
		
		
		public String getPlayerThreeAddress() {
			return m_playerThreeAddress;
		}
		
		public String getPlayerThreeName() {
			return m_playerThreeName;
		}
		
		public String getPlayerTwoAddress() {
			return m_playerTwoAddress;
		}
		
		public String getPlayerTwoName() {
			return m_playerTwoName;
		}
		
		public String getSource() {
			return m_source;
		}
		
		public void setNumberOfMatches(int numberOfMatches) {
			this.m_numberOfMatches = numberOfMatches;
		}
		public void setNumberOfPlayers(int numberOfPlayers) {
			this.m_numberOfPlayers = numberOfPlayers;
		}
				
		public void setPlayerFourData(String playerFourName, String playerFourAddress, String playerFourScore,byte[] playerFourPhoto){
			this.m_playerFourName = playerFourName;
			this.m_playerFourAddress = playerFourAddress;
			this.m_playerFourScore = playerFourScore;
			this.m_playerFourPhoto = playerFourPhoto;
		}

		public void setPlayerOneData(String playerOneName, String playerOneAddress, String playerOneScore,byte[] playerOnePhoto){
			this.m_playerOneName = playerOneName;
			this.m_playerOneAddress = playerOneAddress;
			this.m_playerOneScore = playerOneScore;
			this.m_playerOnePhoto = playerOnePhoto;
		}

		public void setPlayerStart(int playerStart){
			this.m_playerStart = playerStart;			
		}
		
		
		public void setPlayerThreeData(String playerThreeName, String playerThreeAddress, String playerThreeScore,byte[] playerThreePhoto){			
			this.m_playerThreeName = playerThreeName;
			this.m_playerThreeAddress = playerThreeAddress;
			this.m_playerThreeScore = playerThreeScore;
			this.m_playerThreePhoto = playerThreePhoto;
		}
			
		
		public void setPlayerTwoData(String playerTwoName, String playerTwoAddress, String playerTwoScore,byte[] playerTwoPhoto){
			this.m_playerTwoName    = playerTwoName;
			this.m_playerTwoAddress = playerTwoAddress;
			this.m_playerTwoScore   = playerTwoScore;
			this.m_playerTwoPhoto   = playerTwoPhoto;
		}		
		
		public void setSource(String source){			
			this.m_source = source;
		}	
		
		//Getters
		
		public String getPlayerOneScore(){
			return m_playerOneScore;
		}
		
		public byte[] getPlayerOnePhoto(){
			return m_playerOnePhoto;
		}
		
		public String getPlayerTwoScore(){
			return m_playerTwoScore;
		}
		
		public byte[] getPlayerTwoPhoto(){		
			return m_playerTwoPhoto;
		}
		
		public String getPlayerThreeScore(){			
			return m_playerThreeScore;
		}
		
		public byte[] getPlayerThreePhoto(){
			return m_playerThreePhoto;
		}
		
		public String getPlayerFourScore(){
			return m_playerFourScore;
		}
		
		public byte[] getPlayerFourPhoto(){
			return m_playerFourPhoto;
		}		
		
		//Setters
		
		public void setPlayerOneScore(String playerOneScore){
			m_playerOneScore = playerOneScore;
		}
		
		 public void setPlayerOnePhoto(byte[] playerOnePhoto){
			 m_playerOnePhoto = playerOnePhoto;
		 }
		 
		 public void setPlayerTwoScore(String playerTwoScore){
			 m_playerTwoScore = playerTwoScore;
		 }
		 
		 public void setPlayerTwoPhoto(byte[] playerTwoPhoto){
			 m_playerTwoPhoto = playerTwoPhoto;
		 }
		 
		 public void setPlayerThreeScore(String playerThreeScore){
			 m_playerThreeScore = playerThreeScore;			
		 }
		 
		 public void setPlayerThreePhoto(byte[] playerThreePhoto){
			 m_playerThreePhoto = playerThreePhoto;
		 }
		 
		 public void setPlayerFourScore(String playerFourScore){			
			 m_playerFourScore = playerFourScore;
		 }
		 
		 public void setPlayerFourPhoto(byte[] playerFourPhoto){
			 m_playerFourPhoto = playerFourPhoto;
		 }

		}
	
	
	/**
	 * Base of every ring message. The type code selects the btMsgProcessor branch, and the
	 * receptor address string decides which device consumes it. The fixed serialVersionUID means
	 * both ends must run compatible class definitions for deserialization to succeed.
	 */
	public static class BtMsg implements Serializable {
		
		private static final long serialVersionUID = -8835219600036301137L;
		
		public static final int TYPE_STARTINFO = 5;
		public static final int TYPE_GAMEMSG = 2;
		public static final int TYPE_SIMPLETXT = 1;
		public static final int TYPE_CONNECTOR = 0;
		public static final int TYPE_DYNAMIC_RING_CONNECTOR = 3;		
		public static final int TYPE_DISCONNECTOR = 4;
		/**
		 * Pings are dropped by the receiver before btMsgProcessor, which has no branch for this
		 * type.
		 */
		public static final int TYPE_PING = 6;
		
		private String receptor;
		private int type;
		
		/**
		 * Subclasses pass their fixed type code here; the receptor stays null until setReceptor is
		 * called.
		 */
		public BtMsg(int type){
			this.setType(type);
		}


		public String getReceptor() {
			return receptor;
		}

		public int getType() {
			return type;
		}

		public void setReceptor(String receptor) {
			this.receptor = receptor;
		}

		public void setType(int type) {
			this.type = type;
		}
				
	}////end BtMsg
	
} ////end BluetoothRing
