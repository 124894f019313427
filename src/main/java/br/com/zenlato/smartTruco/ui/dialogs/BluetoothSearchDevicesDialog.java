/*
 * Lists nearby Bluetooth devices found by discovery so the user can pick one, which is passed to
 * the listener before the dialog closes. Showing the dialog registers a broadcast receiver and
 * starts discovery; dismissing it unregisters the receiver and cancels discovery. Found devices
 * without a name are held back, and a timer promotes them once a name appears, posting each add to
 * the UI thread. foundDevices and the adapter grow in the same order, which lets a list position
 * index foundDevices.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.ui.view.ProgressTextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class BluetoothSearchDevicesDialog extends BaseDialog {

    public interface DeviceSelectionListener {

        void onDeviceSelected(BluetoothDevice device);
    }

    @BindView(R.id.devices_list)
    ListView mListView;

    @BindView(R.id.no_devices_found_text)
    View mNoDevicesFoundView;

    @BindView(R.id.refresh_button)
    Button mRefreshButton;

    @BindView(R.id.searching_text)
    TextView mSearchingText;

    @BindView(R.id.progress_text)
    ProgressTextView mProgressTextView;

    private ArrayAdapter<String> deviceAdapter;
    private BroadcastReceiver deviceReceiver;

    /**
     * Named devices shown in the list, kept in the same order as the adapter rows.
     */
    private List<BluetoothDevice> foundDevices;
    /**
     * Devices supplied by the caller; addDevice never shows these.
     */
    private List<BluetoothDevice> pairedDevices;
    /**
     * Devices seen without a name, waiting for the timer to find one.
     */
    private List<BluetoothDevice> unnamedDevices;

    private DeviceSelectionListener listener;
    private Timer scanTimer;

    public BluetoothSearchDevicesDialog(Context context, DeviceSelectionListener listener, List<BluetoothDevice> pairedDevices) {
        super(context);

        getWindow().setWindowAnimations(R.style.BluetoothSearchDevicesDialogAnimation);

        this.listener = listener;
        this.pairedDevices = pairedDevices;

        // Copy-on-write lists, because the timer thread iterates and removes from unnamedDevices
        // while the receiver adds to it on the main thread.
        foundDevices = new CopyOnWriteArrayList<>();
        unnamedDevices = new CopyOnWriteArrayList<>();

        deviceAdapter = new ArrayAdapter<>(getContext(), R.layout.list_item_bluetooth_device);
    }

    // Moves devices whose name became known since discovery into the visible list
    private void promoteNamedDevices() {
        List<BluetoothDevice> promotedDevices = new ArrayList<>();

        for (BluetoothDevice device : unnamedDevices) {
            if (device.getName() != null) {
                promotedDevices.add(device);
            }
        }

        // The add is posted to the list view because this runs on the Timer thread, and the
        // adapter must be changed on the UI thread.
        for (final BluetoothDevice namedDevice : promotedDevices) {
            unnamedDevices.remove(namedDevice);

            mListView.post(new Runnable() {
                @Override
                public void run() {
                    addDevice(namedDevice);
                }
            });
        }
    }

    private void initLayout() {
        setContentView(R.layout.dialog_bluetooth_search_devices);
        // The binding is created by hand against the decor view, wiring fields and click handlers
        // after the content is set.
        new BluetoothSearchDevicesDialog_ViewBinding(this, getWindow().getDecorView());

        attachAdapter();
        setupListeners();
        // Starts in the searching state if the adapter is already discovering when the layout is
        // built.
        updateSearchingState(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    private void addDevice(BluetoothDevice device) {
        // A device already held in any of the three lists is ignored, so repeated ACTION_FOUND
        // broadcasts for one device add a single row.
        if (!foundDevices.contains(device) && !unnamedDevices.contains(device)
                && !pairedDevices.contains(device)) {

            if (device.getName() == null) {
                unnamedDevices.add(device);
            } else {
                foundDevices.add(device);
                // Each row reads the name, a line break, then the hardware address.
                deviceAdapter.add(device.getName() + "\n" + device.getAddress());
            }
        }
    }

    private void registerDiscoveryReceiver() {
        // The receiver is created once and registered again on every show, matching the unregister
        // on every dismiss.
        if(deviceReceiver == null) {
            deviceReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();

                    if (action.equals(BluetoothDevice.ACTION_FOUND)) {

                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        addDevice(device);
                    } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                        // Once discovery ends, the promotion timer stops, so devices still unnamed
                        // at that point never reach the list.
                        cancelScanTimer();
                        updateSearchingState(false);
                    }
                }
            };
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        getContext().registerReceiver(deviceReceiver, filter);
    }

    private void setupListeners() {
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                registerDiscoveryReceiver();
                startSearch();
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                unregisterDiscoveryReceiver();
                stopSearch();
            }
        });
    }

    private void attachAdapter() {
        mListView.setAdapter(deviceAdapter);
    }

    private void updateSearchingState(boolean inProgress) {
        if(inProgress) {
            mSearchingText.setVisibility(View.VISIBLE);
            mProgressTextView.setVisibility(View.VISIBLE);
            mNoDevicesFoundView.setVisibility(View.INVISIBLE);
            mRefreshButton.setVisibility(View.INVISIBLE);
            mRefreshButton.setEnabled(false);
        } else {
            mSearchingText.setVisibility(View.INVISIBLE);
            mProgressTextView.setVisibility(View.INVISIBLE);

            // The empty-list notice appears only when no named device was found; it is hidden
            // again when a search starts.
            if(foundDevices.isEmpty()) {
                mNoDevicesFoundView.setVisibility(View.VISIBLE);
            }

            mRefreshButton.setVisibility(View.VISIBLE);
            mRefreshButton.setEnabled(true);
        }
    }

    private void startSearch() {
        // A new search clears all lists and the adapter, so rows and foundDevices restart together
        // at index 0.
        foundDevices.clear();
        unnamedDevices.clear();
        deviceAdapter.clear();

        startScanTimer();

        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

        // A discovery that is already running is cancelled first, so startDiscovery begins a fresh
        // scan.
        if(btAdapter.isDiscovering()) {
            btAdapter.cancelDiscovery();
        }

        btAdapter.startDiscovery();

        updateSearchingState(true);
    }

    private void startScanTimer() {
        cancelScanTimer();

        scanTimer = new Timer();

        // Polls for new names immediately and then every 1000 ms until cancelled.
        scanTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                promoteNamedDevices();
            }
        }, 0, 1000);
    }

    private void stopSearch() {
        cancelScanTimer();

        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        btAdapter.cancelDiscovery();

        updateSearchingState(false);
    }

    private void cancelScanTimer() {
        if(scanTimer != null) {
            // A cancelled Timer cannot be rescheduled, which is why startScanTimer always builds a
            // new one after calling this.
            scanTimer.cancel();
        }
    }

    private void unregisterDiscoveryReceiver() {
        getContext().unregisterReceiver(deviceReceiver);
    }

    @Override
    protected void onSetupContent() {
        // Both this hook and onCreate call initLayout, and each call sets the content view, binds
        // the views and attaches the adapter.
        initLayout();
    }

    @OnClick(R.id.close_button)
    public void onCloseButtonClicked() {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCanceledOnTouchOutside(false);
        setupWindow();
        initLayout();
    }

    @OnItemClick(R.id.devices_list)
    public void onDevicesListItemClicked(int position) {
        // The list position indexes foundDevices directly, relying on the adapter rows having been
        // added in the same order.
        listener.onDeviceSelected(foundDevices.get(position));
        dismiss();
    }

    @OnClick(R.id.refresh_button)
    public void onRefreshButtonClicked() {
        startSearch();
    }
}
