/*
 * Lists Bluetooth devices and starts a connection when the user taps one. The host activity must
 * implement BtServiceProvider and AdbModeListener, or onAttach throws, and every adapter and
 * connection call goes through that provider. The mode from the fragment arguments chooses the
 * layout. Mode 1 shows the discover button and the discovered list. Mode 2 shows this device's
 * name and address and a button that asks to make it discoverable. Scan results arrive through a
 * broadcast receiver that is registered in onCreate and unregistered in onDestroy. Each result is
 * appended as a "name, newline, address" line, and tapping a line parses the address back out of
 * it.
 */
package jp.co.welrirel.android.rb.devmotion_sp.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Set;

import jp.co.welrirel.android.rb.devmotion_sp.R;

/** Bluetoothデバイス一覧・接続用Fragment */
public class DeviceListFragment extends Fragment {

    public interface AdbModeListener{
        public void onAdbModeRequested();
    }

    private BtServiceProvider serviceProvider;
    private AdbModeListener adbModeListener;
    /**
     * Starts at 0, which applyMode has no case for, so the views then keep the visibility set in
     * the layout.
     */
    private int mode = 0;
    /**
     * Bound in onCreateView and used by applyMode, so applyMode must run only after they are
     * found.
     */
    private Button discoverButton, ensureDiscoverButton, adbModeButton;
    private ListView pairedList, discoveredList;
    private ArrayAdapter<String> pairedAdapter;
    private ArrayAdapter<String> discoveredAdapter;
    private View pairedTitle, discoveredTitle;
    private TextView messageText, myNameText, myAddressText;
    private ViewGroup infoContainer;
    private ProgressBar progressBar;

    private AdapterView.OnItemClickListener deviceClickListener =
        new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> av, View view, int position, long id) {
            // serviceProvider becomes null in onDetach, so taps after detaching do nothing.
            if (serviceProvider != null) {
                // Bluetooth通信モジュールにアクセス可能な場合:
                // Cancel discovery.
                serviceProvider.getBluetoothAdapter().cancelDiscovery();

                // 状況出力用プログレスを非表示にする
                progressBar.setVisibility(View.INVISIBLE);

                // view=List Item内のTextViewである。クリック対象の項目に現れているアドレスを解析して取得する
                String info = ((TextView) view).getText().toString();
                // describeDevice puts the address last, and a Bluetooth address in colon form is
                // 17 characters long. For example, "Robot\n00:11:22:33:44:55" yields
                // "00:11:22:33:44:55".
                String address = info.substring(info.length() - 17);
                Log.d("ServoMotion.BT", "connecting to " + address);

                // Only in state 3 or 0 is a connection attempted; in any other state the tap only
                // stops discovery and hides the progress bar.
                if( (BtConnection.currentState == 3)
                    || (BtConnection.currentState == 0) )
                {
                    // 選択されたアドレスへの接続を試みる
                    connectToAddress(address);
                }
            }
        }
    };

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if( serviceProvider != null ){
                switch( view.getId() ) {
                case R.id.discover_button:
                    messageText.setText(R.string.bt_contact_state_discover);
                    // clear previous results
                    clearDiscoveredDevices();
                    // stop scanning
                    if(serviceProvider.getBluetoothAdapter().isDiscovering()){
                        serviceProvider.getBluetoothAdapter().cancelDiscovery();
                    }
                    // start scanning
                    serviceProvider.getBluetoothAdapter().startDiscovery();
                    // Hidden again when the receiver sees ACTION_DISCOVERY_FINISHED or when a
                    // device is tapped.
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case R.id.ensure_discover_button:
                    requestDiscoverable();
                    break;
                case R.id.adb_mode_button:
                    if( adbModeListener != null ){
                        adbModeListener.onAdbModeRequested();
                    }
                    break;
                }
            }
        }
    };

    private BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Appends one line per ACTION_FOUND broadcast; the adapter does no matching
                // against existing rows.
                discoveredAdapter.add(describeDevice(device));
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // When discovery is finished, hide the progress
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    };

    /** 検出済みデバイスリストを消去する */
    private void clearDiscoveredDevices() {
    	if( discoveredAdapter != null ){
    		discoveredAdapter.clear();
    	}
    }

    /** 現在使用できるペアリング済みデバイスリストを表示する */
    private void loadPairedDevices() {
    	// Empties the discovered list first, then fills the paired list from the bonded devices.
    	clearDiscoveredDevices();
        if (serviceProvider != null) {
            Set<BluetoothDevice> bondedDevices = serviceProvider.getBluetoothAdapter().getBondedDevices();

            for (BluetoothDevice dev : bondedDevices) {
                pairedAdapter.add(describeDevice(dev));
            }

            // ペアリング済みの件数にかかわらずタイトルは非表示
            pairedTitle.setVisibility(View.GONE);
        }
    }

	/**
	 * 現在のデバイスをdiscoverable（検出可能）にする
	 */
	private void requestDiscoverable() {
		if (serviceProvider != null) {
			// The system request is made only when the adapter is not already connectable and
			// discoverable.
			if (serviceProvider.getBluetoothAdapter().getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
				Intent discoverableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
				// Asks for 300 seconds of discoverability.
				discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION,
						300);
				startActivity(discoverableIntent);
			}
		}
	}

	 private void connectDevice( BluetoothDevice device ){
    	if( serviceProvider != null ){
            // Hands the device to the provider's connection with false as the second argument.
            serviceProvider.getConnection().connect(device, false);
    	}
	 }

    private void connectToAddress(String address){
    	if( serviceProvider != null ){
        	// Builds the device object from the address string parsed out of the tapped row.
        	BluetoothDevice device = serviceProvider.getBluetoothAdapter().getRemoteDevice(address);
        	connectDevice(device);
    	}
    }

    private String describeDevice(BluetoothDevice dev){
    	// onItemClick depends on the address being the last part of this text.
    	return dev.getName() + "\n" + dev.getAddress();
    }

	/**
	 * The mode travels in the arguments under "arg_mode" and is read back in onCreate(Bundle). Mode 1
	 * shows the discovery UI, and mode 2 shows the waiting text and own-device info.
	 */
	public static DeviceListFragment newInstance(int mode) {
		DeviceListFragment fragment = new DeviceListFragment();
		Bundle args = new Bundle();
		args.putInt("arg_mode", mode);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Only values 1 and 2 change visibility; any other value is just stored.
	 */
	private void applyMode(int mode){
		switch( mode ){
		case 1:
	        discoverButton.setVisibility(View.VISIBLE);
	        adbModeButton.setVisibility(View.GONE);
	        ensureDiscoverButton.setVisibility(View.GONE);
	        pairedList.setVisibility(View.GONE);
	        discoveredList.setVisibility(View.VISIBLE);
	        pairedTitle.setVisibility(View.GONE);
	        discoveredTitle.setVisibility(View.VISIBLE);
	        infoContainer.setVisibility(View.GONE);
	        // Fills the paired adapter even though this mode hides the paired list.
	        loadPairedDevices();
			break;
		case 2:
	        discoverButton.setVisibility(View.GONE);
	        adbModeButton.setVisibility(View.GONE);
	        ensureDiscoverButton.setVisibility(View.VISIBLE);
	        messageText.setText(R.string.bt_contact_state_waiting);
	        pairedList.setVisibility(View.GONE);
	        discoveredList.setVisibility(View.GONE);
	        pairedTitle.setVisibility(View.GONE);
	        discoveredTitle.setVisibility(View.GONE);
	        infoContainer.setVisibility(View.VISIBLE);
			break;
		}
		this.mode = mode;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View self = inflater.inflate(R.layout.fragment_device_list, container, false);

		messageText = (TextView)self.findViewById(R.id.msg_textView);

        progressBar = (ProgressBar)self.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        discoverButton = (Button)self.findViewById(R.id.discover_button);
        ensureDiscoverButton = (Button)self.findViewById(R.id.ensure_discover_button);
        discoverButton.setOnClickListener(buttonClickListener);
        ensureDiscoverButton.setOnClickListener(buttonClickListener);
        adbModeButton = (Button)self.findViewById(R.id.adb_mode_button);
        adbModeButton.setOnClickListener(buttonClickListener);

        pairedList = (ListView)self.findViewById(R.id.paired_devices_listView);
        // The adapters are created anew with each view, so both lists start empty whenever the
        // view is recreated.
        pairedAdapter = new ArrayAdapter<String>(getActivity(), R.layout.device_name);
        pairedList.setOnItemClickListener(deviceClickListener);
        pairedList.setAdapter(pairedAdapter);

        discoveredList = (ListView)self.findViewById(R.id.discover_devices_listView);
        discoveredAdapter = new ArrayAdapter<String>(getActivity(), R.layout.device_name);
        discoveredList.setOnItemClickListener(deviceClickListener);
        discoveredList.setAdapter(discoveredAdapter);

        pairedTitle = self.findViewById(R.id.list_title_paired);
        discoveredTitle = self.findViewById(R.id.list_title_discovered);

        myNameText = (TextView)self.findViewById(R.id.bt_my_device_name_textView);
        myAddressText = (TextView)self.findViewById(R.id.bt_my_device_address_textView);
        infoContainer = (ViewGroup)self.findViewById(R.id.bt_device_info_container);

        // 自身のデバイス情報を表示
        if( serviceProvider != null ){
        	BluetoothAdapter myAdapter = serviceProvider.getBluetoothAdapter();
        	if( myAdapter != null ){
        		myNameText.setText(myAdapter.getName());
        		myAddressText.setText(myAdapter.getAddress());
        	}
        }

		// 起動引数のモードを適用
		applyMode(mode);

        return self;
	}

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // Both host interfaces are required; a host missing either one fails here with a
        // RuntimeException.
        if( context instanceof BtServiceProvider ){
            serviceProvider = (BtServiceProvider)context;
        }else{
            throw new RuntimeException(context.toString()
                    + " must implement BtServiceProvider");
        }
        if( context instanceof AdbModeListener ){
            adbModeListener = (AdbModeListener)context;
        }else{
            throw new RuntimeException(context.toString()
                    + " must implement AdbModeListener");
        }
    }

	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, mode stays 0.
		if( getArguments() != null ){
			// 起動引数のモード
			mode = getArguments().getInt("arg_mode");
		}

        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered here and unregistered in onDestroy(), so the two must stay paired. Unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        getActivity().registerReceiver(discoveryReceiver, filter);
	}

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onDestroy(){
        // Removes the receiver before super.onDestroy, while getActivity still returns the host.
        getActivity().unregisterReceiver(discoveryReceiver);

        super.onDestroy();
    }


    @Override
    public void onDetach(){
        super.onDetach();
        // Only the provider is cleared; the click handlers check it for null, so they do nothing
        // after this.
        serviceProvider = null;
    }
}
