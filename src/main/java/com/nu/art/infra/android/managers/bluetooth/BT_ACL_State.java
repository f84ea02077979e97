package com.nu.art.infra.android.managers.bluetooth;

/**
 * The ACL link states BluetoothDevice broadcasts (ACTION_ACL_*).
 */
public enum BT_ACL_State {
	Connected,
	DisconnectRequested,
	Disconnected,
}
