/*
 * Runs the host side of a Bluetooth truco lobby. It starts a BluetoothRing as host and lets the
 * user tap empty player slots to pick nearby devices. A BroadcastReceiver fills the device list
 * from discovery, and each chosen device is invited on its own WaitForPlayerName thread.
 * SimpleBtConnectionHandler calls back into setPlayerSlot with each joiner's name, score and
 * photo. Once every slot is filled, the play button sends a per-player start message on a
 * background thread and reports the result through m_Handler to the UI thread. startNewGame then
 * hands the ring over to BluetoothGameScreen.
 */
package br.com.zenlato.smartTruco.ui.activities.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenlato.smartTruco.MainApplication;
import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.animation.AnimationBuilder;
import br.com.zenlato.smartTruco.core.bluetooth.local.BluetoothRing;
import br.com.zenlato.smartTruco.core.bluetooth.local.BluetoothRing.BtMsgGame;
import br.com.zenlato.smartTruco.core.bluetooth.local.BluetoothRing.BtMsgStartInfo;
import br.com.zenlato.smartTruco.core.bluetooth.local.createGame.WaitForPlayerName;
import br.com.zenlato.smartTruco.core.bluetooth.local.serializable.GameStartInfo;
import br.com.zenlato.smartTruco.core.bluetooth.simple.local.SimpleBtConnectionHandler;
import br.com.zenlato.smartTruco.model.MyPlayerProfile;
import br.com.zenlato.smartTruco.ui.activities.BaseActivity;
import br.com.zenlato.smartTruco.ui.activities.HomeActivity;
import br.com.zenlato.smartTruco.ui.dialogs.DialogBuilder;
import br.com.zenlato.smartTruco.util.AdManager;
import br.com.zenlato.smartTruco.util.ScreenUtils;
import br.com.zenlato.smartTruco.ui.view.UserProfileView;

import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Handler.Callback so that results from the send thread reach handleMessage on the UI
 * thread.
 */
public class BluetoothCreateGameScreen extends BaseActivity implements Callback {

	/**
	 * Message codes for m_Handler, posted by sendGameStartResultMessage and switched on in
	 * handleMessage.
	 */
	private static final int MESSAGE_GAME_START_FAIL = 0;
	private static final int MESSAGE_GAME_START_SUCCESS = 1;

	private static final String TAG = "CreateGameScreen";

	// BT Device screen objects
	private Button mPlayButton;
	/**
	 * Discovered devices, kept in the same order as the strings in mBTDeviceAdapter. A list row
	 * position is used directly as an index into this list, so both are added to together and
	 * cleared together.
	 */
	private ArrayList<BluetoothDevice> mBTDeviceList;
	private ArrayAdapter<String> mBTDeviceAdapter;
	private LinearLayout mDeviceListLinearLayout;
	private ListView mDeviceListView;

	// Various Bluetooth variables
	private BluetoothRing mBTRing;
	/**
	 * Shared singleton that routes ring traffic. It is destroyed in onDestroy unless a game is
	 * being started.
	 */
	private SimpleBtConnectionHandler mBTConnHandler;
	private AlertDialog m_alertDialog;
	private AlertDialog m_startGameAlertDialog;
	/**
	 * Slot data for the partner seat, filled by setPlayerSlot. In a two-player game these fields
	 * hold the single opponent, who is drawn in slot 3. A non-null address or name here marks a
	 * connection as established, and parseBTError and showConnectionError rely on that.
	 */
	private String m_BTDevicePlayerTwoAddress = null;
	private String m_BTDevicePlayerTwoName = null;
	private String m_BTDevicePlayerTwoScore = null;

	/**
	 * Slot data for the first opponent in a four-player game.
	 */
	private String m_BTDevicePlayerThreeAddress = null;
	private String m_BTDevicePlayerThreeName = null;
	private byte[] m_BTDevicePlayerThreePhoto;
	private String m_BTDevicePlayerThreeScore;
	/**
	 * Slot data for the second opponent in a four-player game.
	 */
	private String m_BTDevicePlayerFourAddress = null;
	private String m_BTDevicePlayerFourName = null;
	private byte[] m_BTDevicePlayerFourPhoto;
	private String m_BTDevicePlayerFourScore;

	/**
	 * Set just before BluetoothGameScreen is launched. It keeps onDestroy from tearing down the
	 * ring and connection handler, and it stops the receiver from re-enabling Bluetooth.
	 */
	private boolean startingNewGame = false;
	/**
	 * Row of the tapped device, or -1 when nothing is selected.
	 */
	private int mSelectedItem;

	// Handles main menu button touches while displaying the bluetooth list of
	// devices
	private boolean btListVisible = false;
	// Handles bluetooth's BroadcastReceiver
	private BroadcastReceiver m_BTBReceiver = null;
	/**
	 * Slot (2, 3 or 4) whose invite button was tapped last. setPlayerSlot uses it in four-player
	 * mode to decide which seat an incoming reply fills. It stays -1 until an invite button is
	 * tapped.
	 */
	private int playerNumber = -1;
	private int mNumberOfPlayers, mNumberOfMatches;
	private byte[] m_BTDevicePlayerTwoPhoto;
	private String mPlayerName;
	private FrameLayout mMainLayout;
	private ImageView mCloseBluetoothListButton;
	private UserProfileView mUserProfile1, mUserProfile2, mUserProfile3,
			mUserProfile4;
	/**
	 * Fill flags for slots 2, 3 and 4. In two-player mode only thirdPlayer is used, because the
	 * opponent occupies slot 3.
	 */
	boolean secondPlayer = false, thirdPlayer = false, fourthPlayer = false;
	private AdView adview;
	/**
	 * True while the device list was opened from an invite button and not yet dismissed, so
	 * refreshUI can reopen it after a configuration change.
	 */
	boolean popupIsOpen = false;
	private Dialog m_connectingDialog;
	/**
	 * Addresses already handed to a WaitForPlayerName thread. The list only grows.
	 */
	List<String> invitedPlayers = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order below matters. The extras give the player count and name used by the profile
		// and slot setup, and mBTConnHandler must exist before the ring is given it as its
		// handler.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetooth_create_game);
		// The layout is shared with BluetoothCreateGameActivity: this screen shows its own slots.
		findViewById(R.id.bluetooth_create_slots).setVisibility(View.GONE);
		findViewById(R.id.bluetooth_create_screen_slots).setVisibility(View.VISIBLE);

		// Keeps the screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// NumberOfPlayers defaults to 0 if the extra is missing. Any value other than 2 takes the
		// four-player layout.
		getExtras();

		MainApplication app = (MainApplication) getApplicationContext();
		app.setCurrentActivity(this);

		// initializeUserProfile writes mPlayerName into the view, so it must run after getExtras.
		initializeUserProfile();
		createHandler();
		registerBTReceiver();
		createMessageHandler();
		createLists();
		setScreen(mNumberOfPlayers);
		// Needs mBTConnHandler and mNumberOfPlayers, which createMessageHandler and getExtras have
		// already set.
		startBluetoothThread();

		// Define background based on orientation
		int orientation = getResources().getConfiguration().orientation;

		// mMainLayout is assigned in getReferences, so that lookup must have happened before this
		// point.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mMainLayout.setBackgroundResource(R.drawable.gameplay_bg_landscape);
			}
			else {
				mMainLayout.setBackgroundResource(R.drawable.gameplay_bg_portrait);
			}
		}
		else {
			mMainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_gradient_background));
		}

		AdManager.loadAd(adview);
	}

	@Override
	protected void onDestroy() {
		// When startingNewGame is true the ring and connection handler are left running for the
		// game screen that was just launched.
		super.onDestroy();

		Log.d(TAG, "ATTENTION: onDestroy()");
		unregisterBTReceiver();

		if (startingNewGame == false) {
			stopBTThread();
			SimpleBtConnectionHandler.destroyInstance();
			mBTConnHandler = null;
		}
		// Clears pending start results and the delayed launch runnable, then nulls the handler.
		// sendGameStartResultMessage checks for the null and drops late results from the send
		// thread.
		m_Handler.removeCallbacksAndMessages(null);
		m_Handler = null;
	}

	/**
	 * Looks up views and sets the invite images on the three empty slots: the partner slot gets
	 * invite_friend and both opponent slots get invite_enemy.
	 */
	@Override
	protected void getReferences() {
		mMainLayout = (FrameLayout) findViewById(R.id.root_layout_bluetooth_create);
		mCloseBluetoothListButton = (ImageView) findViewById(R.id.bluetooth_close_button);
		mPlayButton = (Button) findViewById(R.id.Create_Game_Play_Button);
		mDeviceListLinearLayout = (LinearLayout) findViewById(R.id.Waiting_Players_Choose_BTDevice_LinearLayout);
		mDeviceListView = (ListView) findViewById(R.id.Waiting_Players_Choose_BTDevice_ListView);
		mUserProfile2 = (UserProfileView) findViewById(R.id.person_photo_view_2);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mUserProfile2.setBackgroundImage(R.drawable.invite_friend);
		}
		else {
			mUserProfile2.setBackgroundImage(R.drawable.invite_friend);
		}

		mUserProfile3 = (UserProfileView) findViewById(R.id.person_photo_view_3);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mUserProfile3.setBackgroundImage(R.drawable.invite_enemy);
		}
		else {
			mUserProfile3.setBackgroundImage(R.drawable.invite_enemy);
		}

		mUserProfile4 = (UserProfileView) findViewById(R.id.person_photo_view_4);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mUserProfile4.setBackgroundImage(R.drawable.invite_enemy);
		}
		else {
			mUserProfile4.setBackgroundImage(R.drawable.invite_enemy);
		}

		adview = (AdView) findViewById(R.id.adView);
	}

	@Override
	protected void setEvents() {
		// Tapping a device records its row, closes the list, and then invites the device.
		// processSelection reads mSelectedItem, so the assignment must come first.
		mDeviceListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				mSelectedItem = position;
				popupIsOpen = false;
				returnFromBTDeviceList();
				processSelection();
			}

		});

		// The close button hides the list without inviting anyone.
		mCloseBluetoothListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupIsOpen = false;
				returnFromBTDeviceList();
			}
		});

		// One shared listener serves all three slots and tells them apart by view identity.
		InviteButtonListener invListener = new InviteButtonListener();
		mUserProfile2.setOnClickListener(invListener);
		mUserProfile3.setOnClickListener(invListener);
		mUserProfile4.setOnClickListener(invListener);
	}

	/*
	 * Initialization routines
	 */
	private void getExtras() {
		// getIntExtra returns 0 for either count when the extra is absent. mPlayerName may be
		// null.
		mNumberOfPlayers = getIntent().getIntExtra("NumberOfPlayers", 0);
		mNumberOfMatches = getIntent().getIntExtra("NumberOfMatches", 0);
		mPlayerName = getIntent().getStringExtra("BluetoothUserName");
	}

	/**
	 * Fills slot 1 with the local player's name, score and photo. It is rebuilt from scratch each
	 * time because onConfigurationChanged inflates a fresh layout.
	 */
	private void initializeUserProfile() {
		mUserProfile1 = (UserProfileView) findViewById(R.id.person_photo_view_1);
		FrameLayout container = (FrameLayout) mUserProfile1
				.findViewById(R.id.user_content_container);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(15, 0, 0, 0);
		// Removes the slot's placeholder content before the info view is added, so repeated calls
		// never stack two info views.
		container.removeAllViews();

		View mContent = getLayoutInflater().inflate(R.layout.user_info_content,
				null);
		TextView userName = (TextView) mContent.findViewById(R.id.user_name);
		userName.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		userName.setText(mPlayerName);

		TextView userScore = (TextView) mContent.findViewById(R.id.user_score);
		userScore.setGravity(Gravity.LEFT);
		userScore.setText(MyPlayerProfile.getInstance().getScore() + " "
				+ getString(R.string.user_points_suffix));

		mUserProfile1.setUserPhoto(MyPlayerProfile.getInstance().getPhotoDrawable());
		container.addView(mContent, params);
		mUserProfile1.invalidate();
	}

	/**
	 * Binds the handler to this activity's looper with this object as callback, so handleMessage
	 * runs on the UI thread.
	 */
	private void createHandler() {
		m_Handler = new Handler(this);
	}

	/**
	 * Listens for scan mode changes, so Bluetooth can be re-enabled if it drops, and for
	 * discovered devices, so the list can be filled.
	 */
	private void registerBTReceiver() {
		IntentFilter btIntentFilter = new IntentFilter();
		m_BTBReceiver = new BluetoothReceiver();
		btIntentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		btIntentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		this.registerReceiver(this.m_BTBReceiver, btIntentFilter);
	}

	/**
	 * Registers this screen with the shared connection handler and detaches the join and game
	 * screens, so replies are delivered only here.
	 */
	private void createMessageHandler() {
		mBTConnHandler = SimpleBtConnectionHandler.getInstance();
		mBTConnHandler.setBluetoothCreateGameScreen(this);
		mBTConnHandler.removeBluetoothGameScreen();
		mBTConnHandler.removeBluetoothJoinGameScreen();
		mBTConnHandler.setContext(this);
	}

	/**
	 * Starts with empty lists, no selection and no filled slots.
	 */
	private void createLists() {
		mBTDeviceList = new ArrayList<BluetoothDevice>();
		mBTDeviceAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1);
		mSelectedItem = -1;
		m_BTDevicePlayerTwoAddress = null;
		m_BTDevicePlayerThreeAddress = null;
		m_BTDevicePlayerFourAddress = null;
	}

	/**
	 * Clears the device rows and their adapter strings together so that positions stay aligned.
	 */
	private void clearLists() {
		mBTDeviceList.clear();
		mBTDeviceAdapter.clear();
		mSelectedItem = -1; // Initially no item selected
	}

	/**
	 * The play button stays disabled until setPlayerSlot or refreshUI sees every required slot
	 * filled.
	 */
	private void setScreen(int numberOfPlayers) {
		mPlayButton.setEnabled(false);

		// Initially no animation
		AnimationSet animBlink = AnimationBuilder.buildNoAnimation(0);

		if (numberOfPlayers == 2) {

			setScreenForTwoPlayers(animBlink);

		}
		else {

			setScreenForFourPlayers(animBlink);
		}

	}

	/**
	 * If Bluetooth is off, enableBluetooth is passed this activity and the ring setup resumes in
	 * onActivityResult with REQUEST_ENABLE_BT. If the device has no Bluetooth, an error dialog
	 * sends the user home.
	 */
	private void startBluetoothThread() {
		if (BluetoothRing.checkIfDeviceSupportsBluetooth()) {
			if (!BluetoothRing.checkIfBluetoothIsEnabled()) {
				BluetoothRing.enableBluetooth(this);
			}
			else {
				// Only one ring is started per screen. The null check keeps a second call from
				// starting it again.
				if (this.mBTRing == null) {
					mBTRing = BluetoothRing.getInstance();

					// A ring still running from an earlier session is destroyed through
					// stopBTThread, and a new instance is then taken, because a started thread
					// cannot be started again.
					if (this.mBTRing.isAlive()) {
						stopBTThread();
						this.mBTRing = BluetoothRing.getInstance();
					}

					// The ring is set up as host for the chosen player count before start, so it
					// reports to the connection handler from its first message on.
					mBTRing.setHandler(mBTConnHandler);
					mBTRing.setAmHost(true);
					mBTRing.setNumberOfPlayers(this.mNumberOfPlayers);
					mBTRing.start();
				}
			}
		}
		else {
			showBluetoothErrorDialog();
		}
	}

	/*
	 * Display screen procedures
	 */

	private void openBluetoothListDevices(int playerNumber, int duration) {
		// Opens the device list for the given slot and starts discovery once the show animation
		// ends.
		Log.d(TAG, "openBluetoothListDevices(). Player number = "
				+ playerNumber);
		// Old results are dropped because every opening begins a new discovery. The no-devices
		// label is hidden until discovery reports again.
		clearLists();
		hideNoDevicesLabel();
		// Remembered for setPlayerSlot, which fills whichever slot was opened most recently.
		this.playerNumber = playerNumber;
		mDeviceListView.setAdapter(mBTDeviceAdapter);

		AnimationSet anim = AnimationBuilder.buildShowBTList(0, duration);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Discovery starts only after the animation finishes, so the list is visible
				// before any ACTION_FOUND results arrive.
				mDeviceListLinearLayout.setVisibility(View.VISIBLE);

				BluetoothAdapter btAdapter = BluetoothAdapter
						.getDefaultAdapter();
				findViewById(R.id.progress_container).setVisibility(View.VISIBLE);
				// Now let's start discovering Bluetooth devices that are in
				// range

				// If still discovering, cancels the process
				if (btAdapter.isDiscovering()) {
					// A discovery still in progress is cancelled first so that startDiscovery
					// begins a new scan.
					btAdapter.cancelDiscovery();
				}

				btAdapter.startDiscovery();
			}
		});
		mDeviceListLinearLayout.startAnimation(anim);
		// Lets onBackPressed close the list instead of leaving the screen.
		btListVisible = true;
	}

	/**
	 * Stops discovery and slides the list away, making it invisible only when the hide animation
	 * ends.
	 */
	private void returnFromBTDeviceList() {

		btListVisible = false;

		// If still discovering, cancels the process
		BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
		if (defaultAdapter.isDiscovering()) {
			defaultAdapter.cancelDiscovery();
		}

		AnimationSet anim = AnimationBuilder.buildHideBTList(0, 500);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				mDeviceListLinearLayout.setVisibility(View.INVISIBLE);
			}
		});
		mDeviceListLinearLayout.startAnimation(anim);
	}

	/*
	 * BT messaging routines
	 */
	private void processSelection() {
		// Invites the tapped device on a separate WaitForPlayerName thread. That thread gets the
		// current slot addresses and player count, and the reply comes back through mBTConnHandler
		// to setPlayerSlot.
		Log.d(TAG, "processSelection() starting.");

		// Retrieve the selected Bluetooth device
		BluetoothDevice selectedDevice = mBTDeviceList.get(mSelectedItem);

		// Send message to selected phone indicating match and game details
		WaitForPlayerName wait = new WaitForPlayerName();

		wait.setHandler(mBTConnHandler);
		wait.setPlayerName(mPlayerName);
		wait.setSelectedDevice(selectedDevice);
		// Slots still empty are passed as null addresses.
		wait.setBTDevicePlayerTwo(m_BTDevicePlayerTwoAddress);
		wait.setBTDevicePlayerThree(m_BTDevicePlayerThreeAddress);
		wait.setBTDevicePlayerFour(m_BTDevicePlayerFourAddress);
		wait.setNumberOfPlayers(mNumberOfPlayers);

		// The invited list is passed only the first time an address is chosen. Picking the same
		// device again does not add a duplicate entry.
		if (!invitedPlayers.contains(selectedDevice.getAddress())) {
			invitedPlayers.add(selectedDevice.getAddress());
			wait.setInvitedPlayers(invitedPlayers);
		}

		wait.setBTRing(this.mBTRing);
		// Runs off the UI thread because waiting for the remote player would block the screen.
		Thread waitThread = new Thread(wait);
		waitThread.start();
	}

	/*
	 * This method is called whenever a device is found through bluetooth's
	 * BroadcastReceiver. If the device has already been invited, it should not
	 * be displayed in this creation game list.
	 */
	private boolean checkIfBTAddressHasAlreadyBeenInvited(String btAddress) {
		// Compares the address with the three slot addresses, ignoring case, and skips empty
		// (null) slots. For example, with only the slot 2 address set to an equal address, the
		// first clause is false, so the method returns true and the receiver leaves that device
		// out of the list.
		boolean hasBeenInvited = false;

		Log.d(TAG, "checkIfBTAddressHasAlreadyBeenInvited()");

		if ((m_BTDevicePlayerTwoAddress == null || !m_BTDevicePlayerTwoAddress
				.equalsIgnoreCase(btAddress))
				&& (m_BTDevicePlayerThreeAddress == null || !m_BTDevicePlayerThreeAddress
						.equalsIgnoreCase(btAddress))
				&& (m_BTDevicePlayerFourAddress == null || !m_BTDevicePlayerFourAddress
						.equalsIgnoreCase(btAddress))) {

			Log.d(TAG, "checkIfBTAddressHasAlreadyBeenInvited() returning FALSE");
		}
		else {
			hasBeenInvited = true;
		}
		return hasBeenInvited;
	}

	/**
	 * Rebuilds the whole screen from saved state after a rotation: the slots, the filled players,
	 * the open device list and the progress or no-devices state.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A fresh layout brings back the placeholder slots, so the slot visibility toggles and
		// profile content must be applied again below.
		setContentView(mLayoutResId);
		findViewById(R.id.bluetooth_create_slots).setVisibility(View.GONE);
		findViewById(R.id.bluetooth_create_screen_slots).setVisibility(View.VISIBLE);

		int orientation = newConfig.orientation;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mMainLayout.setBackgroundResource(R.drawable.gameplay_bg_landscape);
			}
			else {
				mMainLayout.setBackgroundResource(R.drawable.gameplay_bg_portrait);
			}
		}
		else {
			mMainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_gradient_background));
		}

		// setScreen disables the play button again, and refreshUI then re-enables it if all slots
		// are filled.
		initializeUserProfile();
		setScreen(mNumberOfPlayers);
		refreshUI();
		ScreenUtils.setImmersiveMode(this);
		// Restores the discovery indicators to match mBTDeviceList and labelVisibility, since the
		// new layout shows their defaults.
		refreshProgressBarOnBluetoothDiscovery();
		AdManager.loadAd(adview);
	}

	/**
	 * With devices already found, the spinner is hidden. With none found, the no-devices label is
	 * restored only if it was showing before the rotation.
	 */
	private void refreshProgressBarOnBluetoothDiscovery() {
		if (!mBTDeviceList.isEmpty()) {
			hideProgressBar();
		}
		else if (isNoDeviceLabelVisible()) {
			showNoDevicesLabel();
		}
	}

	/**
	 * Tracks whether the no-devices label is shown, because the view state is lost when the layout
	 * is replaced.
	 */
	private boolean labelVisibility;

	private boolean isNoDeviceLabelVisible() {
		return labelVisibility;
	}

	/**
	 * Public so that other code can check whether discovery has found anything yet.
	 */
	public boolean isDeviceListEmpty() {
		return mBTDeviceList.isEmpty();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false for unknown codes lets the message go on to the handler's own handling.
		boolean result = true;

		switch (msg.what) {
			case MESSAGE_GAME_START_FAIL: {
				showStartGameErrorDialog();
				break;
			}

			case MESSAGE_GAME_START_SUCCESS: {
				startNewGame();
				break;
			}

			default: {
				result = false;
			}
		}

		return result;
	}

	/*
	 * Activity results and other overrides
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Continues startBluetoothThread after the enable-Bluetooth request. The ring is started
		// only if it is not already running. Any non-OK result shows the error dialog.
		if (requestCode == BluetoothRing.REQUEST_ENABLE_BT) {
			if (resultCode == Activity.RESULT_OK) {
				if (mBTRing == null) {
					mBTRing = BluetoothRing.getInstance();
					mBTRing.setHandler(mBTConnHandler);
					mBTRing.setAmHost(true);
					mBTRing.setNumberOfPlayers(mNumberOfPlayers);
					mBTRing.start();
				}
			}
			else {
				showBluetoothErrorDialog();
			}
		}
	}

	/**
	 * A back press while the device list is open only closes the list. Otherwise the user goes to
	 * the home activity with app_opened set and this screen finishes.
	 */
	public void onBackPressed() {
		if (btListVisible == true) {
			returnFromBTDeviceList();
		}
		else {
			Intent homeIntent = new Intent(this, HomeActivity.class);
			homeIntent.putExtra("app_opened", true);
			startActivity(homeIntent);
			finish();

			super.onBackPressed();
		}
	}

	/*
	 * BT messaging routines
	 */
	public void parseBTError() {
		// Means the connection was made already, so this is a connection loss
		if (m_BTDevicePlayerTwoAddress != null
				|| m_BTDevicePlayerTwoName != null) {
			Toast.makeText(this, R.string.connection_lost, Toast.LENGTH_SHORT).show();

			Intent homeIntent = new Intent(this, HomeActivity.class);
			homeIntent.putExtra("app_opened", true);
			startActivity(homeIntent);
			finish();
		}
	}

	private void sendGameStartFailMessage() {
		sendGameStartResultMessage(false);
	}

	/**
	 * Turns a profile photo into JPEG bytes at quality 100 for sending. A null drawable throws
	 * NullPointerException inside the try and yields the one-byte array {0}. bytesToDrawable
	 * treats any array of length 1 or less as no photo, so the other side shows the default image.
	 */
	public static byte[] drawable2byte(Drawable drawable) {
		byte[] photo;
		try {
			Bitmap image = ((BitmapDrawable) drawable).getBitmap();

			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			photo = outputStream.toByteArray();

		} catch (NullPointerException e) {
			photo = new byte[] { 0 };
		}

		return photo;
	}

	/**
	 * Dismissed from the delayed launch in startNewGame. A dialog that is not showing is left
	 * alone.
	 */
	public void hideConnectingDialog() {
		if (m_connectingDialog != null && m_connectingDialog.isShowing()) {
			m_connectingDialog.dismiss();
		}
	}

	/**
	 * Shows a blocking dialog and then sends every joined player a start message on a background
	 * thread, so the Bluetooth writes do not block the UI. Each player's message lists the four
	 * players starting with that player, in the host's seat order, and setPlayerStart gives the
	 * host's place in that list. The first failed send stops the sequence and posts a failure.
	 */
	private void sendGameStartMessages() {

		Log.d(TAG, "sendGameStartMessages()");
		String startGame = getString(R.string.starting_game);

		// The dialog stays up until hideConnectingDialog runs during the launch. The failure
		// dialog from handleMessage opens on top of it.
		m_connectingDialog = DialogBuilder.getConnectingDialog(this, false, startGame);
		m_connectingDialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The host's own data is read on this thread, and the photo goes through
				// drawable2byte.
				MyPlayerProfile myProfile = MyPlayerProfile.getInstance();
				String myScore = String.valueOf(myProfile.getScore());
				byte[] myPhoto = drawable2byte(myProfile.getPhotoDrawable());
				String myAddress = BluetoothRing.getMyBluetoothAddress();

				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.setLength(0);

				if (mNumberOfPlayers == 2) {

					// Two players: the opponent receives itself as player one and the host as
					// player two, with empty third and fourth seats. setPlayerStart(2) points at
					// the host, so the host starts.
					BtMsgStartInfo msgStartGameInfoPTwo = new BtMsgStartInfo(m_BTDevicePlayerTwoAddress, myAddress);
					msgStartGameInfoPTwo.setNumberOfPlayers(mNumberOfPlayers);
					msgStartGameInfoPTwo.setNumberOfMatches(mNumberOfMatches);
					msgStartGameInfoPTwo.setPlayerOneData(m_BTDevicePlayerTwoName, m_BTDevicePlayerTwoAddress, m_BTDevicePlayerTwoScore, m_BTDevicePlayerTwoPhoto);
					msgStartGameInfoPTwo.setPlayerTwoData(mPlayerName, myAddress, myScore, myPhoto);
					msgStartGameInfoPTwo.setPlayerThreeData("", "", "", null);
					msgStartGameInfoPTwo.setPlayerFourData("", "", "", null);
					msgStartGameInfoPTwo.setPlayerStart(2);

					// The status message is sent only after the start info was accepted. Success
					// is reported only after both sends pass.
					if (!mBTRing.sendBtMsg(msgStartGameInfoPTwo)) {
						sendGameStartFailMessage();
					}
					else {
						// Send message to player 2 to change status from WAITING to IN_GAME
						BtMsgGame msgStartGamePTwo = new BtMsgGame(
								m_BTDevicePlayerTwoAddress, myAddress, 4, "", "");

						if (!mBTRing.sendBtMsg(msgStartGamePTwo)) {
							sendGameStartFailMessage();
						}
						else {
							sendGameStartSuccessMessage();
						}
					}
				}
				else {
					// Four players: seat order from the host's view is host, slot 3, slot 2, slot
					// 4. Player 4's list therefore starts at slot 4 and wraps round as slot 4,
					// host, slot 3, slot 2, which puts the host in position 2.
					BtMsgStartInfo msgStartGameInfoPFour = new BtMsgStartInfo(m_BTDevicePlayerFourAddress, myAddress);
					msgStartGameInfoPFour.setNumberOfPlayers(mNumberOfPlayers);
					msgStartGameInfoPFour.setNumberOfMatches(mNumberOfMatches);
					msgStartGameInfoPFour.setPlayerOneData(m_BTDevicePlayerFourName, m_BTDevicePlayerFourAddress, m_BTDevicePlayerFourScore, m_BTDevicePlayerFourPhoto);

					msgStartGameInfoPFour.setPlayerTwoData(mPlayerName, myAddress, myScore, myPhoto);
					msgStartGameInfoPFour.setPlayerThreeData(m_BTDevicePlayerThreeName, m_BTDevicePlayerThreeAddress, m_BTDevicePlayerThreeScore, m_BTDevicePlayerThreePhoto);
					msgStartGameInfoPFour.setPlayerFourData(m_BTDevicePlayerTwoName, m_BTDevicePlayerTwoAddress, m_BTDevicePlayerTwoScore, m_BTDevicePlayerTwoPhoto);
					msgStartGameInfoPFour.setPlayerStart(2);

					if (!mBTRing.sendBtMsg(msgStartGameInfoPFour)) {
						sendGameStartFailMessage();
					}
					else {
						// Send message to player 4 to change status from WAITING to IN_GAME
						BtMsgGame msgStartGamePFour = new BtMsgGame(m_BTDevicePlayerFourAddress, myAddress, 4, "", "");

						// Each later send sits inside the success branch of the one before it, so
						// players are told in the fixed order 4, 3, 2.
						if (!mBTRing.sendBtMsg(msgStartGamePFour)) {
							sendGameStartFailMessage();
						}
						else {

							// Player 3's rotated list is slot 3, slot 2, slot 4, host, so the host
							// is fourth and setPlayerStart(4) is used.
							BtMsgStartInfo msgStartGameInfoPThree = new BtMsgStartInfo(m_BTDevicePlayerThreeAddress, myAddress);
							msgStartGameInfoPThree.setNumberOfPlayers(mNumberOfPlayers);
							msgStartGameInfoPThree.setNumberOfMatches(mNumberOfMatches);
							msgStartGameInfoPThree.setPlayerOneData(m_BTDevicePlayerThreeName, m_BTDevicePlayerThreeAddress, m_BTDevicePlayerThreeScore, m_BTDevicePlayerThreePhoto);
							msgStartGameInfoPThree.setPlayerTwoData(m_BTDevicePlayerTwoName, m_BTDevicePlayerTwoAddress, m_BTDevicePlayerTwoScore, m_BTDevicePlayerTwoPhoto);
							msgStartGameInfoPThree.setPlayerThreeData(m_BTDevicePlayerFourName, m_BTDevicePlayerFourAddress, m_BTDevicePlayerFourScore, m_BTDevicePlayerFourPhoto);
							msgStartGameInfoPThree.setPlayerFourData(mPlayerName, myAddress, myScore, myPhoto);
							msgStartGameInfoPThree.setPlayerStart(4);

							if (!mBTRing.sendBtMsg(msgStartGameInfoPThree)) {
								sendGameStartFailMessage();
							}
							else {

								// Send message to player 3 to change status from WAITING to IN_GAME
								BtMsgGame msgStartGamePThree = new BtMsgGame(m_BTDevicePlayerThreeAddress, myAddress, 4, "", "");

								if (!mBTRing.sendBtMsg(msgStartGamePThree)) {
									sendGameStartFailMessage();
								}
								else {

									// Player 2's rotated list is slot 2, slot 4, host, slot 3, so
									// the host is third and setPlayerStart(3) is used.
									BtMsgStartInfo msgStartGameInfoPTwo = new BtMsgStartInfo(m_BTDevicePlayerTwoAddress, myAddress);
									msgStartGameInfoPTwo.setNumberOfPlayers(mNumberOfPlayers);
									msgStartGameInfoPTwo.setNumberOfMatches(mNumberOfMatches);
									msgStartGameInfoPTwo.setPlayerOneData(m_BTDevicePlayerTwoName, m_BTDevicePlayerTwoAddress, m_BTDevicePlayerTwoScore, m_BTDevicePlayerTwoPhoto);
									msgStartGameInfoPTwo.setPlayerTwoData(m_BTDevicePlayerFourName, m_BTDevicePlayerFourAddress, m_BTDevicePlayerFourScore, m_BTDevicePlayerFourPhoto);
									msgStartGameInfoPTwo.setPlayerThreeData(mPlayerName, myAddress, myScore, myPhoto);
									msgStartGameInfoPTwo.setPlayerFourData(m_BTDevicePlayerThreeName, m_BTDevicePlayerThreeAddress, m_BTDevicePlayerThreeScore, m_BTDevicePlayerThreePhoto);
									msgStartGameInfoPTwo.setPlayerStart(3);

									if (!mBTRing.sendBtMsg(msgStartGameInfoPTwo)) {
										sendGameStartFailMessage();
									}
									else {

										// Send message to player 2 to change status from WAITING to IN_GAME
										BtMsgGame msgStartGamePTwo = new BtMsgGame(m_BTDevicePlayerTwoAddress, myAddress, 4, "", "");

										if (!mBTRing.sendBtMsg(msgStartGamePTwo)) {
											sendGameStartFailMessage();
										}
										else {
											// Reached only when all six sends have succeeded.
											sendGameStartSuccessMessage();
										}
									}
								}
							}
						}
					}
				}
			}
		}).start();
	}

	/**
	 * m_Handler is set to null in onDestroy. A result posted by the send thread after the activity
	 * is destroyed is dropped.
	 */
	private void sendGameStartResultMessage(boolean bResult) {
		// Called from the send thread. The handler is read into a local once so that a null from
		// onDestroy cannot appear between the check and its use.
		int messageType = bResult ? MESSAGE_GAME_START_SUCCESS : MESSAGE_GAME_START_FAIL;
		Handler handler = m_Handler;
		if (handler == null) {
			return;
		}
		Message msgResult = handler.obtainMessage(messageType);
		handler.sendMessage(msgResult);
	}

	private void sendGameStartSuccessMessage() {
		sendGameStartResultMessage(true);
	}

	/**
	 * Installs the play listener each time the slots become full. The button disables itself on
	 * tap so the start messages are sent only once per tap.
	 */
	private void setStartGameListener() {

		mPlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPlayButton.setEnabled(false);
				sendGameStartMessages();
			}
		});
	}

	/**
	 * Re-applies filled slots to a freshly inflated layout after rotation, using the flags set by
	 * setPlayerSlot.
	 */
	private void refreshUI() {

		// Two-player mode keeps its opponent in the slot 2 fields but marks slot 3, so the slot is
		// redrawn through setUniqueEnemy.
		if (mNumberOfPlayers == 2 && thirdPlayer) {
			setUniqueEnemy();
			mPlayButton.setEnabled(true);
			mPlayButton.setBackgroundResource(R.drawable.button_red_selector);
			setStartGameListener();
		}
		else {
			if (secondPlayer)
				setFriend(mUserProfile2);

			if (thirdPlayer)
				setFirstEnemy(mUserProfile3);

			if (fourthPlayer)
				setSecondEnemy(mUserProfile4);

			if (secondPlayer && thirdPlayer && fourthPlayer) {
				mPlayButton.setEnabled(true);
				mPlayButton.setBackgroundResource(R.drawable.button_red_selector);
				setStartGameListener();
			}
		}

		// Reopens the device list without animation and without restarting discovery. The adapter
		// keeps its earlier results.
		if (popupIsOpen == true) {
			mDeviceListLinearLayout.setVisibility(View.VISIBLE);
			mDeviceListView.setAdapter(mBTDeviceAdapter);
			btListVisible = true;
		}
	}

	/**
	 * Called when a player replies to an invite. Two-player mode takes only the first reply, and
	 * later ones leave the slot unchanged because the slot 2 address is already set. Four-player
	 * mode writes the reply into the slot last opened by an invite button, replacing any earlier
	 * occupant, and does nothing while playerNumber is still -1.
	 */
	public void setPlayerSlot(BluetoothRing.BtMsgGame msgGame) {

		Log.d(TAG, "setPlayerSlot(). Number of players = " + mNumberOfPlayers);
		Log.d(TAG, "setPlayerSlot(). Player number = " + playerNumber);

		if (mNumberOfPlayers == 2) {

			// The null address is the guard that drops duplicate replies once the opponent is
			// seated.
			if (m_BTDevicePlayerTwoAddress == null) {
				m_BTDevicePlayerTwoAddress = msgGame.getSource();
				m_BTDevicePlayerTwoName = msgGame.getMessage();
				m_BTDevicePlayerTwoScore = msgGame.getScore();
				m_BTDevicePlayerTwoPhoto = msgGame.getPhoto();

				setUniqueEnemy();
				thirdPlayer = true;

				mPlayButton.setEnabled(true);
				mPlayButton.setBackgroundResource(R.drawable.button_red_selector);
				setStartGameListener();

				Log.d(TAG, "Player 2 name/address: " + m_BTDevicePlayerTwoName
						+ " / " + m_BTDevicePlayerTwoAddress);
			}
		}
		else {

			// Each branch stores the reply's source address, name (taken from getMessage), score
			// and photo, redraws the slot, and raises that slot's flag.
			if (playerNumber == 2) {

				m_BTDevicePlayerTwoName = msgGame.getMessage();
				m_BTDevicePlayerTwoAddress = msgGame.getSource();
				m_BTDevicePlayerTwoScore = msgGame.getScore();
				m_BTDevicePlayerTwoPhoto = msgGame.getPhoto();

				setFriend(mUserProfile2);
				Log.d(TAG, "Player 2 name/address: " + m_BTDevicePlayerTwoName
						+ " / " + m_BTDevicePlayerTwoAddress);
				secondPlayer = true;
			}
			else if (playerNumber == 3) {

				m_BTDevicePlayerThreeName = msgGame.getMessage();
				m_BTDevicePlayerThreeAddress = msgGame.getSource();
				m_BTDevicePlayerThreeScore = msgGame.getScore();
				m_BTDevicePlayerThreePhoto = msgGame.getPhoto();

				setFirstEnemy(mUserProfile3);
				Log.d(TAG, "Player 2 name/address: " + m_BTDevicePlayerThreeName
						+ " / " + m_BTDevicePlayerThreeAddress);
				thirdPlayer = true;
			}
			else if (playerNumber == 4) {

				m_BTDevicePlayerFourName = msgGame.getMessage();
				m_BTDevicePlayerFourAddress = msgGame.getSource();
				m_BTDevicePlayerFourScore = msgGame.getScore();
				m_BTDevicePlayerFourPhoto = msgGame.getPhoto();

				setSecondEnemy(mUserProfile4);
				fourthPlayer = true;
				Log.d(TAG, "Player 2 name/address: " + m_BTDevicePlayerFourName
						+ " / " + m_BTDevicePlayerFourAddress);
			}

			// The play button becomes active only once all three remote slots are filled.
			if (secondPlayer && thirdPlayer && fourthPlayer) {
				mPlayButton.setEnabled(true);
				mPlayButton.setBackgroundResource(R.drawable.button_red_selector);
				setStartGameListener();
			}
		}
		// Re-applied after the UI change, as it is after a rotation.
		ScreenUtils.setImmersiveMode(this);
	}

	/**
	 * Two-player variant: draws the single opponent, stored in the slot 2 fields, into slot 3. It
	 * also removes slot 3's click listener so it cannot be invited again.
	 */
	private void setUniqueEnemy() {
		FrameLayout container = (FrameLayout) mUserProfile3
				.findViewById(R.id.user_content_container);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		container.removeAllViews();

		View mContent = getLayoutInflater().inflate(R.layout.user_info_content,
				null);
		TextView userName = (TextView) mContent.findViewById(R.id.user_name);
		userName.setText(m_BTDevicePlayerTwoName);

		TextView userScore = (TextView) mContent.findViewById(R.id.user_score);
		userScore.setText(m_BTDevicePlayerTwoScore + " "
				+ getString(R.string.user_points_suffix));
		container.addView(mContent, params);
		// A missing or one-byte photo falls back to the default image through bytesToDrawable.
		mUserProfile3.setUserPhoto(bytesToDrawable(m_BTDevicePlayerTwoPhoto));
		mUserProfile3.setBackgroundColor(getResources().getColor(
				R.color.transparent_black_color));
		// Clears any slot animation so the filled slot stops animating.
		mUserProfile3.setAnimation(null);
		mUserProfile3.setOnClickListener(null);
	}

	/**
	 * Draws the partner from the slot 2 fields into the given view, with the same left margin and
	 * gravity as the local player's slot 1, and removes its invite listener.
	 */
	private void setFriend(UserProfileView userProfile) {
		FrameLayout container = (FrameLayout) userProfile
				.findViewById(R.id.user_content_container);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(15, 0, 0, 0);
		container.removeAllViews();

		View mContent = getLayoutInflater().inflate(R.layout.user_info_content,
				null);

		TextView userName = (TextView) mContent.findViewById(R.id.user_name);
		userName.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		userName.setText(m_BTDevicePlayerTwoName);
		TextView userScore = (TextView) mContent.findViewById(R.id.user_score);
		userScore.setGravity(Gravity.LEFT);
		userScore.setText(m_BTDevicePlayerTwoScore + " "
				+ getString(R.string.user_points_suffix));
		userProfile.setUserPhoto(bytesToDrawable(m_BTDevicePlayerTwoPhoto));
		userProfile.setBackgroundColor(getResources().getColor(R.color.transparent_black_color));
		userProfile.setAnimation(null);
		userProfile.setOnClickListener(null);
		container.addView(mContent, params);
	}

	/**
	 * Draws the second opponent from the slot 4 fields and removes the slot's invite listener.
	 */
	private void setSecondEnemy(UserProfileView userProfile) {
		FrameLayout container = (FrameLayout) userProfile
				.findViewById(R.id.user_content_container);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		container.removeAllViews();

		View mContent = getLayoutInflater().inflate(R.layout.user_info_content,
				null);
		TextView userName = (TextView) mContent.findViewById(R.id.user_name);
		userName.setText(m_BTDevicePlayerFourName);

		TextView userScore = (TextView) mContent.findViewById(R.id.user_score);
		userScore.setText(m_BTDevicePlayerFourScore + " "
				+ getString(R.string.user_points_suffix));
		container.addView(mContent, params);
		userProfile.setUserPhoto(bytesToDrawable(m_BTDevicePlayerFourPhoto));
		userProfile.setBackgroundColor(getResources().getColor(
				R.color.transparent_black_color));
		userProfile.setAnimation(null);
		userProfile.setOnClickListener(null);
	}

	/**
	 * Draws the first opponent from the slot 3 fields into the given view.
	 */
	private void setFirstEnemy(UserProfileView userProfile) {
		FrameLayout container = (FrameLayout) userProfile
				.findViewById(R.id.user_content_container);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		container.removeAllViews();

		View mContent = getLayoutInflater().inflate(R.layout.user_info_content,
				null);
		TextView userName = (TextView) mContent.findViewById(R.id.user_name);
		userName.setText(m_BTDevicePlayerThreeName);

		TextView userScore = (TextView) mContent.findViewById(R.id.user_score);
		userScore.setText(m_BTDevicePlayerThreeScore + " "
				+ getString(R.string.user_points_suffix));
		container.addView(mContent, params);
		userProfile.setUserPhoto(bytesToDrawable(m_BTDevicePlayerThreePhoto));
		userProfile.setBackgroundColor(getResources().getColor(
				R.color.transparent_black_color));
		userProfile.setAnimation(null);
	}

	/**
	 * Decodes received photo bytes. Null input, an empty array, or the one-byte array {0} from
	 * drawable2byte all give the default user image.
	 */
	public Drawable bytesToDrawable(byte[] photoString) {
		Drawable mDrawable;
		if (photoString != null && photoString.length > 1)
			mDrawable = new BitmapDrawable(BitmapFactory.decodeByteArray(photoString, 0,photoString.length));

		else
			mDrawable = getResources().getDrawable(R.drawable.user_default);

		return mDrawable;
	}

	/**
	 * Shows all three remote slots and starts the given animation on each.
	 */
	private void setScreenForFourPlayers(AnimationSet animBlink) {
		// Means 4 players
		mUserProfile2.setVisibility(View.VISIBLE);
		mUserProfile3.setVisibility(View.VISIBLE);
		mUserProfile4.setVisibility(View.VISIBLE);

		if (animBlink != null) {
			mUserProfile2.startAnimation(animBlink);
			mUserProfile3.startAnimation(animBlink);
			mUserProfile4.startAnimation(animBlink);

		}
	}

	/**
	 * Hides the partner and second-opponent rows, leaving slot 3 as the only opponent slot.
	 */
	private void setScreenForTwoPlayers(AnimationSet animBlink) {
		// Means 2 players
		LinearLayout playerTwoLayout = (LinearLayout) findViewById(R.id.bluetooth_player_2);
		LinearLayout playerFourLayout = (LinearLayout) findViewById(R.id.bluetooth_player_4);
		playerTwoLayout.setVisibility(View.GONE);
		playerFourLayout.setVisibility(View.GONE);

		if (animBlink != null) {
			mUserProfile3.startAnimation(animBlink);
		}
	}

	/*
	 * Dialog exhibition
	 */
	private void showBluetoothErrorDialog() {
		// Built once and reused. Its only button returns to the home screen, and it cannot be
		// cancelled, so the user has to leave this screen.
		if (m_alertDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false).setMessage(getResources().getString(
							R.string.could_not_activate_bt))
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent homeIntent = new Intent(
											BluetoothCreateGameScreen.this,
											HomeActivity.class);
									homeIntent.putExtra("app_opened", true);
									startActivity(homeIntent);
									finish();
								}
							});
			m_alertDialog = builder.create();
		}
		m_alertDialog.show();
	}

	/**
	 * Always shows a toast naming the device. Before anyone has joined the user stays on this
	 * screen to try again. After a join the screen returns home, as in parseBTError.
	 */
	public void showConnectionError(String deviceName) {
		Toast.makeText(this, getResources().getString(R.string.could_not_connect_bt) + " " + deviceName, 
				Toast.LENGTH_SHORT).show();

		// Means the connection was made already, so this is a connection loss
		if (m_BTDevicePlayerTwoAddress != null
				|| m_BTDevicePlayerTwoName != null) {
			Intent homeIntent = new Intent(this, HomeActivity.class);
			homeIntent.putExtra("app_opened", true);
			startActivity(homeIntent);
			finish();
		}
	}

	/**
	 * Shown through handleMessage when any start send fails. It cannot be cancelled and leads
	 * home.
	 */
	private void showStartGameErrorDialog() {
		if (m_startGameAlertDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false).setMessage(getResources().getString(R.string.could_not_start_game))
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent homeIntent = new Intent(BluetoothCreateGameScreen.this, HomeActivity.class);
									homeIntent.putExtra("app_opened", true);
									startActivity(homeIntent);
									finish();
								}
							});
			m_startGameAlertDialog = builder.create();
		}
		m_startGameAlertDialog.show();
	}

	/*
	 * Bluetooth routines
	 */
	private Handler m_Handler;

	/**
	 * Builds the host's own GameStartInfo, with the host as player one and setPlayerStart(1), and
	 * launches the game screen after 350 ms.
	 */
	private void startNewGame() {
		MyPlayerProfile myProfile = MyPlayerProfile.getInstance();
		String myScore = String.valueOf(myProfile.getScore());
		byte[] myPhoto = drawable2byte(myProfile.getPhotoDrawable());

		// Detaches this screen from the connection handler so that messages arriving during the
		// handover are no longer routed here.
		mBTConnHandler.setBluetoothCreateGameScreen(null);

		GameStartInfo data = new GameStartInfo();
		data.setNumberOfPlayers(mNumberOfPlayers);
		data.setNumberOfMatches(mNumberOfMatches);
		data.setOriginGameClass(this.getClass());
		data.setPlayerOneData(mPlayerName, BluetoothRing.getMyBluetoothAddress(), myScore, myPhoto);
		// Right for two players. For four players, seats 2 and 3 are filled in again below.
		data.setPlayerTwoData(m_BTDevicePlayerTwoName, m_BTDevicePlayerTwoAddress, m_BTDevicePlayerTwoScore, m_BTDevicePlayerTwoPhoto);

		// Four players: slot 3 goes to seat 2 and slot 2 to seat 3, giving host, slot 3, slot 2,
		// slot 4, the same seat order the rotated start messages use.
		if (mNumberOfPlayers == 4) {
			data.setPlayerThreeData(m_BTDevicePlayerTwoName, m_BTDevicePlayerTwoAddress, m_BTDevicePlayerTwoScore, m_BTDevicePlayerTwoPhoto);
			data.setPlayerTwoData(m_BTDevicePlayerThreeName, m_BTDevicePlayerThreeAddress, m_BTDevicePlayerThreeScore, m_BTDevicePlayerThreePhoto);
			data.setPlayerFourData(m_BTDevicePlayerFourName, m_BTDevicePlayerFourAddress, m_BTDevicePlayerFourScore, m_BTDevicePlayerFourPhoto);
		}
		data.setPlayerStart(1);

		// Posted on m_Handler, so onDestroy's removeCallbacksAndMessages cancels it if the screen
		// is destroyed before the 350 ms pass.
		m_Handler.postDelayed(new Runnable() {
			public void run() {
				// Set before finish so that onDestroy keeps the ring and connection handler alive
				// for BluetoothGameScreen.
				startingNewGame = true;
				hideConnectingDialog();

				Intent i = new Intent(BluetoothCreateGameScreen.this, BluetoothGameScreen.class);
				i.putExtra("br.com.zenlato.smartTruco.multiplayer.game.activity.GAME_START_INFO", data);
				startActivity(i);
				finish();
			}
		}, 350);
	}

	/**
	 * Shuts down the ring and clears its singleton, so the next getInstance returns a fresh ring.
	 * It does nothing if no ring was obtained.
	 */
	private void stopBTThread() {
		Log.d(TAG, "ATTENTION: stopBTThread()");

		if (mBTRing != null) {
			mBTRing.destroyBluetoothRing();
			BluetoothRing.destroyInstance();
			mBTRing = null;
		}
	}

	/**
	 * The receiver is registered in onCreate and only unregistered here.
	 */
	private void unregisterBTReceiver() {
		if (m_BTBReceiver != null) {
			this.unregisterReceiver(this.m_BTBReceiver);
		}
	}

	/*
	 * Inner classes
	 */
	private class InviteButtonListener implements android.view.View.OnClickListener {
		/**
		 * Marks the list as opened for this slot and opens it with a 500 ms show animation. A view
		 * that matches none of the slots passes -1.
		 */
		@Override
		public void onClick(View v) {
			Log.d(TAG, "InviteButtonListener.onClick()");

			popupIsOpen = true;
			int userNumber = -1;

			if (v == mUserProfile2) {
				userNumber = 2;
			}
			else if (v == mUserProfile3) {
				userNumber = 3;
			}
			else if (v == mUserProfile4) {
				userNumber = 4;
			}

			Log.d(TAG, "InviteButtonListener.onClick(). User Number = " + userNumber);

			openBluetoothListDevices(userNumber, 500);
		}
	}

	// Handles bluetooth broadcast receiver messages
	private class BluetoothReceiver extends BroadcastReceiver {
		/**
		 * Runs on the UI thread, so it can change mBTDeviceList and the adapter directly.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction()
					.equals(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)) {
				int previousScanMode = intent.getIntExtra(
						BluetoothAdapter.EXTRA_PREVIOUS_SCAN_MODE, -1);
				int currentScanMode = intent.getIntExtra(
						BluetoothAdapter.EXTRA_SCAN_MODE, -1);

				// Both switches only log the scan modes. Unknown values, including the -1 default,
				// match no case.
				switch (previousScanMode) {
					case BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE: {
						Log.d("MODO_BT", "PREVIOUS: CONNECTABLE_DISCOVERABLE");
						break;
					}
					case BluetoothAdapter.SCAN_MODE_CONNECTABLE: {
						Log.d("MODO_BT", "PREVIOUS: CONNECTABLE");
						break;
					}
					case BluetoothAdapter.SCAN_MODE_NONE: {
						Log.d("MODO_BT", "PREVIOUS: NONE");
						break;
					}
				}

				switch (currentScanMode) {
					case BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE: {
						Log.d("MODO_BT", "CURRENT: CONNECTABLE_DISCOVERABLE");
						break;
					}
					case BluetoothAdapter.SCAN_MODE_CONNECTABLE: {
						Log.d("MODO_BT", "CURRENT: CONNECTABLE");
						break;
					}
					case BluetoothAdapter.SCAN_MODE_NONE: {
						Log.d("MODO_BT", "CURRENT: NONE");
						break;
					}
				}

				// Means it should reactivate bluetooth
				if (startingNewGame == false
						&& (previousScanMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE || previousScanMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE)
						&& currentScanMode == BluetoothAdapter.SCAN_MODE_NONE) {

					// Bluetooth dropping from a connectable mode to SCAN_MODE_NONE while the lobby
					// is still open triggers a new enable request. Its result comes back through
					// onActivityResult.
					BluetoothRing.enableBluetooth(BluetoothCreateGameScreen.this);
				}
			}
			else if (intent.getAction().equals(BluetoothDevice.ACTION_FOUND)) {
				// Create a new device item
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Add it to our adapter
				if (!checkIfBTAddressHasAlreadyBeenInvited(device.getAddress())) {
					// Devices already seated in a slot are skipped. The device and its label
					// string are added together so that row positions keep matching mBTDeviceList
					// indexes.
					mBTDeviceList.add(device);

					mBTDeviceAdapter.add(device.getName() + "\n" + device.getAddress());
				}
			}
		}
	}

	/**
	 * Uses INVISIBLE rather than GONE, so the spinner's space stays in the layout.
	 */
	public void hideProgressBar() {
		findViewById(R.id.progress_container).setVisibility(View.INVISIBLE);
	}

	/**
	 * Records the state in labelVisibility so it can be restored after a configuration change.
	 */
	public void showNoDevicesLabel() {
		labelVisibility = true;
		hideProgressBar();
		findViewById(R.id.no_devices_found_label).setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the label and clears labelVisibility. openBluetoothListDevices calls it each time the
	 * list opens.
	 */
	public void hideNoDevicesLabel() {
		labelVisibility = false;
		findViewById(R.id.no_devices_found_label).setVisibility(View.GONE);
	}
}
