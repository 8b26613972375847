/*
 * Supplies the shared Bluetooth adapter, the connection and the chat handler to code that needs
 * them without knowing the host.
 */
package jp.co.welrirel.android.rb.devmotion_sp.bluetooth;

import android.bluetooth.BluetoothAdapter;

/** Bluetooth共通オブジェクト提供IF */
public interface BtServiceProvider {
    /** BT common */
    public BluetoothAdapter getBluetoothAdapter();

    public BtConnection getConnection();
    public ChatHandler getChatHandler();
}
