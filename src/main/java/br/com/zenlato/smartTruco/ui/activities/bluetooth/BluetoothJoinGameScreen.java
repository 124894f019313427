/*
 * Runs the joining side of a Bluetooth truco game, where this device waits to be invited by a
 * host. onCreate registers a scan-mode receiver, binds this activity to the shared
 * SimpleBtConnectionHandler and checks Bluetooth support. It then calls waitForInvite, which
 * starts the BluetoothRing as a non-host, asks for 300 seconds of discoverability and starts a
 * WaitForJoinMessages runnable on its own thread. If Bluetooth was off, the same steps finish in
 * onActivityResult. The handler and the runnable receive this activity and can call its public
 * methods, which record the invite and host data, update the waiting text and finally open
 * BluetoothGameScreen. The startingNewGame flag decides whether onDestroy tears the ring and
 * handler down or leaves them running for the game screen.
 */
package br.com.zenlato.smartTruco.ui.activities.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.animation.AnimationBuilder;
import br.com.zenlato.smartTruco.core.bluetooth.local.BluetoothRing;
import br.com.zenlato.smartTruco.core.bluetooth.local.joinGame.CheckDiscoverable;
import br.com.zenlato.smartTruco.core.bluetooth.local.joinGame.WaitForJoinMessages;
import br.com.zenlato.smartTruco.core.bluetooth.local.serializable.GameStartInfo;
import br.com.zenlato.smartTruco.core.bluetooth.simple.local.SimpleBtConnectionHandler;
import br.com.zenlato.smartTruco.model.MyPlayerProfile;
import br.com.zenlato.smartTruco.ui.activities.BaseActivity;
import br.com.zenlato.smartTruco.ui.activities.HomeActivity;
import br.com.zenlato.smartTruco.util.AdManager;
import br.com.zenlato.smartTruco.util.ScreenUtils;
import br.com.zenlato.smartTruco.util.multimedia.VibrateManager;

import com.google.android.gms.ads.AdView;

public class BluetoothJoinGameScreen extends BaseActivity {
	private final String TAG = "BluetoothJoinGameScreen";

	private FrameLayout m_join_Game_Flash_FrameLayout;
	private TextView m_join_Game_TextView;
	private TextView m_join_Game_Information_Two_TextView;
	private ImageView mLogoCard;

	/**
	 * Set only in startNewGame, just before finish(). While true, the receiver stops asking for
	 * discoverability, and onDestroy and stopThreads leave the ring and the handler singleton
	 * alive so the game screen can reuse them.
	 */
	private boolean startingNewGame = false;
	/**
	 * Set by setPlayerHostName and cleared by setScreenForInviteFailure. While true, the end of a
	 * discoverable period is not followed by a new discoverability request.
	 */
	private boolean m_invited = false;
	private String m_playerName;
	private String m_hostName;
	/**
	 * Waiting text saved so onConfigurationChanged can restore it. It stays null until an invite
	 * succeeds.
	 */
	private String mWaitingPlayer;

	private BluetoothRing m_BTRing;
	/**
	 * Created in setPlayerHostName, filled by setGameStartInfo and setPlayersAndMatches, and
	 * handed to the game screen as an Intent extra.
	 */
	private GameStartInfo m_gameStartInfo;
	private AlertDialog m_alertDialog;
	private AlertDialog m_discoveryDialog;
	private CheckDiscoverable m_checkDiscoverable;
	private SimpleBtConnectionHandler m_BTConnHandler;
	private WaitForJoinMessages m_waitForJoinMessages;
	/**
	 * Non-null once the join-message thread has started; startWaitForJoinMessages checks it so the
	 * runnable never gets a second thread.
	 */
	private Thread t_waitForJoinMessages;

	private VibrateManager m_vibrateManager;

	private FrameLayout mMainLayout;
	private AdView adview;

	/**
	 * Registered only for ACTION_SCAN_MODE_CHANGED. A missing extra is read as -1, which matches
	 * no scan-mode constant, so neither rule below fires.
	 */
	private BroadcastReceiver m_BTBReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)) {

				int mPreviousScanMode, mCurrentScanMode;

				mPreviousScanMode = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_SCAN_MODE, -1);
				mCurrentScanMode = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, -1);

				// Both switches only log the transition; the decisions follow below.
				switch(mPreviousScanMode){
				case BluetoothAdapter.SCAN_MODE_NONE:
					Log.d("MODO_BT", "PREVIOUS: NONE");
					break;
				case BluetoothAdapter.SCAN_MODE_CONNECTABLE:
					Log.d("MODO_BT", "PREVIOUS: CONNECTABLE");
					break;
				case BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE:
					Log.d("MODO_BT", "PREVIOUS: CONNECTABLE_DISCOVERABLE");	
					break;
				}

				switch (mCurrentScanMode) { 
				case BluetoothAdapter.SCAN_MODE_NONE:
					Log.d("MODO_BT", "CURRENT: NONE");
					break;
				case BluetoothAdapter.SCAN_MODE_CONNECTABLE:
					Log.d("MODO_BT", "CURRENT: CONNECTABLE");
					break;
				case BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE:
					Log.d("MODO_BT", "CURRENT: CONNECTABLE_DISCOVERABLE");
					break;
				} 

				// Bluetooth scanning was turned off: ask for discoverability again
				if(!startingNewGame){
					// This rule does not check m_invited, so it fires even after an invite.
					// Example: previous CONNECTABLE and current NONE lead to a new 300-second
					// request.
					if(mPreviousScanMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE || mPreviousScanMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE){
						if(mCurrentScanMode == BluetoothAdapter.SCAN_MODE_NONE){
							startDiscoverable(300);  
						}
					}
				}

				// Discoverability expired before an invite arrived: ask for it again
				if(!startingNewGame){
					// The current modes this rule and the previous one need differ (CONNECTABLE
					// here, NONE above), so a single broadcast never triggers both requests.
					if(!m_invited){
						if(mPreviousScanMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE){
							if(mCurrentScanMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE){
								startDiscoverable(300);
							}
						}						
					}
				}

			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()");
		setContentView(R.layout.activity_bluetooth_join_game);

		// Keeps the display awake while the player waits for an invite.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Cleared so createWaitForJoinMessages builds a fresh runnable for this instance.
		m_waitForJoinMessages = null;
		m_vibrateManager = VibrateManager.getInstance();

		// Registered before any discoverability request so the first scan-mode change is seen.
		// getReferences must run before setBackGroundByScreenOrientation, which uses mMainLayout.
		registerBTReceiver();
		getReferences();

		setBackGroundByScreenOrientation();

		// Must run before waitForInvite, because the ring and the join-message runnable are both
		// given m_BTConnHandler. On an unsupported device, checkForBTAvailability and
		// startBluetoothThread both call showBluetoothErrorDialog, which reuses one dialog
		// instance.
		createMessageHandler();
		checkForBTAvailability();

		waitForInvite();

		AdManager.loadAd(adview);		//Load an ad
	}

	@Override
	public void onBackPressed() {
		// Goes back to HomeActivity with the app_opened extra and finishes. Because
		// startingNewGame is still false, onDestroy then stops the ring and destroys the handler
		// singleton.
		Intent intent = new Intent(this, HomeActivity.class);
		intent.putExtra("app_opened", true);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterBTReceiver();		
		stopThreads();

		// When a game is starting, the handler singleton is left intact so BluetoothGameScreen can
		// keep using the same connection.
		if(!startingNewGame){
			SimpleBtConnectionHandler.destroyInstance();
			m_BTConnHandler = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();			
	}

	/**
	 * Paired with unregisterBTReceiver in onDestroy.
	 */
	private void registerBTReceiver() {
		Log.d(TAG, "registerBTReceiver()");	
		IntentFilter btFilter = new IntentFilter();
		btFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		registerReceiver(m_BTBReceiver, btFilter);
	}

	@Override
	protected void getReferences() {
		Log.d(TAG, "getReferences()");

		m_join_Game_TextView = (TextView) findViewById(R.id.Join_Game_TextView);
		m_join_Game_Information_Two_TextView = (TextView) findViewById(R.id.Join_Game_Information_Two_TextView);
		m_join_Game_Flash_FrameLayout = (FrameLayout)  findViewById(R.id.Join_Game_Flash_FrameLayout);
		mMainLayout = (FrameLayout) findViewById(R.id.Join_Game_Root_FrameLayout);
		mLogoCard = (ImageView) findViewById(R.id.img_logo_card);		
		adview = (AdView) findViewById(R.id.adView);				//Ad view
	}

	/**
	 * No click listeners are needed; the screen only reacts to Bluetooth events and configuration
	 * changes.
	 */
	@Override
	protected void setEvents() { }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent I) {
		super.onActivityResult(requestCode, resultCode, I);

		if (requestCode == BluetoothRing.REQUEST_ENABLE_BT) {
			if (resultCode == Activity.RESULT_OK) { // OK

				if (m_BTRing == null) {
					m_BTRing = BluetoothRing.getInstance();
					m_BTRing.setHandler(m_BTConnHandler);
					m_BTRing.setAmHost(false); 
					m_BTRing.start();
				}

				m_join_Game_Information_Two_TextView.setText(BluetoothAdapter.getDefaultAdapter().getName());

				startDiscoverable(300); 	

				createWaitForJoinMessages();				
				startWaitForJoinMessages();

			} else {
				showBluetoothErrorDialog();
			}
		} else if(requestCode == BluetoothRing.REQUEST_ENABLE_DISCOVERY){
			if (resultCode == Activity.RESULT_CANCELED) {
				showBluetoothDiscoveryErrorDialog();
			}
		}
	}

	/**
	 * On API 11 and above the background follows the current orientation; older versions always
	 * use the gradient. onConfigurationChanged repeats this with newConfig.orientation.
	 */
	private void setBackGroundByScreenOrientation()
	{
		int currentOrientation = getResources().getConfiguration().orientation;
		if(Build.VERSION.SDK_INT >= 11 )
		{
			if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				mMainLayout.setBackgroundResource(R.drawable.gameplay_bg_landscape);
			}else{
				mMainLayout.setBackgroundResource(R.drawable.gameplay_bg_portrait);
			}
		}else{
			mMainLayout.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.green_gradient_background));
		}
	}

	/**
	 * Restarts the blink on the logo card. It is called at start and after each configuration
	 * change so the animation keeps running.
	 */
	private void resetAnimations()
	{
		// Blink Animation:
		AnimationSet animBlink = AnimationBuilder.buildBlink(0);
		mLogoCard.startAnimation(animBlink);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		// A non-empty mWaitingPlayer means an invite succeeded, so the waiting text is restored
		// and the adapter name stays hidden. Otherwise the adapter name is shown again.
		if(mWaitingPlayer != null && !mWaitingPlayer.isEmpty())
		{
			m_join_Game_Information_Two_TextView.setVisibility(View.INVISIBLE);
			m_join_Game_TextView.setText(mWaitingPlayer);
		}else{
			m_join_Game_Information_Two_TextView.setText(BluetoothAdapter.getDefaultAdapter().getName());
		}
		ScreenUtils.setImmersiveMode(this);		
		resetAnimations();

		int currentOrientation = newConfig.orientation;
		if(Build.VERSION.SDK_INT >= 11 )
		{
			if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				mMainLayout.setBackgroundResource(R.drawable.gameplay_bg_landscape);
			}else{
				mMainLayout.setBackgroundResource(R.drawable.gameplay_bg_portrait);
			}
		}else{
			mMainLayout.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.green_gradient_background));
		}		
		
		AdManager.loadAd(adview);		//Load an ad
	}

	/**
	 * The player name is read before startBluetoothThread because createWaitForJoinMessages passes
	 * m_playerName into the runnable.
	 */
	private void waitForInvite() {
		Log.d(TAG, "waitForInvite()");
		
		m_playerName = MyPlayerProfile.getInstance().getName();		

		startBluetoothThread();
		resetAnimations();
	}

	/**
	 * Chooses the host entry. With 2 players it is always player two. Otherwise it is the player
	 * picked by getPlayerStart: for example, playerStart 3 gives player three's name and address.
	 * Any value other than 2, 3 or 4 leaves both null. setPlayerHostName runs first because it
	 * creates m_gameStartInfo, which the setters below need.
	 */
	public void setGameStartInfo(BluetoothRing.BtMsgStartInfo msgStartInfo) {
		String hostName = null;
		String hostAddress = null;

		if(msgStartInfo.getNumberOfPlayers() == 2){
			hostName = msgStartInfo.getPlayerTwoName();
			hostAddress = msgStartInfo.getPlayerTwoAddress();
		}else{
			switch(msgStartInfo.getPlayerStart()){
				case 2:
					hostName = msgStartInfo.getPlayerTwoName();
					hostAddress = msgStartInfo.getPlayerTwoAddress();
					break;
				case 3:
					hostName = msgStartInfo.getPlayerThreeName();
					hostAddress = msgStartInfo.getPlayerThreeAddress();
					break;
				case 4:
					hostName = msgStartInfo.getPlayerFourName();
					hostAddress = msgStartInfo.getPlayerFourAddress();
					break;
			}
		}

		Log.d(TAG, "Player 1 name/address: " + msgStartInfo.getPlayerOneName() + " / " + msgStartInfo.getPlayerOneAddress());
		Log.d(TAG, "Player 2 name/address: " + msgStartInfo.getPlayerTwoName() + " / " + msgStartInfo.getPlayerTwoAddress());
		Log.d(TAG, "Player 3 name/address: " + msgStartInfo.getPlayerThreeName() + " / " + msgStartInfo.getPlayerThreeAddress());
		Log.d(TAG, "Player 4 name/address: " + msgStartInfo.getPlayerFourName() + " / " + msgStartInfo.getPlayerFourAddress());

		setPlayerHostName(hostName, hostAddress);	 
		m_gameStartInfo.setNumberOfMatches(msgStartInfo.getNumberOfMatches());
		m_gameStartInfo.setNumberOfPlayers(msgStartInfo.getNumberOfPlayers());

		m_gameStartInfo.setPlayerOneData(msgStartInfo.getPlayerOneName(), 
				msgStartInfo.getPlayerOneAddress(), 
				msgStartInfo.getPlayerOneScore(), 
				msgStartInfo.getPlayerOnePhoto());

		m_gameStartInfo.setPlayerTwoData(msgStartInfo.getPlayerTwoName(), 
				msgStartInfo.getPlayerTwoAddress(), 
				msgStartInfo.getPlayerTwoScore(),
				msgStartInfo.getPlayerTwoPhoto());

		// Players three and four are copied only for a 4-player game; in a 2-player game those
		// slots are left unset.
		if(m_gameStartInfo.getNumberOfPlayers() == 4 ){

			m_gameStartInfo.setPlayerThreeData(msgStartInfo.getPlayerThreeName(), 
					msgStartInfo.getPlayerThreeAddress(),
					msgStartInfo.getPlayerThreeScore(), 
					msgStartInfo.getPlayerThreePhoto());

			m_gameStartInfo.setPlayerFourData(msgStartInfo.getPlayerFourName(), 
					msgStartInfo.getPlayerFourAddress(), 
					msgStartInfo.getPlayerFourScore(), 
					msgStartInfo.getPlayerFourPhoto());

		}
		m_gameStartInfo.setPlayerStart(msgStartInfo.getPlayerStart());
	}

	/**
	 * Stops the discoverability check and marks the device as invited, so the receiver no longer
	 * renews discoverability when a period ends. An existing GameStartInfo is kept rather than
	 * replaced.
	 */
	public void setPlayerHostName(String hostName, String hostAddress) {
		stopCheckDiscoverableThread();		

		m_invited = true;
		m_hostName = hostName;

		if(m_gameStartInfo == null){
			m_gameStartInfo = new GameStartInfo();
		}
	}

	/**
	 * Expects m_gameStartInfo to exist already, which means setPlayerHostName or setGameStartInfo
	 * has run first.
	 */
	public void setPlayersAndMatches(int numberOfPlayers, int numberOfMatches) {
		m_gameStartInfo.setNumberOfPlayers(numberOfPlayers);
		m_gameStartInfo.setNumberOfMatches(numberOfMatches);		
	}
	
	public void setScreenForInviteFailure() {		
		Toast.makeText(this, getResources().getText(R.string.invite_error), Toast.LENGTH_SHORT).show();
		// Clearing the flag lets the receiver renew discoverability again, so the device can
		// receive another invite.
		m_invited = false;
	}
	
	/**
	 * @brief Update the UI for an invitation success
	 */
	public void setScreenForInviteSuccess() {
		// Saved for onConfigurationChanged. The white frame fades over 700 ms as a flash, together
		// with a vibration.
		mWaitingPlayer = getString(R.string.waiting_for_game_start);
		m_vibrateManager.trucoVibration();

		AnimationSet animFlash = AnimationBuilder.buildFade(700, 0,true);
		m_join_Game_Flash_FrameLayout.setBackgroundColor(Color.WHITE);
		m_join_Game_Flash_FrameLayout.startAnimation(animFlash);

		m_join_Game_Information_Two_TextView.setVisibility(View.INVISIBLE);
		m_join_Game_TextView.setText(mWaitingPlayer);
	}
	
	/**
	 * @brief Update the UI for an invitation success
	 * @param players Players appended to the waiting text
	 */
	public void setScreenForInviteSuccess(String players) {
		// Appends the player list after one space, for example the waiting text followed by " "
		// and the names. Unlike the no-argument overload, it does not vibrate or flash.
		mWaitingPlayer = getString(R.string.waiting_for_game_start) + " "
				+ players;
		m_join_Game_TextView.setText(mWaitingPlayer);
		m_join_Game_Information_Two_TextView.setVisibility(View.INVISIBLE);
	}

	private void showBluetoothDiscoveryErrorDialog() {
		// Built once and reused on later calls. Because it cannot be cancelled, the only way out
		// is OK, which opens HomeActivity and finishes this activity.
		if(m_discoveryDialog == null){
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setCancelable(false).setMessage(getResources().getString(R.string.could_not_activate_discoverable)).setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent intent = new Intent(BluetoothJoinGameScreen.this, HomeActivity.class);
					intent.putExtra("app_opened", true);
					startActivity(intent);
					finish();
				}
			}
					);	
			m_discoveryDialog = b.create();
		}
		m_discoveryDialog.show();		
	}

	private void showBluetoothErrorDialog() {
		// Same single-instance, non-cancelable pattern as the discovery dialog, used when
		// Bluetooth is unsupported, cannot be enabled, or the adapter cannot be named.
		if(m_alertDialog == null){
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setCancelable(false).setMessage(getResources().getString(R.string.could_not_activate_bt)).setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent intent = new Intent(BluetoothJoinGameScreen.this, HomeActivity.class);
					intent.putExtra("app_opened", true);
					startActivity(intent);
					finish();
				}
			}
					);		    
			m_alertDialog = b.create();			
		}
		m_alertDialog.show();
	}

	private void createMessageHandler() {
		Log.d(TAG, "createMessageHandler()");

		// Get message handler from the singleton.
		m_BTConnHandler = SimpleBtConnectionHandler.getInstance();
		// Makes this activity the handler's join screen and clears its game-screen and
		// create-game-screen references on the shared singleton.
		m_BTConnHandler.setBluetoothJoinGameScreen(this);
		m_BTConnHandler.removeBluetoothGameScreen();
		m_BTConnHandler.removeBluetoothCreateGameScreen();
		m_BTConnHandler.setContext(this);
	}

	private void createWaitForJoinMessages() {
		// Built only once. It reads m_BTRing, so both callers run it after the ring has been
		// started. The score is passed as a String.
		if(m_waitForJoinMessages == null){
			m_waitForJoinMessages = new WaitForJoinMessages(this);	
			m_waitForJoinMessages.setContext(this);
			m_waitForJoinMessages.setHandler(m_BTConnHandler);
			m_waitForJoinMessages.setPlayerName(m_playerName);
			m_waitForJoinMessages.setPlayerScore(String.valueOf(MyPlayerProfile.getInstance().getScore()));
			m_waitForJoinMessages.setBluetoothRing(m_BTRing);
			m_waitForJoinMessages.setPlayerPhoto(MyPlayerProfile.getInstance().getPhotoDrawable());
		}		
	}
	

	private void checkForBTAvailability() {
		Log.d(TAG, "checkForBTAvailability()");

		// Only shows the dialog and does not stop onCreate; startBluetoothThread checks support
		// again and skips the Bluetooth setup.
		if (!BluetoothRing.checkIfDeviceSupportsBluetooth()) {
			showBluetoothErrorDialog();
		}
	}

	public void closeActivity() {
		// Only when the adapter is still enabled does this toast a lost connection and return
		// home. With Bluetooth off, the call does nothing.
		if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			Toast.makeText(this, R.string.connection_lost, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, HomeActivity.class);
			intent.putExtra("app_opened", true);
			startActivity(intent);
			finish();
		}
	}

	private void startBluetoothThread() {
		Log.d(TAG, "startBluetoothThread()");

		// Three outcomes: unsupported shows the error dialog, disabled asks the user to enable
		// Bluetooth (the rest continues in onActivityResult), and enabled sets everything up here.
		if (!BluetoothRing.checkIfDeviceSupportsBluetooth()) {
			showBluetoothErrorDialog();
		}
		else {
			if (!BluetoothRing.checkIfBluetoothIsEnabled()) {
				BluetoothRing.enableBluetooth(this);
			}
			else {				
				if (m_BTRing == null) {
					Log.d(TAG, "startBluetoothThread() - m_BTRing is NULL ");
					m_BTRing = BluetoothRing.getInstance();
					
					// A Java Thread can be started only once, so a ring singleton that is already
					// running is destroyed and replaced with a fresh instance before start().
					if(m_BTRing.isAlive()){
						Log.d(TAG, "startBluetoothThread() - m_BTRing is alive. Stopping it. ");
						stopBTThread();
						m_BTRing = BluetoothRing.getInstance();
					}
					
					m_BTRing.setHandler(m_BTConnHandler);
					m_BTRing.setAmHost(false); 
					m_BTRing.start();
					
					Log.d(TAG, "startBluetoothThread() - m_BTRing.start() called."); 
				}

				String btName = null;

				// Uses the adapter name if it is not blank. Otherwise it tries to set a fixed
				// name, and if that fails it shows the error dialog and leaves btName null.
				if(BluetoothAdapter.getDefaultAdapter().getName() != null 
						&& !BluetoothAdapter.getDefaultAdapter().getName().trim().isEmpty()){
					btName = BluetoothAdapter.getDefaultAdapter().getName();
				}else{
					if(BluetoothAdapter.getDefaultAdapter().setName("SmartTruco")){
						btName = "SmartTruco";
					}else{
						showBluetoothErrorDialog();
					}
				}

				m_join_Game_Information_Two_TextView.setText(btName);

				// Asks only when the device is not already discoverable; later expiries are
				// handled by the scan-mode receiver.
				if(BluetoothAdapter.getDefaultAdapter().getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE){
					startDiscoverable(300); 
				}
				
				createWaitForJoinMessages();
				startWaitForJoinMessages();
			}
		}
	}

	/**
	 * Opens the system discoverability prompt. Every caller here passes 300 seconds, and the
	 * answer arrives in onActivityResult under REQUEST_ENABLE_DISCOVERY.
	 */
	private void startDiscoverable(int numberOfSeconds) { 
		Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, numberOfSeconds);
		startActivityForResult(discoverableIntent, BluetoothRing.REQUEST_ENABLE_DISCOVERY);
	}

	public void startNewGame() {
		// Detach this activity from the connection handler before leaving.
		m_BTConnHandler.setBluetoothJoinGameScreen(null);
		Intent intentStartGame = new Intent(this, BluetoothGameScreen.class);
		// Needs m_gameStartInfo to be filled already. The origin class travels with it to the game
		// screen.
		m_gameStartInfo.setOriginGameClass(this.getClass());
		intentStartGame.putExtra("br.com.zenlato.smartTruco.multiplayer.game.activity.GAME_START_INFO", m_gameStartInfo);
		intentStartGame.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intentStartGame);
		
		// Disable the Activity transition animation
		overridePendingTransition(0, 0);
		
		// Set before finish() so that onDestroy, which runs afterwards, keeps the ring and the
		// handler singleton alive.
		startingNewGame = true;
		finish(); 
	}
	
	private void startWaitForJoinMessages() {
		Log.d(TAG, "startWaitForJoinMessages()."); 
		
		// Guards against starting a second thread when both onActivityResult and
		// startBluetoothThread reach this call.
		if (t_waitForJoinMessages == null) {
			t_waitForJoinMessages = new Thread(m_waitForJoinMessages);
			t_waitForJoinMessages.start();
		}		
	}

	public void stopBTThread() {
		Log.d(TAG, "IMPORTANT: stopBTThread()");
		
		// Destroys the ring and its singleton so the next getInstance returns a new, startable
		// ring.
		if (m_BTRing != null) {
			m_BTRing.destroyBluetoothRing();
			BluetoothRing.destroyInstance();
			m_BTRing = null;
		}
	}

	private void stopCheckDiscoverableThread() {
		if (m_checkDiscoverable != null) {
			m_checkDiscoverable.stopThread();
		}
	}

	private void stopThreads() {		
		// The ring survives when a game is starting; the discoverability check and the
		// join-message thread are stopped in every case.
		if(!startingNewGame){
			stopBTThread();
		}

		stopCheckDiscoverableThread();
		stopWaitForJoinMessagesThread();
	}

	private void stopWaitForJoinMessagesThread() {
		// Stops the runnable only if its thread was actually created.
		if (t_waitForJoinMessages != null && m_waitForJoinMessages != null) {
			m_waitForJoinMessages.stopThread();
		}		
	}

	private void unregisterBTReceiver() {
		if(m_BTBReceiver != null){
			unregisterReceiver(m_BTBReceiver);
		}
		// Nulling the receiver after unregistering makes a second call a no-op; unregistering the
		// same receiver twice would throw IllegalArgumentException.
		m_BTBReceiver = null;
	}


	// Shows a debug toast.
	public void updateUI()
	{
		Toast.makeText(this, "CHEGOU!!!!", Toast.LENGTH_LONG).show();
	}

}
