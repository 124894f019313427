/*
 * Process-wide Android Handler that routes messages from the Bluetooth layer to whichever game
 * screens are registered, and buffers game messages in a synchronized queue. Screens register and
 * unregister through the set/remove methods. handleMessage dispatches on msg.what and calls the
 * create, join or in-game screen only while that reference is non-null, so a message for an absent
 * screen is dropped. Messages with code MESSAGE or an unknown code are appended to the queue,
 * which consumers drain with getMessageFromBTStack or inspect with the peek and count methods.
 * Before a progress-dialog request, setContext must be given an Activity.
 */
package br.com.zenlato.smartTruco.core.bluetooth.simple.local;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.core.bluetooth.local.BluetoothRing;
import br.com.zenlato.smartTruco.core.bluetooth.local.BluetoothRing.BtMsg;
import br.com.zenlato.smartTruco.core.bluetooth.local.BluetoothRing.BtMsgGame;
import br.com.zenlato.smartTruco.ui.activities.bluetooth.BluetoothCreateGameScreen;
import br.com.zenlato.smartTruco.ui.activities.bluetooth.BluetoothGameScreen;
import br.com.zenlato.smartTruco.ui.activities.bluetooth.BluetoothJoinGameScreen;
import br.com.zenlato.smartTruco.ui.dialogs.DialogBuilder;

import java.util.LinkedList;
import java.util.Queue;

public class SimpleBtConnectionHandler extends Handler {
	private static final String TAG = "BtConnectionHandler";
	/**
	 * Set when the first error-type game message is reported to the create-game screen. Only the
	 * private constructor clears it, so later errors are not reported again until destroyInstance
	 * and getInstance build a new handler.
	 */
	private boolean connectionErrorHandled = false;
	
	/**
	 * Values of Message.what that handleMessage understands; any code not listed falls to the
	 * default branch, which treats msg.obj as a BtMsg.
	 */
	public static final int PLAYER_CONNECTED = 0;
	public static final int MESSAGE = 1;
	
	public static final int PROGRESS_DIALOG_SHOW = 3; 
	public static final int PROGRESS_DIALOG_HIDE = 4;
	public static final int TOAST_SHOW_CONNECTION_ERROR = 5; 	
	public static final int SET_PLAYER_SLOT = 6;
	public static final int ENABLE_INVITE_BUTTON = 7;	
	public static final int CLEAR_BT_STACK = 9;	
	public static final int SET_PLAYER_HOST_NAME = 10;	
	public static final int INVITE_FAIL = 11;	
	public static final int INVITE_SUCCESS = 12;	
	public static final int CLOSE_JOIN_ACTIVITY = 13;
	public static final int GAME_START_INFO = 14;
	public static final int START_NEW_GAME = 15;
	public static final int NUMBER_OF_PLAYERS = 16;
	public static final int SET_CURRENT_PLAYERS = 17;
	public static final int PLAYER_LEFT_GAME = 300;
	
	private Context m_context;
	private BluetoothCreateGameScreen m_BTCreateGameScreen;
	private BluetoothJoinGameScreen m_BTJoinGameScreen;
	private BluetoothGameScreen mBluetoothGameScreen;
    /**
     * FIFO despite its name: add appends at the tail and peek/poll read the head, so messages come
     * out oldest first. Every access locks on the queue object itself, so calls from different
     * threads see a consistent queue.
     */
    private Queue<BluetoothRing.BtMsg> m_BTMsgStack;
    private Dialog m_progressDialog;

    /**
     * Lazily created singleton; destroyInstance only drops the reference, so a later getInstance
     * builds a fresh handler with an empty queue and a cleared error flag.
     */
    private static SimpleBtConnectionHandler _instance = null;
    
    public static void destroyInstance() {
    	_instance = null;
    }
    
    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so the first call
     * must come from a thread that has one, normally the main thread, and handleMessage then runs
     * on that thread.
     */
    public static SimpleBtConnectionHandler getInstance() {
		if (_instance == null) {
			_instance = new SimpleBtConnectionHandler();
		}
		return _instance;
    }  
    
	/**
	 * Checks if one instance of this class has already been created.
	 */
	public static boolean hasInstance() {
		return _instance != null;
	}
    
    private SimpleBtConnectionHandler() {
    	connectionErrorHandled = false;
    	m_BTMsgStack = new LinkedList<BtMsg>();    	
    }
   	
    public SimpleBtConnectionHandler(SimpleBtConnectionManageable btConnManageable) {
	}

	/**
	 * Returns the oldest queued message without removing it, or null when the queue is empty.
	 */
	public BtMsg checkFirstMessageInBTStack() {
    	synchronized (m_BTMsgStack) {
   			return m_BTMsgStack.peek(); 
		}
	}
	
	public void clearBTStack() {
    	synchronized (m_BTMsgStack) {
    		m_BTMsgStack.clear();
		}
	}
    
    public int getBTStackMessageCount () {
    	int count = 0;
    	synchronized (m_BTMsgStack) {
    		count = m_BTMsgStack.size();
		}
    	return count;
    }
    
    public Context getContext() {
    	return m_context;
    }
    
    /**
     * Removes and returns the oldest queued message, or null when the queue is empty, so callers
     * polling in a loop must handle null.
     */
    public BtMsg getMessageFromBTStack() {
    	synchronized (m_BTMsgStack) {
   			return m_BTMsgStack.poll(); 
		}
    }
    
    /**
     * Runs on the handler's Looper thread. Each case casts msg.obj to what its target expects: a
     * BtMsg for MESSAGE and unknown codes, a String for SET_PLAYER_HOST_NAME and
     * SET_CURRENT_PLAYERS, a BtMsgGame for SET_PLAYER_SLOT. A sender that puts another type there
     * gets a ClassCastException.
     */
    @Override
    public void handleMessage(Message msg)
    {
    	
        switch (msg.what) {
	    case PROGRESS_DIALOG_SHOW:
            showProgressDialog();
			break;
			
	    case PROGRESS_DIALOG_HIDE:
	    	hideProgressBar();
			break;
			
        case MESSAGE:
            sendBTMessageToStack((BtMsg)msg.obj);
			break;
		
        case TOAST_SHOW_CONNECTION_ERROR:
            // Like the join-screen cases below, these branches skip the call when the matching
            // screen is not registered.
            if (m_BTCreateGameScreen != null) {
                m_BTCreateGameScreen.showConnectionError(String.valueOf(msg.obj));
            }
			break;		
			
        case SET_PLAYER_SLOT:
        	setPlayerSlot(msg);
			break;		
			
        case ENABLE_INVITE_BUTTON:
			break;		
			
        case CLEAR_BT_STACK:
            clearBTStack();
			break;		
			
        case SET_PLAYER_HOST_NAME:
            setPlayerHostName(msg);
			break;		
			
        case INVITE_FAIL:
            if (m_BTJoinGameScreen != null) {
                m_BTJoinGameScreen.setScreenForInviteFailure();
            }
        	break;
        	
        case INVITE_SUCCESS:
            setScreenForInviteSuccess();
        	break;
        	
        case CLOSE_JOIN_ACTIVITY:
        	if (m_BTJoinGameScreen != null) {
        		m_BTJoinGameScreen.closeActivity();
        	}
        	break;
        	
        case GAME_START_INFO:
        	if (m_BTJoinGameScreen != null) {
        		m_BTJoinGameScreen.setGameStartInfo((BluetoothRing.BtMsgStartInfo)msg.obj);
        	}
        	break;
        	
        case START_NEW_GAME:
        	if (m_BTJoinGameScreen != null) {
        		m_BTJoinGameScreen.startNewGame();
        	}
        	break;
        	
        case NUMBER_OF_PLAYERS:
        	if (m_BTJoinGameScreen != null) {
        		m_BTJoinGameScreen.updateUI();
        	}
        	break;
        case SET_CURRENT_PLAYERS:
            setCurrentPlayers(msg);
        	break;
        	
        case PLAYER_LEFT_GAME:
        	if (mBluetoothGameScreen != null) {
        		mBluetoothGameScreen.remotePlayerLeftGame();
        	}
        	break;
        
        default:
            sendBTMessageToStack((BtMsg)msg.obj);
            break;
        }
    }
    
    /**
     * Does nothing when no dialog has been created yet or it is no longer showing.
     */
    private void hideProgressBar() {
		if (m_progressDialog != null) {
			if (m_progressDialog.isShowing()) {
				m_progressDialog.dismiss();
			}
		}
	}

	/**
	 * After removal, handleMessage skips every case aimed at that screen, and sendBTMessageToStack
	 * stops reporting errors.
	 */
	public void removeBluetoothCreateGameScreen () {
    	m_BTCreateGameScreen = null;
    }
	
	public void removeBluetoothJoinGameScreen() {
		m_BTJoinGameScreen = null;
	}
	
	public void removeBluetoothGameScreen() {
		mBluetoothGameScreen = null;
	}
    
    /**
     * The error check runs only while a create-game screen is registered and only for BtMsgGame
     * instances; whatever the type, the message is still queued afterwards.
     */
    private void sendBTMessageToStack(BtMsg btMessage){
    	int messageType;
    	
    	if (m_BTCreateGameScreen != null) {
    		if (btMessage instanceof BtMsgGame) {
    			messageType = ((BtMsgGame)btMessage).getTypeOfMessage();

		    	switch (messageType) {
			    	// error message type: only the first one is reported to the create-game screen
			    	case 7:
			    		if (connectionErrorHandled == false) {
			    			connectionErrorHandled = true;
			    			m_BTCreateGameScreen.parseBTError();
		    			}
			    		break;
		    	}
    		}    		
    	}

    	// Queued even when it is an error already reported, so consumers of the queue also see it.
    	synchronized (m_BTMsgStack) {
        	m_BTMsgStack.add(btMessage); 
		}
    }
    
    public void setBluetoothCreateGameScreen (BluetoothCreateGameScreen btCreateGameScreen) {
    	m_BTCreateGameScreen = btCreateGameScreen;
    }

    public void setBluetoothJoinGameScreen(BluetoothJoinGameScreen btJoinGameScreen) {
    	m_BTJoinGameScreen = btJoinGameScreen;
    }
	
    public void setBluetoothGameScreen(BluetoothGameScreen bluetoothGameScreen) {
    	mBluetoothGameScreen = bluetoothGameScreen;
    }
    
    public void setContext(Context contextToSet) {
    	m_context = contextToSet;
    }

    /**
     * Expects msg.obj as "name|address": "Host|X" yields hostName "Host" and hostAddress "X", and
     * parts after a second bar are ignored. Without a bar, or with nothing after it (split drops
     * trailing empty strings), index 1 throws ArrayIndexOutOfBoundsException. Parsing happens
     * before the null check, so this throws even when no join screen is registered.
     */
    private void setPlayerHostName(Message msg) {
    	String hostNameAndAddress = (String)msg.obj;  
    	String[] parsedMsg = hostNameAndAddress.split("\\|");
    	String hostName = parsedMsg[0];
    	String hostAddress = parsedMsg[1];
    	if (m_BTJoinGameScreen != null) {
    		m_BTJoinGameScreen.setPlayerHostName(hostName, hostAddress);
    	}
	} 
    
    private void setPlayerSlot(Message msg) {
    	if (m_BTCreateGameScreen != null) {
    		m_BTCreateGameScreen.setPlayerSlot((BtMsgGame)msg.obj);
    	}
	} 
    
    /**
     * msg.obj must be a String; it is logged and passed to the join screen unparsed.
     */
    private void setCurrentPlayers(Message msg) {
    	String numOfPlayer = (String) msg.obj;
    	Log.d(TAG, "setCurrentPlayers(). numOfPlayer = " + numOfPlayer);
        if (m_BTJoinGameScreen != null) {
            m_BTJoinGameScreen.setScreenForInviteSuccess(numOfPlayer);
        }
	}
    
    private void setScreenForInviteSuccess() {
        if (m_BTJoinGameScreen != null) {
            m_BTJoinGameScreen.setScreenForInviteSuccess();
        }
	}

	/**
	 * m_context must be set and must be an Activity, or this throws. A dialog that is already
	 * showing is reused rather than replaced, so repeated show requests do not stack dialogs.
	 * setCancelable(false) stops the back key from cancelling it, which leaves
	 * PROGRESS_DIALOG_HIDE as the handler's way to close it.
	 */
	private void showProgressDialog() {
        if (m_progressDialog == null || !m_progressDialog.isShowing()) {
            m_progressDialog = new ProgressDialog(m_context);
            
            String message =  m_context.getResources().getString(R.string.connecting_please_wait);
            
            m_progressDialog = DialogBuilder.getConnectingDialog((Activity)m_context, false, message);
            m_progressDialog.setCancelable(false);
        }
        m_progressDialog.show();
	}
}
